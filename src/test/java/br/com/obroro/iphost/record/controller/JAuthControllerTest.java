/*
 * Integration tests of sign-in and authorization for the admin, basico and root users, checking
 * the status of each call and, where a denial is logged, the captured console output. The
 * banned-role test changes a stored setting that the shared context keeps, so it puts the setting
 * back in finally.
 */
package br.com.obroro.iphost.record.controller;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.obroro.iphost.record.AIntegrationTest;
import br.com.obroro.iphost.record.repository.IPropertyRepository;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Sign-in, the bearer filter, the access-denied handler and the banned roles.
 */
@ExtendWith(OutputCaptureExtension.class)
class JAuthControllerTest extends AIntegrationTest {

	@Autowired
	private IPropertyRepository propertyRepository;

	@Test
	void loginAnswersTokenOnlyForRightPasswordOfUnbannedUser() throws Exception {
		// A right password gives 200 with the display name and a non-blank secret; a wrong one
		// gives 401.
		var ok = login("admin", "admin123");
		assertThat(ok.statusCode()).isEqualTo(200);
		assertThat(json(ok).at("/user/name").asText()).isEqualTo("Administrador");
		assertThat(json(ok).at("/token/secret").asText()).isNotBlank();

		assertThat(login("admin", "errada").statusCode()).isEqualTo(401);
		// ROLE_ROOT is always banned, so a root-only user is refused after a right password.
		assertThat(login("root", "root123").statusCode()).isEqualTo(403);
	}

	@Test
	void refreshTokenEchoesKnownSecretAndRefusesUnknown() throws Exception {
		String secret = admin();
		// A refresh returns the same secret, not a new one, together with the user.
		var refreshed = call("POST", "/api/v1/refresh-token", null, "{\"secret\":\"" + secret + "\"}");
		assertThat(refreshed.statusCode()).isEqualTo(200);
		assertThat(json(refreshed).at("/token/secret").asText()).isEqualTo(secret);
		assertThat(json(refreshed).at("/user/login").asText()).isEqualTo("admin");

		// An unknown secret gives 401 here, while the filter test below answers 403 for an unknown
		// token.
		assertThat(call("POST", "/api/v1/refresh-token", null, "{\"secret\":\"desconhecido\"}").statusCode()).isEqualTo(401);
	}

	@Test
	void filterLetsOnlyBearerTokensThrough() throws Exception {
		// A missing token and an unknown one both end in 403, not 401; only the admin token gets
		// through.
		assertThat(call("GET", "/api/v1/routes/pbx", null, null).statusCode()).isEqualTo(403);
		assertThat(call("GET", "/api/v1/routes/pbx", "desconhecido", null).statusCode()).isEqualTo(403);
		assertThat(call("GET", "/api/v1/routes/pbx", admin(), null).statusCode()).isEqualTo(200);
	}

	@Test
	void userWithoutRoleOfPathIsHandedToAccessDeniedHandler(CapturedOutput output) throws Exception {
		String basic = token("basico", "basico123");
		// basico signs in but lacks the role of the download path, so the access-denied handler
		// answers 403 and logs the display name with the path, without the query string.
		assertThat(call("GET", "/api/v1/recording/download?filename=x", basic, null).statusCode()).isEqualTo(403);
		assertThat(output.getOut()).contains("User 'Usuario Basico' attempted to access the protected URL: /api/v1/recording/download");
	}

	@Test
	void bannedRolesAreStoredAndAppliedToLoginRefreshAndFilter() throws Exception {
		String admin = admin();
		String basic = token("basico", "basico123");
		try {
			// ROLE_ROOT is reported here even though it is not stored, as the reads below show.
			assertThat(json(call("GET", "/api/v1/properties/BANNED_ROLES", admin, null)).get("data").toString())
					.isEqualTo("[\"ROLE_ROOT\"]");

			assertThat(call("PUT", "/api/v1/properties/BANNED_ROLES", admin, "[\"ROLE_BASIC\"]").statusCode()).isEqualTo(200);
			// The row keeps only what was sent, while the read appends ROLE_ROOT, giving
			// ["ROLE_BASIC","ROLE_ROOT"].
			assertThat(propertyRepository.findById("BANNED_ROLES").get().getValue()).isEqualTo("[\"ROLE_BASIC\"]");
			assertThat(json(call("GET", "/api/v1/properties/BANNED_ROLES", admin, null)).get("data").toString())
					.isEqualTo("[\"ROLE_BASIC\",\"ROLE_ROOT\"]");

			// The token basico got before the ban is now refused by the filter, and a new login
			// and a refresh each get 403 too, while admin is unaffected.
			assertThat(call("GET", "/api/v1/routes/pbx", basic, null).statusCode()).isEqualTo(403);
			assertThat(login("basico", "basico123").statusCode()).isEqualTo(403);
			assertThat(call("POST", "/api/v1/refresh-token", null, "{\"secret\":\"" + basic + "\"}").statusCode()).isEqualTo(403);
			assertThat(call("GET", "/api/v1/routes/pbx", admin, null).statusCode()).isEqualTo(200);
		} finally {
			// Reset to an empty list so tests sharing the context can sign in as basico again.
			call("PUT", "/api/v1/properties/BANNED_ROLES", admin, "[]");
		}
		// The same old token works again, so the ban is checked on every request, not fixed into
		// the token when it is issued.
		assertThat(call("GET", "/api/v1/routes/pbx", basic, null).statusCode()).isEqualTo(200);
	}
}
