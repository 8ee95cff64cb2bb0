/*
 * Runs the request/answer exchange with a Chipway device over one TCP socket. openConnection must
 * run before sendRequest, waitAnswer, setSocketTimeout or closeConnection, because those methods
 * use the socket and streams it creates. waitAnswer reads one frame, parses it into
 * answeredPackage and reports a status code. doEntireTransaction and receiveMonitorMessage both
 * read that shared field. Each failure is logged and returned as false, null or a status code
 * instead of being thrown.
 */
package br.com.obroro.iphost.record.chipway;

import br.com.obroro.iphost.record.converte.JCommomAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;

public class JTcpClient {

	private final Logger LOGGER = Logger.getLogger(JTcpClient.class);
	private String ipAddress;
	private int port;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private JPackageAPI answeredPackage;

	public JTcpClient(String ipAddress) {
		if (ipAddress.matches(
				"(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]):[0-9]{1,5}")) {
			final String[] ipPort = ipAddress.split(":");
			this.ipAddress = ipPort[0];
			port = Integer.parseInt(ipPort[1]);
		} else {
			this.ipAddress = ipAddress;
			port = JCommomAPI.SOCKET_PORT;
		}
	}

	public boolean openConnection() {
		try {
			LOGGER.info("Opening connection to Chipway on ip: " + ipAddress + ":" + port);
			socket = new Socket(ipAddress, port);
			socket.setKeepAlive(true);
			// This is a read timeout: a read that waits longer throws SocketTimeoutException,
			// which waitAnswer reports as a read failure.
			setSocketTimeout(JCommomAPI.SOCKET_GENERAL_TIMEOUT);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();

		} catch (final IOException | IllegalArgumentException ex) {
			LOGGER.error("Error [TcpClient.createSocket]: " + ex.getMessage(), ex);
			System.out.println("Error [TcpClient.createSocket]: " + ex.getMessage());
			return false;
		}
		return true;
	}

	public boolean sendRequest(JPackageAPI packageAPI) {
		try {
			LOGGER.info("Sending request to Chipway");
			outputStream.write(packageAPI.getBytes());
		} catch (IOException ex) {
			LOGGER.error("Error [TcpClient.sendRequest]: " + ex.getMessage(), ex);
			System.out.println("Error [TcpClient.sendRequest]: " + ex.getMessage());
			return false;
		}
		return true;
	}

	// Returns 0 for a valid answer, 1 on read failure, 2 for an invalid answer
	public int waitAnswer() {
		final byte[] readByteArray = new byte[JCommomAPI.PACKAGE_SIZE];
		try {
			LOGGER.info("Waiting answer from Chipway");
			// Reads until all 258 bytes arrived; if the stream ends first, the unread tail stays
			// zero and is parsed as is.
			inputStream.readNBytes(readByteArray, 0, JCommomAPI.PACKAGE_SIZE);
		} catch (IOException ex) {
			LOGGER.error("Error [TcpClient.waitAnswer]: " + ex.getMessage(), ex);
			System.out.println("Error [TcpClient.waitAnswer]: " + ex.getMessage());
			// On failure answeredPackage keeps the frame from the previous call.
			return JCommomAPI.TCP_TIMEOUT;
		}
		if (readByteArray != null) {
			// The frame is stored even if its CRC fails, so getAnsweredPackage can still return
			// it.
			answeredPackage = new JPackageAPI(readByteArray);
			LOGGER.debug(answeredPackage.toString());
			if (answeredPackage.isValidCRC()) {
				return JCommomAPI.TCP_SUCCESS;
			}
		}
		return JCommomAPI.TCP_ERROR;
	}

	/**
	 * Runs one request and its answer on a connection that is already open, and turns the outcome
	 * into a body string or one of two error messages.
	 */
	public String doEntireTransaction(int request, String body) {
		int answerReturn = JCommomAPI.TCP_ERROR;
		if (sendRequest(new JPackageAPI(request, body))) {
			answerReturn = waitAnswer();
		}
		// The answer must echo the request's command; a frame with a valid CRC but a different
		// command gets the generic error message.
		if (answerReturn == JCommomAPI.TCP_SUCCESS && answeredPackage.getCommand() == request) {
			return JCommomAPI.formatApiString(answeredPackage.getBody());
		} else if (answerReturn == JCommomAPI.TCP_TIMEOUT) {
			return JCommomAPI.TCP_TIMEOUT_ERROR_RETURN_MESSAGE;
		} else {
			return JCommomAPI.TCP_ERROR_RETURN_MESSAGE;
		}
	}

	/**
	 * Reads a frame the device sends on its own, without sending a request first; returns null on
	 * timeout, read failure or a bad CRC.
	 */
	public JPackageAPI receiveMonitorMessage() {
		if (waitAnswer() == JCommomAPI.TCP_SUCCESS) {
			return answeredPackage;
		}
		return null;
	}

	public boolean closeConnection() {
		try {
			LOGGER.info("Closing connection from Chipway");
			// Closing the socket also closes its streams, so the two stream closes that follow
			// have no further effect.
			socket.close();
			inputStream.close();
			outputStream.close();
		} catch (IOException ex) {
			LOGGER.error("Error [TcpClient.endConnection]: " + ex.getMessage(), ex);
			System.out.println("Error [TcpClient.endConnection]: " + ex.getMessage());
			return false;
		}
		return true;
	}

	public void setSocketTimeout(int timeout) {
		try {
			LOGGER.info("Setting socket timout to " + timeout);
			// Needs the socket from openConnection; before that this line throws
			// NullPointerException, which is not caught here.
			this.socket.setSoTimeout(timeout);
		} catch (SocketException ex) {
			LOGGER.error("Error [TcpClient.setSocketTimeout]: " + ex.getMessage(), ex);
			System.out.println("Error [TcpClient.setSocketTimeout]: " + ex);
		}
	}

	public JPackageAPI getAnsweredPackage() {
		return this.answeredPackage;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
