/*
 * Handles groups under /api/v1/routes/group through IGroupService: listing by type, reading and
 * deleting by id, and saving a list of JGroupDto. Before a DTO is turned into a JGroup and saved,
 * the save looks for another stored group with the same name and type. No transaction or rollback
 * is declared in this class. Validation failures answer 500.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.criteria.AGroupCriteria;
import br.com.obroro.iphost.record.dto.JGroupDto;
import br.com.obroro.iphost.record.entity.JGroup;
import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.IGroupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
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
public class JGroupController {
	
	private final Logger LOGGER = LoggerFactory.getLogger(JGroupController.class);
	
	@Autowired
	private IGroupService groupService;
	
	@GetMapping(value = "/group")
	public ResponseEntity<JResponse<Iterable<JGroup>>> listGroups(String type) {
		JResponse<Iterable<JGroup>> response = new JResponse<>();
		LOGGER.info("Getting all group");
		response.setData(groupService.findAllByType(type));
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	@GetMapping(value = "/group/{id}")
	public ResponseEntity<JResponse<JGroup>> getGroupById(@PathVariable Integer id) {
		JResponse<JGroup> response = new JResponse<>();
		LOGGER.info("Getting group by id: "+id);
		// A missing id leaves data unset and still answers 200.
		groupService.findById(id).ifPresent(found -> {
			response.setData(found);
		});
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	@PostMapping(value = "/group")
	public ResponseEntity<JResponse<List<JGroup>>> saveGroup(@Valid @RequestBody List<JGroupDto> dtoList,
			BindingResult result) {
		JResponse<List<JGroup>> response = new JResponse<>();
		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		
		try {
			response.setData(saveGroups(dtoList));
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getLocalizedMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	@DeleteMapping(value = "/group", params = {"id"})
	public ResponseEntity<JResponse<String>> deleteGroup(@RequestParam(required = true) int id) {
		JResponse<String> response = new JResponse<>();
		try {
			LOGGER.info("Deleting group by id: "+id);
			// No existence check runs first, and whatever deleteById throws becomes a 500 with its
			// message.
			groupService.deleteById(id);
			response.setData("Delete successful!");
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	private List<JGroup> saveGroups(List<JGroupDto> dtoList) throws Exception {
		LOGGER.info("Saving group");
		List<JGroup> saveList = new ArrayList<>();
		List<String> error = new ArrayList<>();
		dtoList.forEach(item -> {
			// The keys are the AGroupCriteria constants. A fresh map per item holds both name and
			// type, so both must match for a clash.
			Map<Integer, Object> criteria = new HashMap<>();
			criteria.put(AGroupCriteria.NAME_EQ, item.getName());
			criteria.put(AGroupCriteria.TYPE_EQ, item.getType());
			Optional<JGroup> asteriskRoute = groupService.findByCriteria(criteria);
			// A match with the DTO's own id counts as an update. With group 3 stored as "Sales", a
			// DTO with id 3 passes, while one with no id or another id and the same name and type
			// is refused. The same name under another type does not match at all.
			if (asteriskRoute.isPresent() && !asteriskRoute.get().getId().equals(item.getId())) {
				error.add("Group " + item.getName() + " already exists!");
				// Only this item is skipped, the other items still reach save, and the response
				// still becomes a 500 below.
				return;
			}
			JGroup aux = new JGroup();
			aux.setName(item.getName());
			aux.setType(item.getType());
			aux.setId(item.getId());
			saveList.add(groupService.save(aux));
		});
		if (error.size() > 0) {
			throw new Exception("Can't create group with same name");
		}
		return saveList;
	}
	
}
