// Stand-in for the sign-in client library (a sign-in service is not rebuilt here). Users, passwords,
// roles and extensions come from users.json in stubs/src/main/resources; a right password gets a
// new random token, valid while this process runs. Anything else answers 401.
package com.obroro.apphostauthclient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class JAuthAPI {

	private static final Map<String, JUser> TOKENS = new ConcurrentHashMap<>();

	private final List<JUserEntry> users;

	public JAuthAPI(String server) {
		try (Reader reader = new InputStreamReader(JAuthAPI.class.getResourceAsStream("/users.json"), StandardCharsets.UTF_8)) {
			users = new Gson().fromJson(reader, new TypeToken<List<JUserEntry>>(){}.getType());
		} catch (Exception ex) {
			throw new IllegalStateException("users.json não pôde ser lido", ex);
		}
	}

	public JAuthenticationService getTokenService() {
		return new JAuthenticationService() {
			@Override
			public Response<JLoginResponse> login(JLogin login) {
				for (JUserEntry entry : users) {
					if (entry.login.equals(login.getLogin()) && entry.password.equals(login.getPassword())) {
						JUser user = new JUser(entry.name, entry.login, entry.extension, entry.userRole);
						String secret = UUID.randomUUID().toString();
						TOKENS.put(secret, user);
						return Response.success(new JLoginResponse(user, new JToken(secret)));
					}
				}
				return unauthorized();
			}

			@Override
			public Response<JUser> validateToken(String token) {
				JUser user = token == null ? null : TOKENS.get(token);
				return user != null ? Response.success(user) : unauthorized();
			}
		};
	}

	private static <T> Response<T> unauthorized() {
		return Response.error(401, ResponseBody.create("", null));
	}

	/**
	 * One row of users.json.
	 */
	private static class JUserEntry {
		String login;
		String password;
		String name;
		String extension;
		List<JUser.Role> userRole;
	}
}
