// Stand-in for a Chipway or Converte GSM gateway (a device is not rebuilt): speaks the 258-byte
// frame (command byte, 255-byte body, checksum low byte first), answers each read command with the
// stored setting, stores each write command's value under the setting that read command returns
// and answers OK (FAIL for a write command put in getRefused()), answers OK to 251 (commit) and 252 (reboot) and FAIL to anything else. Initial
// settings come from a data file; every 3 s it announces itself with a #TOIQUI# datagram to
// 127.0.0.1:51748. It prints each command it receives.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JDeviceStub {

	/**
	 * Setting name in the data file, its read command and its write command (0: read only).
	 */
	private static final Object[][] SETTINGS = {
		{"version", 2, 0}, {"db_version", 3, 0}, {"serial_number", 4, 0}, {"mac_addr", 5, 0},
		{"work_mode", 6, 64}, {"time_sync", 7, 65}, {"ip_type", 8, 66}, {"ip_address", 9, 67},
		{"subnet_address", 10, 68}, {"default_gw", 11, 69}, {"dns1", 12, 70}, {"dns2", 13, 71},
		{"ntp_server", 14, 72}, {"user_login", 16, 73}, {"pass_login", 17, 74}, {"sip_name", 18, 75},
		{"sip_pass", 19, 76}, {"sip_host", 20, 77}, {"sip_server_port", 21, 78},
		{"server_mode_expires", 22, 79}, {"sip_session_timer_t1", 23, 80}, {"sip_session_timer_t2", 24, 81},
		{"sip_session_timer_t4", 25, 82}, {"sip_session_timer_td", 26, 83}, {"rtp_port_min", 27, 84},
		{"rtp_port_max", 28, 85}, {"modem_radio_access", 31, 86}, {"modem_dtmf_duration", 32, 87},
		{"modem_allow_roaming", 33, 88}, {"site_id", 34, 89}, {"callback_number", 35, 90},
		{"callback_prefix", 38, 92}, {"volume_gain_rx", 39, 93}, {"volume_gain_tx", 40, 94},
		{"massive_provis", 41, 95}, {"massive_provis_server", 42, 96}
	};

	private final String name;
	private final String identification;
	private final ServerSocket serverSocket;
	private final Map<Integer, String> values = new ConcurrentHashMap<>();
	private final Map<Integer, Integer> readCommandOfWrite = new ConcurrentHashMap<>();
	private final Set<Integer> refused = ConcurrentHashMap.newKeySet();

	public JDeviceStub(String name, String identification, int port, JsonObject settings) throws IOException {
		this.name = name;
		this.identification = identification;
		for (Object[] setting : SETTINGS) {
			values.put((Integer) setting[1], settings.has((String) setting[0]) ? settings.get((String) setting[0]).getAsString() : "");
			if ((Integer) setting[2] != 0) {
				readCommandOfWrite.put((Integer) setting[2], (Integer) setting[1]);
			}
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("[" + name + "] device stand-in on 127.0.0.1:" + getPort());
	}

	public static JDeviceStub fromFile(Path file, String name, String identification, int port) throws IOException {
		JsonObject devices = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		return new JDeviceStub(name, identification, port, devices.getAsJsonObject(name));
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Current value of the setting that this read command returns.
	 */
	public String getValue(int readCommand) {
		return values.get(readCommand);
	}

	/**
	 * Write commands that this device refuses, answering FAIL.
	 */
	public Set<Integer> getRefused() {
		return refused;
	}

	public void start() {
		JStubs.daemon(() -> {
			while (!serverSocket.isClosed()) {
				Socket socket = serverSocket.accept();
				JStubs.daemon(() -> serve(socket));
			}
		});
		JStubs.daemon(() -> {
			try (DatagramSocket socket = new DatagramSocket()) {
				while (true) {
					byte[] toiqui = ("#TOIQUI#127.0.0.1:" + getPort() + "|" + values.get(5) + "|" + identification + ":"
							+ values.get(2) + ":" + values.get(4) + "|" + values.get(34)).getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(toiqui, toiqui.length, InetAddress.getByName("127.0.0.1"), 51748));
					Thread.sleep(3000);
				}
			}
		});
	}

	private void serve(Socket socket) throws IOException {
		try (socket) {
			InputStream in = socket.getInputStream();
			byte[] frame;
			while ((frame = in.readNBytes(258)).length == 258) {
				int command = frame[0] & 0xFF;
				int length = 0;
				while (length < 255 && frame[1 + length] != 0) {
					length++;
				}
				String value = new String(frame, 1, length, StandardCharsets.UTF_8);
				System.out.println("[" + name + "] command " + command + (value.isEmpty() ? "" : " \"" + value + "\""));
				String answer;
				if (values.containsKey(command)) {
					answer = values.get(command);
				} else if (readCommandOfWrite.containsKey(command) && !refused.contains(command)) {
					values.put(readCommandOfWrite.get(command), value);
					answer = "OK";
				} else {
					answer = command == 251 || command == 252 ? "OK" : "FAIL";
				}
				socket.getOutputStream().write(frame(command, answer));
			}
		}
	}

	private static byte[] frame(int command, String body) {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[258];
		frame[0] = (byte) command;
		System.arraycopy(bytes, 0, frame, 1, bytes.length);
		// Checksum: the command, each body byte as a signed byte, and 186.
		int checksum = command + 186;
		for (byte b : bytes) {
			checksum += b;
		}
		frame[256] = (byte) (checksum & 0xFF);
		frame[257] = (byte) ((checksum >> 8) & 0xFF);
		return frame;
	}
}
