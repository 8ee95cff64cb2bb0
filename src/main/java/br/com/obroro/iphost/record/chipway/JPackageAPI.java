/*
 * Models one fixed-size Chipway frame: a command byte, a text body and a 16-bit checksum. The
 * byte-array constructor parses a received frame, and the (command, body) constructor builds one
 * to send. Both compute the checksum with crcCalculator and store the match result in checkCRC,
 * which isValidCRC reports. getBytes writes the frame in the same layout the parser reads: command
 * at index 0, body from index 1, CRC low byte at 256 and high byte at 257.
 */
package br.com.obroro.iphost.record.chipway;

import br.com.obroro.iphost.record.converte.JCommomAPI;

import java.io.Serializable;

public class JPackageAPI implements Serializable {
	private int command;
	private String body;
	private int crc;
	private boolean checkCRC;
	/**
	 * The array must hold at least 258 bytes, because indices 256 and 257 are read; a shorter
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public JPackageAPI(byte[] inputStream) {
		final byte[] byteBody = new byte[JCommomAPI.BODY_SIZE];
		command = (inputStream[0] & 255);

		for (int i = 0; i < JCommomAPI.BODY_SIZE; i += 1) { 
			byteBody[i] = inputStream[i + 1];
		}

		// Decodes with the platform default charset, so zero padding after the text stays in the
		// string as NUL characters.
		body = new String(byteBody);
		int crcLow = (inputStream[256] & 255);
		int crcHigh = (inputStream[257] & 255);
		// Little-endian: 0x34 at index 256 and 0x12 at index 257 give 0x1234, which is 4660.
		crc = (crcHigh << 8) + crcLow; 
		checkCRC = checkCRC();
	}

	public JPackageAPI(int command, String body) {
		this.command = command;
		this.body = body;
		crc = crcCalculator();
		// A frame built here always reports a valid CRC, since crc was just computed from the same
		// fields.
		checkCRC = checkCRC();
	}

	public JPackageAPI() {
		command = 0;
		body = "";
		crc = 0;
		checkCRC = false;
	}

	@Override
	public String toString() {
		return "Package:\n" + "Command:   " + getCommand() + "\n" + "Body:      " + getBody() + "\n" + "CRC:       "
				+ getCrc() + "\n" + "Valid CRC: " + isValidCRC() + "\n";
	}

	public byte[] getBytes() {
		byte[] serializedBytes = new byte[JCommomAPI.PACKAGE_SIZE];
		byte commandByte = (byte) command;
		// The encoded body must fit in the slots before index 256; a shorter body leaves zero
		// padding, which adds nothing to the checksum.
		byte[] bodyByte = body.getBytes();
		serializedBytes[0] = commandByte;
		System.arraycopy(bodyByte, 0, serializedBytes, 1, bodyByte.length);
		serializedBytes[256] = (byte) (crc & 0xFF);
		serializedBytes[257] = (byte) ((crc >> 8) & 0xFF);
		return serializedBytes;
	}

	private int crcCalculator() {
		int auxCrc = 0;
		auxCrc = auxCrc + command;
		final byte[] bodyBytes = body.getBytes();
		for (int i = 0; i < bodyBytes.length; i++) {
			// Bytes count as signed, so a byte 0xC3 adds -61; command 1 with body "AB" sums to 1 +
			// 65 + 66 = 132 before the seed.
			auxCrc = auxCrc + bodyBytes[i];
		}
		// Sum of the command, each signed body byte and 186, cut to the 16 bits that the frame
		// carries.
		auxCrc = auxCrc + JCommomAPI.CRC_SEED;
		return auxCrc & 0xFFFF;
	}

	private boolean checkCRC() {
		return (crc == crcCalculator());
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public String getBody() {
		return body;
	}

	/**
	 * The setters leave crc and checkCRC as they are; only the constructors recompute them.
	 */
	public void setBody(String body) {
		this.body = body;
	}

	public int getCrc() {
		return crc;
	}

	public void setCheckCrC(boolean checkCRC) {
		this.checkCRC = checkCRC;
	}

	public boolean isValidCRC() {
		return checkCRC;
	}

	public void setCrc(int crc) {
		this.crc = crc;
	}
}
