/*
 * Produces text for an Asterisk PJSIP configuration file. buildTemplate returns a fixed header
 * with a UDP transport and template sections marked (!). Each route builder emits sections that
 * inherit from those templates by naming them in parentheses, so the section names in the header
 * and in the route templates must stay in step. The route builders share one approach: copy fields
 * of a JAsteriskRoute into a map and let StrSubstitutor replace each ${key} placeholder.
 */
package br.com.obroro.iphost.record.utils;

import br.com.obroro.iphost.record.entity.JAsteriskRoute;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;

public class JTemplateUtils {
	/**
	 * Lines starting with ';' are comments in this format and serve here as banners; sections
	 * marked (!) are templates, which Asterisk uses only as parents for other sections.
	 */
	public static String buildTemplate() {
	return ";====================TRANSPORT=========================\n" + 
			"[transport-udp]\n" + 
			"type=transport\n" + 
			"protocol=udp\n" + 
			"bind=0.0.0.0:5060\n" + 
			"allow_reload=yes\n" + 
			"\n" + 
			";====================TEMPLATES=========================\n" + 
			"[auth-userpass](!)\n" + 
			"type=auth\n" + 
			"auth_type=userpass\n" + 
			"\n" + 
			"[aor-single-reg](!)\n" + 
			"type=aor\n" + 
			"max_contacts=1\n" + 
			"\n" + 
			"[basic-reg](!)\n" + 
			"type=registration\n" + 
			"transport=transport-udp\n" + 
			"retry_interval=30\n" + 
			"max_retries=10\n" + 
			"expiration=3600\n" + 
			"auth_rejection_permanent=yes\n" + 
			"\n" + 
			"[basic-aor](!)\n" + 
			"type=aor\n" + 
			"authenticate_qualify=yes\n" + 
			"qualify_timeout=4.0\n" + 
			"qualify_frequency=30\n" + 
			"\n" + 
			";=====================CHIPWAY==========================\n" + 
			"[endpoint-basic-chipway](!)\n" + 
			"type=endpoint\n" + 
			"transport=transport-udp\n" + 
			"context=inbound\n" + 
			"disallow=all\n" + 
			"allow=ulaw\n" + 
			"direct_media=no\n" + 
			"\n" + 
			";=====================CONVERTE=========================\n" + 
			"[endpoint-basic-chipway](!)\n" + 
			"type=endpoint\n" + 
			"transport=transport-udp\n" + 
			"context=inbound\n" + 
			"disallow=all\n" + 
			"allow=ulaw\n" + 
			"direct_media=no\n" + 
			"\n" + 
			";=======================PBX===========================\n" + 
			"[endpoint-basic-pbx](!)\n" + 
			"type=endpoint\n" + 
			"disallow=all\n" + 
			"allow=ulaw\n" + 
			"context=outbound\n" + 
			"\n" + 
			";=====================TOKGATE==========================\n" + 
			"[endpoint-basic-tokgate](!)\n" + 
			"type=endpoint\n" + 
			"disallow=all\n" + 
			"allow=ulaw\n" + 
			"context=inbound\n" + 
			"\n" + 
			";=======================VOIP===========================\n" + 
			"[endpoint-basic-voip](!)\n" + 
			"type=endpoint\n" + 
			"transport=transport-udp\n" + 
			"context=inbound\n" + 
			"disallow=all\n" + 
			"allow=alaw\n" + 
			"allow=ulaw\n" + 
			"language=pt_BR\n" + 
			"t38_udptl=no\n" + 
			"t38_udptl_ec=none\n" + 
			"fax_detect=no\n" + 
			"t38_udptl_nat=no\n" + 
			"direct_media=no\n" + 
			"dtmf_mode=auto\n" + 
			"\n" + 
			"";
  }

	/**
	 * Writes three sections that all carry the cleaned user name: an endpoint, an auth and an aor,
	 * and the endpoint finds the other two through auth= and aors=. No ip or port is read, so
	 * those fields may be null here.
	 */
	public static String buildPbxRoute(final JAsteriskRoute route) {
		Map<String, String> valuesMap = new HashMap<String, String>();
		// Each run of whitespace becomes one underscore, so "trunk  one" becomes "trunk_one" and
		// can serve as a section name; a null user throws NullPointerException.
		valuesMap.put("user", route.getUser().replaceAll("\\s+","_"));
		// The password goes in as it is; a null value leaves the ${password} placeholder in the
		// output, since StrSubstitutor keeps variables it cannot resolve.
		valuesMap.put("password", route.getPassword());

		String templateString =
				";=================${user}===============================\n" +
				"[${user}](endpoint-basic-pbx)\n" +
				"auth=${user}\n" +
				"aors=${user}\n" +
				"\n" +
				"[${user}](auth-userpass)\n" +
				"username=${user}\n" +
				"password=${password}\n" +
				"\n" +
				"[${user}](aor-single-reg)\n\n";
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		return sub.replace(templateString);
	}

	/**
	 * Writes the same three sections as buildPbxRoute and differs only in the endpoint's parent
	 * template.
	 */
	public static String buildTokgateRoute(final JAsteriskRoute route) {
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("user", route.getUser().replaceAll("\\s+","_"));
		valuesMap.put("password", route.getPassword());

		String templateString =
				";=================${user}===============================\n" +
				"[${user}](endpoint-basic-tokgate)\n" +
				"auth=${user}\n" +
				"aors=${user}\n" +
				"\n" +
				"[${user}](auth-userpass)\n" +
				"username=${user}\n" +
				"password=${password}\n" +
				"\n" +
				"[${user}](aor-single-reg)\n\n";
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		return sub.replace(templateString);
	}

