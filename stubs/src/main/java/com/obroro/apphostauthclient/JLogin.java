// Stand-in for the sign-in client library's credentials (see JAuthAPI).
package com.obroro.apphostauthclient;

public class JLogin {

	private String login;
	private String password;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
