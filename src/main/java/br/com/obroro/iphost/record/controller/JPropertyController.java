/*
 * Reads and writes the BANNED_ROLES property under /api/v1/properties. GET returns the role list
 * from IPropertyService inside a JResponse, and PUT turns the given roles into a JSON string with
 * Gson and stores it as a JProperty keyed by EProperty.BANNED_ROLES. The class is a plain
 * @Controller, so the GET handler needs @ResponseBody to write its result as the body.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.entity.JProperty;
import br.com.obroro.iphost.record.enums.EProperty;
import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.IPropertyService;

import com.google.gson.Gson;
import com.obroro.apphostauthclient.JUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/v1/properties")
public class JPropertyController {

	@Autowired
	private IPropertyService service;

	@GetMapping("/BANNED_ROLES")
	@ResponseBody
	public JResponse<List<JUser.Role>> getBannedRoles() {
		JResponse<List<JUser.Role>> res = new JResponse<>();
		List<JUser.Role> list = service.getBannedRoles();
		res.setData(list);
		return res;
	}

	@PutMapping("/BANNED_ROLES")
	public ResponseEntity<?> saveBannedRoles(@RequestBody List<JUser.Role> roles) {
		// An empty list is stored as an empty JSON array; the handler always answers 200 with no
		// body when save returns.
		service.save(JProperty.of(EProperty.BANNED_ROLES, new Gson().toJson(roles)));
		return new ResponseEntity<>(HttpStatus.OK);
	}

}
