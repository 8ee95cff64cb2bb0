package br.com.obroro.iphost.record.controller;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.obroro.iphost.record.AIntegrationTest;
import br.com.obroro.iphost.record.converte.JPackageAPI;
import br.com.obroro.iphost.record.converte.JTcpClient;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import stubs.JDeviceStub;

/**
 * Discovery, reading and writing settings of the Chipway and Converte device stand-ins.
 */
@ExtendWith(OutputCaptureExtension.class)
class JDevicesTest extends AIntegrationTest {

	private JDeviceStub device(String type) {
		return type.equals("chipway") ? CHIPWAY : CONVERTE;
	}

	private String address(String type) {
		// Devices are addressed as host:port, the form the endpoints take both in the path and in
		// the ip field.
		return "127.0.0.1:" + device(type).getPort();
	}

	private JsonNode configure(String type, Map<String, String> database, boolean reboot, int status) throws Exception {
		// The body holds the device address, the reboot flag and only the settings to change. The
		// response body is the assertion description, so a wrong status shows its message.
		var response = call("POST", "/api/v1/" + type + "/config", admin(), Map.of("ip", address(type), "reboot", reboot, "database", database));
		assertThat(response.statusCode()).as(response.body()).isEqualTo(status);
		return json(response);
	}

	@ParameterizedTest
	@ValueSource(strings = {"chipway", "converte"})
	void listShowsTheAnnouncedDevice(String type) throws Exception {
		// Only the Chipway list is open without a token.
		String token = type.equals("chipway") ? null : admin();
		JsonNode devices = null;
		// The announced device may not be listed at once, so the list is polled up to 20 times at
		// 500 ms, about 10 seconds. The asserts after the loop report the last answer if the
		// device never appears.
		for (int attempt = 0; attempt < 20; attempt++) {
			var response = call("GET", "/api/v1/" + type + "/list", token, null);
			assertThat(response.statusCode()).isEqualTo(200);
			devices = json(response).get("data");
			if (devices.findValuesAsText("ipAddress").contains(address(type))) {
				break;
			}
			Thread.sleep(500);
		}
		assertThat(devices.findValuesAsText("ipAddress")).contains(address(type));
		assertThat(devices.findValuesAsText("macAddress")).contains(type.equals("chipway") ? "00:1A:2B:3C:4D:01" : "00:1A:2B:3C:4D:02");
	}

	@ParameterizedTest
	@ValueSource(strings = {"chipway", "converte"})
	void configReadsEverySettingOfTheDevice(String type) throws Exception {
		JsonNode database = json(call("GET", "/api/v1/" + type + "/config/" + address(type), admin(), null)).get("data");
		assertThat(database.get("serialNumber").asText()).isEqualTo(type.equals("chipway") ? "CW000001" : "CV000001");
		assertThat(database.get("subnetAddress").asText()).isEqualTo("255.0.0.0");
		assertThat(database.get("rtpPortMax").asText()).isEqualTo("20000");
		// A setting with no value comes back as empty text, not as a missing field.
		assertThat(database.get("massiveProvisServer").asText()).isEmpty();
	}

	@ParameterizedTest
	@ValueSource(strings = {"chipway", "converte"})
	void configWritesOnlyChangedSettingsThenCommitsAndReboots(String type, CapturedOutput output) throws Exception {
		// Values built from RUN are unlikely to match what the device holds, so the first save has
		// changes to write.
		String site = "Site " + RUN;
		configure(type, Map.of("siteId", site, "ntpServer", "ntp" + RUN), true, 200);
		JsonNode database = json(call("GET", "/api/v1/" + type + "/config/" + address(type), admin(), null)).get("data");
		assertThat(database.get("siteId").asText()).isEqualTo(site);
		assertThat(database.get("ntpServer").asText()).isEqualTo("ntp" + RUN);
		// The log shows command 89 carrying the new site text, followed by commands 251 and 252.
		assertThat(output.getOut()).contains("[" + type + "] command 89 \"" + site + "\"")
				.contains("[" + type + "] command 251").contains("[" + type + "] command 252");

		// mark is the log length before the second save, so only that save's output is checked.
		int mark = output.getOut().length();
		// Saving the same site again without reboot finds nothing changed, so neither command 89
		// nor 251 is sent.
		configure(type, Map.of("siteId", site), false, 200);
		assertThat(output.getOut().substring(mark)).doesNotContain("command 89").doesNotContain("command 251");
	}

