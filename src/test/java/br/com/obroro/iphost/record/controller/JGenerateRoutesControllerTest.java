package br.com.obroro.iphost.record.controller;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.obroro.iphost.record.AIntegrationTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The PJSIP file written from the stored routes, and the reloads sent to the manager stand-in.
 */
@ExtendWith(OutputCaptureExtension.class)
class JGenerateRoutesControllerTest extends AIntegrationTest {

	/**
	 * An absolute system path, so the test needs write access there; the directory is created
	 * before each test.
	 */
	private static final Path PJSIP = Path.of("/etc/asterisk/obroro/endpoints/pjsip-recording.conf");

	private String token;

	@BeforeEach
	void saveRoutes() throws Exception {
		token = admin();
		Files.createDirectories(PJSIP.getParent());
		for (String type : List.of("chipway", "converte", "voip", "pbx", "tokgate")) {
			// User names hold spaces, for example "gen voip 123456", and appear in the file as
			// section names with underscores, [gen_voip_123456].
			call("POST", "/api/v1/routes/" + type, token,
					List.of(Map.of("ip", "127.0.0.1", "port", 5060, "user", "gen " + type + " " + RUN, "password", "segredo")));
		}
		call("POST", "/api/v1/incoming", token, Map.of("ip", "127.0.0.1", "port", 5090));
	}

	@Test
	void generateWritesSectionsInOrderAndReloadsPjsipAndDialplan(CapturedOutput output) throws Exception {
		assertThat(call("POST", "/api/v1/routes/generate", token, null).statusCode()).isEqualTo(200);

		String file = Files.readString(PJSIP);
		assertThat(file).startsWith(";====================TRANSPORT");
		// Each section must start after the previous one. Starting at 0 also makes the first
		// follow the opening transport header. Converte routes use the Chipway template, and the
		// incoming contact comes last.
		int previous = 0;
		for (String section : List.of("[gen_chipway_" + RUN + "](endpoint-basic-chipway)", "[gen_converte_" + RUN + "](endpoint-basic-chipway)",
				"[gen_pbx_" + RUN + "](endpoint-basic-pbx)", "[gen_tokgate_" + RUN + "](endpoint-basic-tokgate)",
				"[gen_voip_" + RUN + "](endpoint-basic-voip)", "contact=sip:127.0.0.1:5090")) {
			assertThat(file.indexOf(section)).as(section).isGreaterThan(previous);
			previous = file.indexOf(section);
		}
		assertThat(output.getOut()).contains("command=pjsip reload").contains("command=dialplan reload");
	}

	@Test
	void voipRouteIsRenderedOnTheVoipTemplate() throws Exception {
		call("POST", "/api/v1/routes/generate", token, null);

		String file = Files.readString(PJSIP);
		// Cuts the file from the voip route's header comment to its first match line, so the
		// checks see only that route's part.
		String voip = file.substring(file.indexOf(";=================gen_voip_" + RUN));
		voip = voip.substring(0, voip.indexOf("match=127.0.0.1"));
		assertThat(voip).contains("[gen_voip_" + RUN + "](endpoint-basic-voip)")
				.doesNotContain("endpoint-basic-chipway").doesNotContain("contact_user=").doesNotContain("from_domain=");
	}
}
