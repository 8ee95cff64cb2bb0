// Stand-in for the Asterisk manager interface (Asterisk is a host program and is not rebuilt):
// logs in the user pbxadmin with the secret pbxsecret (MD5 challenge or plain), refuses other
// credentials, answers every other action with success and prints each action with its fields.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class JAmiStub {

	static final String USER = "pbxadmin";
	static final String SECRET = "pbxsecret";

	private final ServerSocket serverSocket;

	public JAmiStub(int port) throws IOException {
		serverSocket = new ServerSocket(port);
		System.out.println("[ami] Asterisk manager stand-in on port " + getPort());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void start() {
		JStubs.daemon(() -> {
			while (!serverSocket.isClosed()) {
				Socket socket = serverSocket.accept();
				JStubs.daemon(() -> serve(socket));
			}
		});
	}

	private void serve(Socket socket) throws IOException {
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			write(out, "Asterisk Call Manager/5.0.1\r\n");
			String challenge = null;
			boolean loggedIn = false;
			Map<String, String> action;
			while ((action = readAction(in)) != null) {
				System.out.println("[ami] " + action);
				String name = action.getOrDefault("action", "").toLowerCase();
				String id = action.containsKey("actionid") ? "ActionID: " + action.get("actionid") + "\r\n" : "";
				if (name.equals("challenge")) {
					challenge = String.valueOf(System.nanoTime());
					write(out, "Response: Success\r\n" + id + "Challenge: " + challenge + "\r\n\r\n");
				} else if (name.equals("login")) {
					String expectedKey = challenge == null ? null : md5(challenge + SECRET);
					loggedIn = USER.equals(action.get("username"))
							&& (SECRET.equals(action.get("secret")) || (expectedKey != null && expectedKey.equals(action.get("key"))));
					System.out.println("[ami] login of " + action.get("username") + (loggedIn ? " accepted" : " refused"));
					write(out, loggedIn ? "Response: Success\r\n" + id + "Message: Authentication accepted\r\n\r\n"
							: "Response: Error\r\n" + id + "Message: Authentication failed\r\n\r\n");
				} else if (!loggedIn) {
					write(out, "Response: Error\r\n" + id + "Message: Permission denied\r\n\r\n");
				} else if (name.equals("logoff")) {
					write(out, "Response: Goodbye\r\n" + id + "Message: Thanks for all the fish.\r\n\r\n");
					return;
				} else if (name.equals("command")) {
					// The Command field is ignored and the same fixed Output line comes back,
					// unlike Asterisk, which runs the given CLI command and returns what it
					// prints.
					write(out, "Response: Success\r\n" + id + "Message: Command output follows\r\nOutput: Asterisk 18.0.0 stand-in\r\n\r\n");
				} else {
					// Any other action, known or not, gets a bare Success, unlike Asterisk, which
					// answers an unknown action with an error and a known one with its own fields
					// and events.
					write(out, "Response: Success\r\n" + id + "\r\n");
				}
			}
		}
	}

	private static Map<String, String> readAction(BufferedReader in) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		String line;
		while ((line = in.readLine()) != null) {
			if (line.isEmpty()) {
				if (!fields.isEmpty()) {
					return fields;
				}
				continue;
			}
			int colon = line.indexOf(':');
			if (colon > 0) {
				fields.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		return null;
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
