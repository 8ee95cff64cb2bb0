/*
 * Exposes POST /api/v1/routes/generate, which calls generateRoutes on IAsteriskRouteService and
 * reports the outcome in a JResponse.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.IAsteriskRouteService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController // Definimos que é um controller rest
@RequestMapping("/api/v1/routes") // mapeamento da rota raiz
public class JGenerateRoutesController {
	
	private final Logger LOGGER = LoggerFactory.getLogger(JGenerateRoutesController.class);
	
	@Autowired
	private IAsteriskRouteService asteriskRouteService;
	
	@PostMapping(value = "/generate")
	public ResponseEntity<JResponse<String>> generateRoute() {
		JResponse<String> response = new JResponse<>();
		try {
			// On success the response carries no data and no errors, only status 200.
			asteriskRouteService.generateRoutes();
		} catch (IOException ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add("Error generating file");
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	
}
