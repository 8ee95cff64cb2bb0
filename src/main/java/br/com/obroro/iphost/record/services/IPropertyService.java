/*
 * Contract for JProperty settings looked up by string id or EProperty name, plus derived checks:
 * whether Asterisk is enabled and which JUser roles, and so which users, are banned.
 */
package br.com.obroro.iphost.record.services;

import br.com.obroro.iphost.record.entity.JProperty;
import br.com.obroro.iphost.record.enums.EProperty;

import com.obroro.apphostauthclient.JUser;

import java.util.List;
import java.util.Optional;

public interface IPropertyService {

	Optional<JProperty> findById(String id);

	JProperty save(JProperty property);
	
	boolean isAsteriskEnabled();

	JProperty findByName(EProperty name);
	
	List<JUser.Role> getBannedRoles();

	boolean isBannedUser(JUser user);
}