	/**
	 * Emits five linked sections for an outbound registration, named from the user with the
	 * suffixes _reg, _auth, _aor and _identify, and the bare user for the endpoint. With user
	 * "trunk one", ip "host" and port 5070, the registration gets
	 * server_uri=sip:trunk_one@host:5070, and the identify section matches traffic from host to
	 * the endpoint.
	 */
	public static String buildChipwayRoute(final JAsteriskRoute route) {
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("user", route.getUser().replaceAll("\\s+","_"));
		valuesMap.put("password", route.getPassword());
		valuesMap.put("ip", route.getIp());
		// The port is converted with toString, so a null port throws NullPointerException before
		// any text is built.
		valuesMap.put("port", route.getPort().toString());

		String templateString =
				";=================${user}===============================\n" +
				"[${user}_reg](basic-reg)\n" +
				"server_uri=sip:${user}@${ip}:${port}\n" +
				"client_uri=sip:${user}@${ip}:${port}\n" +
				"contact_user=${user}\n" +
				"outbound_auth=${user}_auth\n" +
				"\n" +
				"[${user}_auth](auth-userpass)\n" +
				"username=${user}\n" +
				"password=${password}\n" +
				"\n" +
				"[${user}](endpoint-basic-chipway)\n" +
				"outbound_auth=${user}_auth\n" +
				"aors=${user}_aor\n" +
				"from_domain=${ip}\n" +
				"\n" +
				"[${user}_aor](basic-aor)\n" +
				"contact=sip:${ip}:${port}\n" +
				"\n" +
				"[${user}_identify]\n" +
				"type=identify\n" +
				"endpoint=${user}\n" +
				"match=${ip}\n" +
				"\n";
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		return sub.replace(templateString);
	}

	/**
	 * Produces text identical to buildChipwayRoute for the same route, including the
	 * endpoint-basic-chipway parent.
	 */
	public static String buildConverteRoute(final JAsteriskRoute route) {
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("user", route.getUser().replaceAll("\\s+","_"));
		valuesMap.put("password", route.getPassword());
		valuesMap.put("ip", route.getIp());
		valuesMap.put("port", route.getPort().toString());

		String templateString =
				";=================${user}===============================\n" +
				"[${user}_reg](basic-reg)\n" +
				"server_uri=sip:${user}@${ip}:${port}\n" +
				"client_uri=sip:${user}@${ip}:${port}\n" +
				"contact_user=${user}\n" +
				"outbound_auth=${user}_auth\n" +
				"\n" +
				"[${user}_auth](auth-userpass)\n" +
				"username=${user}\n" +
				"password=${password}\n" +
				"\n" +
				"[${user}](endpoint-basic-chipway)\n" +
				"outbound_auth=${user}_auth\n" +
				"aors=${user}_aor\n" +
				"from_domain=${ip}\n" +
				"\n" +
				"[${user}_aor](basic-aor)\n" +
				"contact=sip:${ip}:${port}\n" +
				"\n" +
				"[${user}_identify]\n" +
				"type=identify\n" +
				"endpoint=${user}\n" +
				"match=${ip}\n" +
				"\n";
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		return sub.replace(templateString);
	}

	/**
	 * Uses only ip and port, and the sections are named pbx-in whatever the route; the endpoint
	 * points to the aor of the same name through aors=pbx-in.
	 */
	public static String buildIncoming(final JAsteriskRoute route) {
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("ip", route.getIp());
		valuesMap.put("port", route.getPort().toString());

		String templateString =
				"[pbx-in]\n" +
				"type=endpoint\n" +
				"context=inbound\n" +
				"disallow=all\n" +
				"allow=ulaw\n" +
				"aors=pbx-in\n" +
				"\n" +
				"[pbx-in]\n" +
				"type=aor\n" +
				"contact=sip:${ip}:${port}\n";

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		return sub.replace(templateString);
	}

	/**
	 * Works like buildChipwayRoute, but the registration has no contact_user, and the endpoint
	 * inherits endpoint-basic-voip and sets no from_domain.
	 */
	public static String buildVoipRoute(final JAsteriskRoute route) {
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("user", route.getUser().replaceAll("\\s+","_"));
		valuesMap.put("password", route.getPassword());
		valuesMap.put("ip", route.getIp());
		valuesMap.put("port", route.getPort().toString());

		String templateString =
				";=================${user}===============================\n" +
				"[${user}_reg](basic-reg)\n" +
				"server_uri=sip:${user}@${ip}:${port}\n" +
				"client_uri=sip:${user}@${ip}:${port}\n" +
				"outbound_auth=${user}_auth\n" +
				"\n" +
				"[${user}_auth](auth-userpass)\n" +
				"username=${user}\n" +
				"password=${password}\n" +
				"\n" +
				"[${user}](endpoint-basic-voip)\n" +
				"outbound_auth=${user}_auth\n" +
				"aors=${user}_aor\n" +
				"\n" +
				"[${user}_aor](basic-aor)\n" +
				"contact=sip:${ip}:${port}\n" +
				"\n" +
				"[${user}_identify]\n" +
				"type=identify\n" +
				"endpoint=${user}\n" +
				"match=${ip}\n" +
				"\n";

		// Every placeholder in the template has an entry in valuesMap, so with non-null fields no
		// ${...} is left in the output.
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		return sub.replace(templateString);
	}
}
