// Stand-in for the maker's firewall helper: this machine's firewall is not touched, the port is
// only logged.
package com.obroro.apphost.commons.util;

import org.slf4j.LoggerFactory;

public class JFirewallUtil {

	public static void freeTCPPort(Integer port) {
		LoggerFactory.getLogger(JFirewallUtil.class).info("Firewall stand-in: TCP port " + port + " freed");
	}
}
