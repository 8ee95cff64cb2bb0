// Stand-in for the sign-in client library's user (see JAuthAPI).
package com.obroro.apphostauthclient;

import java.security.Principal;
import java.util.List;

public class JUser implements Principal {

	public enum Role {
		ROLE_ROOT, ROLE_ADMIN, ROLE_ADVANCED, ROLE_NORMAL, ROLE_BASIC
	}

	private final String name;
	private final String login;
	private final String extension;
	private final List<Role> userRole;

	public JUser(String name, String login, String extension, List<Role> userRole) {
		this.name = name;
		this.login = login;
		this.extension = extension;
		this.userRole = userRole;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getLogin() {
		return login;
	}

	public String getExtension() {
		return extension;
	}

	public List<Role> getUserRole() {
		return userRole;
	}
}