	@ParameterizedTest
	@ValueSource(strings = {"chipway", "converte"})
	void aRefusedSettingFailsTheSaveBeforeTheNextSettingAndTheCommit(String type, CapturedOutput output) throws Exception {
		device(type).getRefused().add(71);
		try {
			int mark = output.getOut().length();
			// Two settings are changed, and the refusal gives 500 with the device's refusal
			// message. The log after mark shows neither command 89 nor 251, so the save stops at
			// the refused write.
			assertThat(configure(type, Map.of("dns2", "127.0.0.99", "siteId", "Recusado " + RUN), false, 500).get("errors").get(0).asText())
					.contains("está recusando novas configurações");
			assertThat(output.getOut().substring(mark)).doesNotContain("command 89").doesNotContain("command 251");
		} finally {
			device(type).getRefused().remove(71);
		}
	}

	@Test
	void eachPackageKeepsItsOwnCommandBodyAndChecksum() {
		// A Chipway package with a non-ASCII body; the second package built right after must leave
		// the first one's command and checksum as they were.
		br.com.obroro.iphost.record.chipway.JPackageAPI chipway = new br.com.obroro.iphost.record.chipway.JPackageAPI(89, "São João");
		new br.com.obroro.iphost.record.chipway.JPackageAPI(2, "");
		assertThat(chipway.getCommand()).isEqualTo(89);
		assertThat(chipway.isValidCRC()).isTrue();
		// Rebuilding a package from the raw bytes validates the same checksum, so encoding and
		// checking agree.
		assertThat(new br.com.obroro.iphost.record.chipway.JPackageAPI(chipway.getBytes()).isValidCRC()).isTrue();

		// Enough bytes of 0x80 and above make the signed sum negative.
		JPackageAPI converte = new JPackageAPI(89, "ããããã");
		// Built only to show that a later package leaves the converte package's body and bytes
		// unchanged.
		new JPackageAPI(2, "");
		assertThat(converte.getBody()).isEqualTo("ããããã");
		// The checksum still validates after the round trip even though its sum is negative.
		assertThat(new JPackageAPI(converte.getBytes()).isValidCRC()).isTrue();
	}

	@Test
	void anAnswerSplitOverTwoWritesIsReadWhole() throws Exception {
		// A one-shot server on a free local port plays the device: it reads a 258-byte request,
		// then sends a 258-byte answer as 100 bytes and, 200 ms later, the other 158.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					socket.getInputStream().readNBytes(258);
					byte[] answer = new JPackageAPI(2, "2.1.0").getBytes();
					socket.getOutputStream().write(answer, 0, 100);
					socket.getOutputStream().flush();
					Thread.sleep(200);
					socket.getOutputStream().write(answer, 100, 158);
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			}).start();
			// The client must keep reading after the first 100 bytes; getting the body 2.1.0 back
			// shows it waited for all 258.
			JTcpClient client = new JTcpClient("127.0.0.1:" + server.getLocalPort());
			assertThat(client.openConnection()).isTrue();
			assertThat(client.doEntireTransaction(2, "")).isEqualTo("2.1.0");
			client.closeConnection();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = {"chipway", "converte"})
	void invalidSettingsAreRefusedWithTheirMessageAndNothingIsWritten(String type) throws Exception {
		assertThat(configure(type, Map.of("sipHost", "300.1.1.1"), false, 500).get("errors").get(0).asText())
				.startsWith("Host IP\nEndereço IP Inválido");
		assertThat(configure(type, Map.of("defaultGW", "128.0.0.1"), false, 500).get("errors").get(0).asText())
				.startsWith("Os campos gateway e ip não pertencem a mesma rede");
		assertThat(configure(type, Map.of("rtpPortMin", "5000", "rtpPortMax", "6000"), false, 500).get("errors").get(0).asText())
				.isEqualTo("A Porta SIP não pode estar contida no intervalo de portas RTP");
		assertThat(configure(type, Map.of("massiveProvis", "Habilitado"), false, 500).get("errors").get(0).asText())
				.isEqualTo("Campo Vazio: Servidor para Provisionamento");

		assertThat(device(type).getValue(20)).isEqualTo("127.0.0.1");
		assertThat(device(type).getValue(11)).isEqualTo("127.0.0.1");
		assertThat(device(type).getValue(27)).isEqualTo("10000");
		assertThat(device(type).getValue(41)).isEqualTo("Desabilitado");
	}

	@ParameterizedTest
	@ValueSource(strings = {"chipway", "converte"})
	void deviceThatIsNotThereAnswers500(String type) throws Exception {
		// Port 1 on the local host is expected to have no device listening, so reading its
		// settings ends in 500.
		assertThat(call("GET", "/api/v1/" + type + "/config/127.0.0.1:1", admin(), null).statusCode()).isEqualTo(500);
	}
}
