package br.com.obroro.iphost.record;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.JAmiStub;
import stubs.JCdrStub;
import stubs.JDeviceStub;

/**
 * Starts the stand-ins once, before the one application context that every test shares: MongoDB
 * (memory backend), the Asterisk manager, the CDR service (its data in CDR_FILE), a Chipway and a
 * Converte device and a GreenMail SMTP server. The tracker checkpoint goes to a temporary home.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AIntegrationTest {

	protected static final ObjectMapper MAPPER = new ObjectMapper();
	/** Makes names unique to this run, since MariaDB keeps earlier runs' rows. */
	protected static final String RUN = String.valueOf(System.currentTimeMillis() % 1000000);
	protected static final MongoServer MONGO = new MongoServer(new MemoryBackend());
	protected static final Path CDR_FILE;
	protected static final JDeviceStub CHIPWAY;
	protected static final JDeviceStub CONVERTE;
	protected static final GreenMail MAIL = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	static {
		try {
			// Set first, so anything the application writes under the user home during the run
			// lands in a fresh temporary directory.
			System.setProperty("user.home", Files.createTempDirectory("iphost-home").toString());
			// Port 0 takes a free port; mongo() reads the chosen port back when the context asks
			// for its properties.
			MONGO.bind("127.0.0.1", 0);
			JAmiStub ami = new JAmiStub(0);
			ami.start();
			System.setProperty("asterisk.port", String.valueOf(ami.getPort()));
			CDR_FILE = Files.createTempFile("cdr", ".json");
			Files.writeString(CDR_FILE, "{\"tickets\": [], \"trace\": [], \"traceErrors\": []}");
			new JCdrStub(8685, CDR_FILE).start();
			// Both devices come from the same file, chosen by key and type text, each on a free
			// port.
			CHIPWAY = JDeviceStub.fromFile(Path.of("stubs/devices.json"), "chipway", "ChipwayIP", 0);
			CHIPWAY.start();
			CONVERTE = JDeviceStub.fromFile(Path.of("stubs/devices.json"), "converte", "ConverteIP", 0);
			CONVERTE.start();
			// GreenMail listens on the fixed port 3025, and the two mail properties point the
			// application at it.
			MAIL.start();
			System.setProperty("mail.smtp.host", "127.0.0.1");
			System.setProperty("mail.smtp.port", "3025");
		} catch (Exception ex) {
			// Any failure here fails class initialization, so no subclass test runs against a
			// half-started setup.
			throw new IllegalStateException(ex);
		}
	}

	@DynamicPropertySource
	static void mongo(DynamicPropertyRegistry registry) {
		// Given as a lambda because the port is only known once the server is bound during class
		// loading.
		registry.add("spring.data.mongodb.uri",
				() -> "mongodb://127.0.0.1:" + MONGO.getLocalAddress().getPort() + "/iphost_record");
	}

	@LocalServerPort
	protected int port;

	protected HttpResponse<String> call(String method, String path, String token, Object body, String... headers) throws Exception {
		return send(method, path, token, body, HttpResponse.BodyHandlers.ofString(), headers);
	}

	protected <T> HttpResponse<T> send(String method, String path, String token, Object body,
			HttpResponse.BodyHandler<T> handler, String... headers) throws Exception {
		// A path starting with http is used as a full URL, which lets a test follow a link taken
		// from a mail; any other path is joined to the random local port. A String body is sent as
		// is, any other object is written as JSON, and null sends no body.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : "http://127.0.0.1:" + port + path))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
						: HttpRequest.BodyPublishers.ofString(body instanceof String ? (String) body : MAPPER.writeValueAsString(body)))
				.header("Content-Type", "application/json");
		if (token != null) {
			request.header("Authorization", "Bearer " + token);
		}
		// Extra headers come as name and value pairs, for example "Range", "bytes=10-"; an odd
		// count throws ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		// A new client for every request, so no connection or cookie state carries over between
		// calls.
		return HttpClient.newHttpClient().send(request.build(), handler);
	}

	protected JsonNode json(HttpResponse<String> response) throws Exception {
		return MAPPER.readTree(response.body());
	}

	protected HttpResponse<String> login(String login, String password) throws Exception {
		// The JSON is built by joining strings without escaping, so the login and password must
		// hold no quote.
		return call("POST", "/api/v1/login", null, "{\"login\":\"" + login + "\",\"password\":\"" + password + "\"}");
	}

	protected String token(String login, String password) throws Exception {
		// A failed login answer has no token/secret path, so this returns empty text instead of
		// throwing.
		return json(login(login, password)).at("/token/secret").asText();
	}

	protected String admin() throws Exception {
		return token("admin", "admin123");
	}
}
