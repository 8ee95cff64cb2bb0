package br.com.obroro.iphost.record.converte;

import java.io.Serializable;

/**
 * @details It's responsibility is to create packages for sending and receiving
 * data from and/or to Converte's driver.
 */
public class JPackageAPI implements Serializable {
    //<editor-fold defaultstate="collapsed" desc="Private Variables">

    private int command;
    private String body;
    private int crc;
    private boolean checkCRC;
    //</editor-fold>

    public JPackageAPI(byte[] inputStream) {
        // Frame layout: byte 0 is the command, bytes 1 to 255 are the body, and bytes 256 and 257
        // are the CRC, low byte first. The input must hold at least 258 bytes.
        byte[] byteBody = new byte [JCommomAPI.BODY_SIZE];
        command = inputStream[0] & 0xff;
        for (int i = 0; i < JCommomAPI.BODY_SIZE; i++) {
            byteBody[i] = inputStream[i + 1];
        }
        // The body keeps any trailing zero bytes of the 255-byte field.
        body = new String(byteBody);
        int crcLow = inputStream[256] & 0xff;
        int crcHigh = inputStream[257] & 0xff;
        // Example: byte 256 = 0x5A and byte 257 = 0x01 give 0x015A = 346.
        crc = (crcHigh << 8) + crcLow;
        //True when the locally calculated crc equals the crc received
        checkCRC = checkCRC();
    }

    public JPackageAPI(int command, String body) {
        this.command = command;
        this.body = body;
        crc = crcCalculator();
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
        return "Package:\n"
                + "Command:   " + getCommand() + "\n"
                + "Body:      " + getBody() + "\n"
                + "CRC:       " + getCrc() + "\n"
                + "Valid CRC: " + isValidCRC() + "\n";

    }

    //Serializes the command, body and crc into the 258 byte package
    public byte[] getBytes() {

        // The body must fit in 255 bytes. Unused body bytes stay zero.
        byte[] serializedBytes = new byte[JCommomAPI.PACKAGE_SIZE];
        byte commandByte = (byte) command;
        byte[] bodyByte = body.getBytes();
        serializedBytes[0] = commandByte;

        System.arraycopy(bodyByte, 0, serializedBytes, 1, bodyByte.length);

        //crc, low byte first
        serializedBytes[256] = (byte) (crc & 0xFF);
        serializedBytes[257] = (byte) ((crc >> 8) & 0xFF);

        return serializedBytes;

    }
    /**
     * A plain sum of the command, the body bytes and 186. Example: command 160 with an empty body
     * gives 160 + 186 = 346. Body bytes are signed, so bytes of 0x80 and above lower the sum. The
     * sum is cut to the 16 bits that the package carries.
     */
    private int crcCalculator(){
        
        int auxCrc = 0;
        auxCrc += command;

        //sums from the first to the last byte of the body
        byte[] bodyBytes = body.getBytes();
        for (int i = 0; i < bodyBytes.length; i++) {
            auxCrc += bodyBytes[i];
        }

        //sums 0x00BA to match the package's structure
        auxCrc += JCommomAPI.CRC_SEED;
        
        return auxCrc & 0xFFFF;
    }
    
    private boolean checkCRC() {
        return (crc == crcCalculator());
    }

    //<editor-fold defaultstate="collapsed" desc="Getters and Setters">
    public int getCommand() {
        return command;
    }
    public void setCommand(int command) {
        this.command = command;
    }
    public String getBody() {
        return body;
    }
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
    //</editor-fold>
}
