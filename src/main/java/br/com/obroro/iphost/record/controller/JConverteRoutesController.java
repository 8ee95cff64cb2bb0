/*
 * Serves the CRUD endpoints for routes of type CONVERTE_ROUTE under /api/v1/routes/converte, hands
 * storage to the injected IAsteriskRouteService and wraps each result in a JResponse. Reads and
 * deletes check the stored type, so routes of other types are neither shown nor removed here. A
 * save turns each DTO into a JAsteriskRoute whose type is forced to CONVERTE_ROUTE. The whole POST
 * runs in one transaction, which is marked for rollback when any user clashes.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.dto.JConverteRouteDto;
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

@RestController // Definimos que é um controller rest
@RequestMapping("/api/v1/routes") // mapeamento da rota raiz
public class JConverteRoutesController {
	
	private final Logger LOGGER = LoggerFactory.getLogger(JConverteRoutesController.class);
	
	@Autowired
	private IAsteriskRouteService asteriskRouteService;
	
	@GetMapping(value = "/converte")
	public ResponseEntity<JResponse<Iterable<JAsteriskRoute>>> listConverteRoutes() {
		JResponse<Iterable<JAsteriskRoute>> response = new JResponse<>();
		LOGGER.info("Getting all converte routes");
		// The CONVERTE_ROUTE type value is passed to the service, and an empty result still
		// answers 200.
		response.setData(asteriskRouteService.findAll(EType.CONVERTE_ROUTE.value));
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	/**
	 * Only a route of type CONVERTE_ROUTE comes back. A missing id still answers 200 with data left
	 * unset.
	 */
	@GetMapping(value = "/converte/{id}")
	public ResponseEntity<JResponse<JAsteriskRoute>> getConverteRouteById(@PathVariable Integer id) {
		JResponse<JAsteriskRoute> response = new JResponse<>();
		LOGGER.info("Getting converte route by id: "+id);
		asteriskRouteService.findById(id).filter(found -> EType.CONVERTE_ROUTE.value.equals(found.getType())).ifPresent(found -> {
			response.setData(found);
		});
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	/**
	 * Validation errors return 400 with each default message in errors, and nothing is saved.
	 */
	@Transactional
	@PostMapping(value = "/converte")
	public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveConverteRoute(@Valid @RequestBody List<JConverteRouteDto> dtoList,
			BindingResult result) {
		JResponse<List<JAsteriskRoute>> response = new JResponse<>();
		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);
		}
		
		try {
			// Any exception from the service or from the duplicate check lands in the catch below,
			// which answers 500 rather than the 400 used for validation errors.
			response.setData(saveConverteRoutes(dtoList));
		} catch (Exception ex) {
			// Nothing of a refused list stays saved.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	@DeleteMapping(value = "/converte", params = {"id"})
	public ResponseEntity<JResponse<String>> deleteConverteRoute(@RequestParam(required = true) int id) {
		JResponse<String> response = new JResponse<>();
		try {
			LOGGER.info("Deleting converte route by id: "+id);
			// An id that exists with another type, such as an incoming route, is reported as not
			// found, so deleteById only runs on a CONVERTE_ROUTE.
			asteriskRouteService.findById(id).filter(found -> EType.CONVERTE_ROUTE.value.equals(found.getType()))
					.orElseThrow(() -> new Exception("Route id " + id + " not found!"));
			asteriskRouteService.deleteById(id);
			response.setData("Delete successful!");
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getMessage());
			// A missing route and a failing delete both answer 500 with the exception message.
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	/**
	 * Saves each DTO in list order and returns the saved entities; an empty list saves nothing and
	 * returns an empty list. After a clash the caller rolls back the routes saved before it.
	 */
	private List<JAsteriskRoute> saveConverteRoutes(List<JConverteRouteDto> dtoList) throws Exception {
		LOGGER.info("Saving converte route");
		List<JAsteriskRoute> saveList = new ArrayList<>();
		List<String> error = new ArrayList<>();
		dtoList.forEach(item -> {
			// No type filter is applied to this lookup here, so whatever route findByUser returns
			// for the user counts as taken.
			Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findByUser(item.getUser());
			// A match with the DTO's own id is an update, not a clash: with route 5 stored for
			// user "a", a DTO with id 5 and user "a" passes, while one with no id or with id 6 is
			// refused. The return only skips this item, and later items are still saved.
			if (asteriskRoute.isPresent() && !asteriskRoute.get().getId().equals(item.getId())) {
				error.add("Route " + item.getUser() + " already exists!");
				return;
			}
			JAsteriskRoute aux = new JAsteriskRoute();
			aux.setIp(item.getIp());
			aux.setPort(item.getPort());
			aux.setUser(item.getUser());
			aux.setPassword(item.getPassword());
			// The type is set here and not taken from the DTO, so every route saved through this
			// endpoint is a CONVERTE_ROUTE.
			aux.setType(EType.CONVERTE_ROUTE.value);
			aux.setGroup(item.getGroup());
			aux.setId(item.getId());
			saveList.add(asteriskRouteService.save(aux));
		});
		// This is thrown only after the loop, and its single message does not name the users that
		// clashed.
		if (error.size() > 0) {
			throw new Exception("Can't create route with same user");
		}
		return saveList;
	}
	
}
