// Stand-in for the maker's Asterisk starter library: the same calls, done through asterisk-java's
// ManagerConnection. Host, port, user and secret come from the system properties asterisk.host,
// asterisk.port, asterisk.user and asterisk.secret (defaults 127.0.0.1, 5038, pbxadmin, pbxsecret).
package com.obroro.asterisk.started;

import java.io.IOException;

import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.CommandAction;

public class JStartAsterisk {

	private ManagerConnection connection;

	public void connect() {
		connection = new ManagerConnectionFactory(System.getProperty("asterisk.host", "127.0.0.1"),
				Integer.parseInt(System.getProperty("asterisk.port", "5038")),
				System.getProperty("asterisk.user", "pbxadmin"),
				System.getProperty("asterisk.secret", "pbxsecret")).createManagerConnection();
	}

	public void login() throws IOException, AuthenticationFailedException {
		try {
			connection.login();
		} catch (TimeoutException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}

	public void disconnect() {
		connection.logoff();
	}

	public void restart() throws IOException, TimeoutException {
		connection.sendAction(new CommandAction("core restart now"));
	}

	public void reloadModule(String module) throws IOException, TimeoutException {
		// "pjsip reload" and "dialplan reload" are the Asterisk CLI commands for these modules.
		connection.sendAction(new CommandAction(module + " reload"));
	}
}
