// Stand-in for the sign-in client library's login answer (see JAuthAPI).
package com.obroro.apphostauthclient;

public class JLoginResponse {

	private final JUser user;
	private final JToken token;

	public JLoginResponse(JUser user, JToken token) {
		this.user = user;
		this.token = token;
	}

	public JUser getUser() {
		return user;
	}

	public JToken getToken() {
		return token;
	}
}
