/*
 * Serves REST endpoints under /api/v1/routes/voip for route records of the VOIP_ROUTE type,
 * sharing the base path and the IAsteriskRouteService with the tokgate controller and told apart
 * only by the type value. Handlers answer with a JResponse holding either data or error messages.
 * Fetch and delete ignore records whose type differs, and the batch save copies ip, port, user,
 * password and id from each item, refusing a user already held by a route with another id and
 * rolling the whole batch back when that happens.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.dto.JVoipRouteDto;
import br.com.obroro.iphost.record.entity.JAsteriskRoute;
import br.com.obroro.iphost.record.enums.EType;
import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.IAsteriskRouteService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/routes")
public class JVoipRoutesController {

	private final Logger LOGGER = LoggerFactory.getLogger(JVoipRoutesController.class);
	
	@Autowired
	private IAsteriskRouteService asteriskRouteService;
	
	@GetMapping("/voip")
	public ResponseEntity<JResponse<Iterable<JAsteriskRoute>>> listVoipRoutes(){
		JResponse<Iterable<JAsteriskRoute>> response = new JResponse<Iterable<JAsteriskRoute>>();
		LOGGER.info("Getting all voip routes");
		// Only records matching VOIP_ROUTE.value are asked for, and an empty result is still a
		// 200.
		response.setData(asteriskRouteService.findAll(EType.VOIP_ROUTE.value));
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	/**
	 * A missing id, or one of another type, gives 200 with no data instead of a not-found status.
	 */
	@GetMapping("/voip/{id}")
	public ResponseEntity<JResponse<JAsteriskRoute>> getVoipRouteById(@PathVariable Integer id){
		JResponse<JAsteriskRoute> response = new JResponse<JAsteriskRoute>();
		LOGGER.info("Getting voip route by id: " + id);
		asteriskRouteService.findById(id)
				.filter(found -> EType.VOIP_ROUTE.value.equals(found.getType())).ifPresent(found -> response.setData(found)); 
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	
	@Transactional
	@PostMapping("/voip")
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveVoipRoute(
			@Valid @RequestBody List<JVoipRouteDto> dtoList, BindingResult result){
		JResponse<List<JAsteriskRoute>> response = new JResponse<List<JAsteriskRoute>>();
		// Validation failures return 400 with every default message, before the service is
		// touched.
		if(result.hasErrors()){
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);
		}
		try {
			// An exception from the helper becomes a 500 whose error entry is the localized
			// message.
			response.setData(saveVoipRoutes(dtoList));
		}catch (Exception ex) {
			// Nothing of a refused list stays saved.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	/**
	 * The mapping requires an id query parameter; without it this handler is not selected at all.
	 */
	@DeleteMapping(value = "/voip", params = "id")
	public ResponseEntity<JResponse<String>> deleteVoipRoute(@RequestParam(required = true) int id){
		JResponse<String> response = new JResponse<String>();
		try {
			LOGGER.info("Deleting voip route by id: " + id);
			// Checking the type first keeps a tokgate route from being deleted through this
			// endpoint: its id is answered with "not found".
			asteriskRouteService.findById(id).filter(found -> EType.VOIP_ROUTE.value.equals(found.getType()))
					.orElseThrow(() -> new Exception("Route id " + id + " not found!"));
			asteriskRouteService.deleteById(id);
			response.setData("Delete successful!");
		}catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	/**
	 * Each item is saved inside the loop as soon as it passes, so a clash on a later item leaves
	 * earlier saves pending until the caller marks the transaction for rollback. The user lookup
	 * passes no type, so a same-user record of any type stored under another id counts as a clash.
	 */
	private List<JAsteriskRoute> saveVoipRoutes(List<JVoipRouteDto> dtoList) throws Exception{
		LOGGER.info("Saving voip route");
		List<JAsteriskRoute> saveList = new ArrayList();
		List<String> error = new ArrayList();
		dtoList.forEach(item -> {
			Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findByUser(item.getUser());
			// Same id means an update of the existing record: stored id 3 and item id 3 passes,
			// while item id 4 or null is refused.
			if(asteriskRoute.isPresent() && !asteriskRoute.get().getId().equals(item.getId())) {
				error.add("Route " + item.getUser() + " already exists!");
			}else {
				JAsteriskRoute aux = new JAsteriskRoute();
				aux.setIp(item.getIp());
				aux.setPort(item.getPort());
				aux.setUser(item.getUser());
				aux.setPassword(item.getPassword());
				aux.setType(EType.VOIP_ROUTE.value);
				aux.setId(item.getId());
				saveList.add(asteriskRouteService.save(aux));
			}
		});
		// All items are checked before failing, yet only one generic message is thrown, and the
		// per-user texts gathered in error go nowhere.
		if(error.size() > 0) {
			throw new Exception("Can't create route with same user");
		}
		return saveList;
	}
	
}
