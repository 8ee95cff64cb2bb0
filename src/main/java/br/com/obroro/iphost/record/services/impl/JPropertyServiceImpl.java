/*
 * Reads named settings from IPropertyRepository using the EProperty constant's name as the id, and
 * falls back to JProperty.withDefaultValue when that id is absent. isAsteriskEnabled and
 * getBannedRoles build on that lookup, and isBannedUser builds on getBannedRoles.
 */
package br.com.obroro.iphost.record.services.impl;

import br.com.obroro.iphost.record.entity.JProperty;
import br.com.obroro.iphost.record.enums.EProperty;
import br.com.obroro.iphost.record.repository.IPropertyRepository;
import br.com.obroro.iphost.record.services.IPropertyService;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.obroro.apphostauthclient.JUser;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JPropertyServiceImpl implements IPropertyService {

	@Autowired
	private IPropertyRepository propertyRepository;

	@Override
	public Optional<JProperty> findById(String name) {
		return propertyRepository.findById(name);
	}
	
	@Override
	public JProperty save(JProperty property) {
		return propertyRepository.save(property);
	}
	
	@Override
	public boolean isAsteriskEnabled() {
		// Only a stored or default value of "true", ignoring case, gives true; anything else gives
		// false. The default JProperty is built even when the property exists.
		return Boolean.valueOf(findById(EProperty.ASTERISK_ENABLED.name()).stream().findAny().orElse(JProperty.withDefaultValue(EProperty.ASTERISK_ENABLED)).getValue());
	}

	@Override
	public JProperty findByName(EProperty name) {
		return findById(name.name()).orElse(JProperty.withDefaultValue(name));
	}
	
	@Override
	public List<JUser.Role> getBannedRoles() {
		Type type = new TypeToken<List<JUser.Role>>(){}.getType();
		// The stored value is read as a JSON array of role names. ROLE_ROOT is then added, so root
		// always counts as banned whatever is stored.
		List<JUser.Role> roles = new Gson().fromJson(findByName(EProperty.BANNED_ROLES).getValue(), type);
		roles.add(JUser.Role.ROLE_ROOT);
		return roles;
	}

	@Override
	public boolean isBannedUser(JUser user) {
		// True only when every role the user holds is banned, so a user with one allowed role
		// passes, and an empty role collection counts as banned.
		return getBannedRoles().containsAll(user.getUserRole());
	}

}
