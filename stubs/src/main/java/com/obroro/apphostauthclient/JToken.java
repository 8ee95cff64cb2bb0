// Stand-in for the sign-in client library's token (see JAuthAPI).
package com.obroro.apphostauthclient;

public class JToken {

	private final String secret;

	public JToken(String secret) {
		this.secret = secret;
	}

	public String getSecret() {
		return secret;
	}
}
