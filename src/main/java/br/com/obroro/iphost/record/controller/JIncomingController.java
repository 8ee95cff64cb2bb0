/*
 * Reads and saves the route of type INCOMING under /api/v1/incoming, with storage handled by
 * IAsteriskRouteService. A save builds a JAsteriskRoute from the DTO's id, ip and port and hands
 * the port to JFirewallUtil.freeTCPPort. It then takes the id of any stored incoming route, so
 * that stored record is the one saved.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.dto.JIncomingDto;
import br.com.obroro.iphost.record.entity.JAsteriskRoute;
import br.com.obroro.iphost.record.enums.EType;
import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.IAsteriskRouteService;

import com.obroro.apphost.commons.util.JFirewallUtil;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController // Definimos que é um controller rest
@RequestMapping("/api/v1/incoming") // mapeamento da rota raiz
public class JIncomingController {
	
	private final Logger LOGGER = LoggerFactory.getLogger(JIncomingController.class);
	
	@Autowired
	private IAsteriskRouteService asteriskRouteService;
	
	@GetMapping
	public ResponseEntity<JResponse<JAsteriskRoute>> getIncoming() {
		JResponse<JAsteriskRoute> response = new JResponse<>();
		LOGGER.info("Getting incoming");
		// findOne looks up by the INCOMING type value. With none stored, data stays unset and the
		// answer is still 200.
		asteriskRouteService.findOne(EType.INCOMING.value).ifPresent(asteriskRoute -> {
			response.setData(asteriskRoute);
		});
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	@PostMapping
	public ResponseEntity<JResponse<JAsteriskRoute>> saveIncoming(@Valid @RequestBody JIncomingDto dto,
			BindingResult result) {
		JResponse<JAsteriskRoute> response = new JResponse<>();
		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			// Validation errors answer 500 here, with each default message in errors.
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		
		try {
			response.setData(saveIncoming(dto));
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	private JAsteriskRoute saveIncoming(JIncomingDto dto) {
		LOGGER.info("Saving incoming");
		JAsteriskRoute incoming = new JAsteriskRoute();
		incoming.setId(dto.getId());
		incoming.setIp(dto.getIp());
		incoming.setPort(dto.getPort());
		incoming.setType(EType.INCOMING.value);
		// This runs before the lookup and the save, so it has already been called for the port
		// even if the save then fails.
		JFirewallUtil.freeTCPPort(dto.getPort());
		// The stored incoming route's id replaces the DTO's id, so sending another id or none
		// still targets the existing route. The DTO's id is kept only when none is stored.
		asteriskRouteService.findOne(EType.INCOMING.value).ifPresent(asteriskRoute-> {
			incoming.setId(asteriskRoute.getId());
		});
		return asteriskRouteService.save(incoming);
		
	}
	
}
