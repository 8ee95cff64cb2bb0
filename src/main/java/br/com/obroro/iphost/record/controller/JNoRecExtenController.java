/*
 * Manages extensions kept out of recording under /api/v1/exten through INoRecExtenService: it
 * lists them all, adds a list and deletes a list. Add and delete walk the whole list, act on each
 * item that passes its check and gather a message for each one that fails. If any message was
 * gathered, the helper throws once with all of them. The caller then answers 500, even though the
 * passing items were already saved or deleted.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.dto.JNoRecExtenDto;
import br.com.obroro.iphost.record.entity.JNoRecordingExtension;
import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.INoRecExtenService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
@RequestMapping("/api/v1/exten") // mapeamento da rota raiz
public class JNoRecExtenController {
 
	private final Logger LOGGER = LoggerFactory.getLogger(JNoRecExtenController.class);
	
	@Autowired
	private INoRecExtenService repoNoRecExten;
	
	
	@PostMapping(value = "/add")
	public ResponseEntity<JResponse<List<JNoRecordingExtension>>> saveExtensions(
			@Valid @RequestBody List<JNoRecExtenDto> extendtoList, BindingResult result) {
		JResponse<List<JNoRecordingExtension>> response = new JResponse<>();
		// Validation failures also answer 500, with each default message in errors.
		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		try {
			response.setData(saveExtensions(extendtoList));
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			// getMessage here carries the gathered list of per-item messages from the private
			// helper.
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	@GetMapping(value = "/all")
	public ResponseEntity<JResponse<Iterable<JNoRecordingExtension>>> getExtensions() {
		JResponse<Iterable<JNoRecordingExtension>> response = new JResponse<>();
		LOGGER.info("Getting all extensions no recording");
		response.setData(repoNoRecExten.findAll());
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}
	
	@PostMapping(value = "/delete")
	public ResponseEntity<JResponse<List<JNoRecordingExtension>>> deleteExtensions(
			@Valid @RequestBody List<JNoRecExtenDto> extenIds, BindingResult result) {
		JResponse<List<JNoRecordingExtension>> response = new JResponse<>();
		if (result.hasErrors()) {
			result.getAllErrors().forEach(error -> {
				LOGGER.error(error.getDefaultMessage(), error);
				response.getErrors().add(error.getDefaultMessage());
			});
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}

		try {
			response.setData(deleteExtensions(extenIds));
		} catch (Exception ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			response.getErrors().add(ex.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
		}
		return ResponseEntity.status(HttpStatus.OK).body(response);
	}

	private List<JNoRecordingExtension> saveExtensions(List<JNoRecExtenDto> dtoList) throws Exception {
		LOGGER.info("Saving extensions no recording");
		List<JNoRecordingExtension> saveList = new ArrayList<>();
		List<String> error = new ArrayList<>();
		dtoList.forEach(item -> {
			Optional<JNoRecordingExtension> noRec = repoNoRecExten.findByExtension(item.getExtension());
			// An extension that is already stored is not updated; the item gets a message and is
			// skipped while the rest continue.
			if (!noRec.isPresent()) {
				JNoRecordingExtension aux = new JNoRecordingExtension();
				aux.setExtension(item.getExtension());
				aux.setParticipant(item.getParticipant());
				saveList.add(repoNoRecExten.save(aux));
			} else {
				error.add("Extension " + item.getExtension() + " already exists!");
			}
		});
		if (error.size() > 0) {
			// List.toString joins the messages, so clashes on 101 and 102 give "[Extension 101
			// already exists!, Extension 102 already exists!]".
			throw new Exception(error.toString());
		}
		return saveList;
	}
	
	private List<JNoRecordingExtension> deleteExtensions(List<JNoRecExtenDto> dtoList) throws Exception {
		LOGGER.info("Remove extensions no recording");
		List<JNoRecordingExtension> saveList = new ArrayList<>();
		List<String> error = new ArrayList<>();
		dtoList.forEach(item -> {
			// The lookup before the delete lets the response return each removed entity as it was
			// read just before deletion.
			Optional<JNoRecordingExtension> noRec = repoNoRecExten.findById(item.getId());
			if (noRec.isPresent()) {
				repoNoRecExten.deleteById(item.getId());
				saveList.add(noRec.get());
			} else {
				// A missing id is only reported, and the ids found before and after it are still
				// deleted.
				error.add("Can't remove extension by id:"+item.getId());
			}
		});
		if (error.size() > 0) {
			throw new Exception(error.toString());
		}
		// The returned list holds the removed entities in input order.
		return saveList;
	}
	
}
