package br.com.obroro.iphost.record.converte;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;

/**
 * Class responsible for the datagrams sent from and to the converteIP
 */
public class JTcpClient {

	private final Logger LOGGER = Logger.getLogger(JTcpClient.class);
    private String ipAddress;
    private int port;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private JPackageAPI answeredPackage;
    
	/**
	 * The port is split off only after a dotted IPv4 address with octets 0 to 255. Hostnames or
	 * any other form are used whole as the host, with port 65000.
	 */
	public JTcpClient(String ipAddress) {
		//It allows to insert the converteIP port along with the converteIP address, separated by ':'
		if(ipAddress.matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]):[0-9]{1,5}")){
			String ipPort[] = ipAddress.split(":");
			this.ipAddress = ipPort[0];
			// A port outside 0 to 65535 makes the Socket constructor throw
			// IllegalArgumentException, which openConnection reports as false.
			this.port = Integer.parseInt(ipPort[1]);
		//If no port was indicated, the default port will be used
		}else{
			this.ipAddress = ipAddress;
			this.port = JCommomAPI.SOCKET_PORT;
		}
	}

    public boolean openConnection () {

        try {
			LOGGER.info("Opening connection to Converte on ip: "+ this.ipAddress + ":" + this.port);
            socket = new Socket(this.ipAddress, this.port);
			socket.setKeepAlive(true);
			// 5000 ms is the default read timeout. Monitor mode raises it to 10000 and sets it
			// back to 5000 afterwards.
			setSocketTimeout(JCommomAPI.SOCKET_GENERAL_TIMEOUT);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            return true;
        } catch (IOException | IllegalArgumentException ex) {
            LOGGER.error("Error [TcpClient.createSocket]: "+ex.getMessage(), ex);
            System.out.println("Error [TcpClient.createSocket]: "+ex.getMessage());
            return false;
        }
    }
    
    public boolean sendRequest(JPackageAPI packageAPI) {
        try {
            LOGGER.info("Sending request to Converte");
            outputStream.write(packageAPI.getBytes());
            return true;
        } catch (IOException ex) {
            LOGGER.error("Error [TcpClient.sendRequest]: "+ex.getMessage(), ex);
            System.out.println("Error [TcpClient.sendRequest]: "+ex.getMessage());
            return false;
        }
    }
    
    /**
     * @return 0 for a valid answer, 1 when reading failed, 2 for a corrupted answer
     */
    public int waitAnswer () {
        // Reads until all 258 bytes arrived, however the answer is split. If the stream ends
        // first, the unfilled positions stay zero and are parsed as part of the package.
        byte[] readByteArray = new byte [JCommomAPI.PACKAGE_SIZE];

        try {
			LOGGER.info("Waiting answer from Converte");
            inputStream.readNBytes (readByteArray, 0, JCommomAPI.PACKAGE_SIZE);
        } catch (IOException ex) {
            LOGGER.error("Error [TcpClient.waitAnswer]: " + ex.getMessage(), ex);
            System.out.println("Error [TcpClient.waitAnswer]: " + ex.getMessage());
            // A read timeout is a SocketTimeoutException, so it also returns 1 and becomes
            // "tcp_timeout" in doEntireTransaction.
            return JCommomAPI.TCP_TIMEOUT;
        }
        if (readByteArray != null) {
			//If a message was received and wasn't corrupted, save answer to the answeredPackage
			answeredPackage = new JPackageAPI(readByteArray);
			LOGGER.debug (answeredPackage.toString());
			if(answeredPackage.isValidCRC())return JCommomAPI.TCP_SUCCESS;
		}
		//If the message was corrupted, return an error
		return JCommomAPI.TCP_ERROR;
    }
    
	/**
	 * Sends an entire request to converteIP and wait for the answer
	 *
	 * @param command command number to be sent
	 * @param body body to be sent
	 * @return converteIP answer
	 */
	public String doEntireTransaction(int command, String body) {
		// Starts as 2 so that a failed send is reported as "tcp_error".
		int answerReturn = JCommomAPI.TCP_ERROR;
		//If sends the package correctly, tries to receive a response
		if (sendRequest(new JPackageAPI(command, body))) {
			answerReturn = waitAnswer();
		}
		// A valid answer carrying a different command also ends as "tcp_error".
		if(answerReturn == JCommomAPI.TCP_SUCCESS && answeredPackage.getCommand() == command)
			//Returns to the GUI the response received from de converte
			return JCommomAPI.formatApiString(answeredPackage.getBody());
		if(answerReturn == JCommomAPI.TCP_TIMEOUT)
			return JCommomAPI.TCP_TIMEOUT_ERROR_RETURN_MESSAGE;
		//If some error occurred, returns an error.
		return JCommomAPI.TCP_ERROR_RETURN_MESSAGE;
	}
    
	/**
	 * Returns null on a read failure, a timeout or a CRC mismatch.
	 */
	public JPackageAPI receiveMonitorMessage(){
		if(waitAnswer() == JCommomAPI.TCP_SUCCESS) return answeredPackage;
		return null;
	}
	
    /**
     * The socket is closed first, which also closes both of its streams.
     */
    public boolean closeConnection () {
        try {
            LOGGER.info("Closing connection from Converte");
            socket.close();
            inputStream.close();
            outputStream.close();
			return true;
        } catch (IOException ex) {
            LOGGER.error("Error [TcpClient.endConnection]: " + ex.getMessage(), ex);
			System.out.println("Error [TcpClient.endConnection]: " + ex.getMessage());
			return false;
        }
    }
	
	public void setSocketTimeout (int time) {
		try {
			LOGGER.info("Setting socket timout to " + time);
			// A time of 0 disables the read timeout, so reads block until data arrives.
			socket.setSoTimeout(time);
		} catch (SocketException ex) {
			LOGGER.error("Error [TcpClient.setSocketTimeout]: " + ex.getMessage(), ex);
			System.out.println("Error [TcpClient.setSocketTimeout]: " + ex);
        }
	}

	//<editor-fold defaultstate="collapsed" desc="Getters and Setters">
	public JPackageAPI getAnsweredPackage() {
		return answeredPackage;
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
	//</editor-fold>
}
