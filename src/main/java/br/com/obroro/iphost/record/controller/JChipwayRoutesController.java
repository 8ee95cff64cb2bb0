/*
 * Provides create, read and delete endpoints for Asterisk routes of the chipway type, all stored
 * through the route service. Every read and delete is filtered by the chipway type value, so
 * routes of other types are neither returned nor deleted here. Saving takes a whole list in one
 * transaction: each item is checked for a clash on user name, then built into a fresh entity and
 * saved, and a single clash rolls back the whole transaction. Reads answer 200 even when nothing
 * matches, while write failures answer 500 with messages in the response's error list.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.dto.JChipwayRouteDto;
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
public class JChipwayRoutesController {

  private final Logger LOGGER = LoggerFactory.getLogger(JChipwayRoutesController.class);

  @Autowired private IAsteriskRouteService asteriskRouteService;

  @GetMapping("/chipway")
  public ResponseEntity<JResponse<Iterable<JAsteriskRoute>>> listChipwayRoutes() {
    JResponse<Iterable<JAsteriskRoute>> response = new JResponse<>();
    LOGGER.info("Getting all chipway routes");
    // The type value is passed to the service, so the list leaves out routes of other types.
    response.setData(asteriskRouteService.findAll(EType.CHIPWAY_ROUTE.value));
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @GetMapping("/chipway/{id}")
  public ResponseEntity<JResponse<JAsteriskRoute>> getChipwayRouteById(@PathVariable Integer id) {
    JResponse<JAsteriskRoute> response = new JResponse<>();
    LOGGER.info("Getting chipway route by id: " + id);
    // A route that exists but has another type is treated like a missing one: the answer is 200
    // with no data.
    asteriskRouteService.findById(id).filter(found -> EType.CHIPWAY_ROUTE.value.equals(found.getType())).ifPresent(found -> response.setData(found));
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  /**
   * The transaction wraps this controller method, so every save made by the private helper joins
   * it and can be undone together by setRollbackOnly.
   */
  @Transactional
  @PostMapping("/chipway")
  public ResponseEntity<JResponse<List<JAsteriskRoute>>> saveChipwayRoute(
      @Valid @RequestBody List<JChipwayRouteDto> dtoList, BindingResult result) {
    JResponse<List<JAsteriskRoute>> response = new JResponse<>();
    if (result.hasErrors()) {
      result
          .getAllErrors()
          .forEach(
              error -> {
                LOGGER.error(error.getDefaultMessage(), error);
                response.getErrors().add(error.getDefaultMessage());
              });
      // Validation errors answer 400 here, while failures from saving answer 500.
      return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);
    }
    try {
      response.setData(saveChipwayRoutes(dtoList));
    } catch (Exception ex) {
      // Nothing of a refused list stays saved.
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getLocalizedMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @DeleteMapping(value = "/chipway", params = "id")
  public ResponseEntity<JResponse<String>> deleteChipwayRoute(
      @RequestParam(required = true) int id) {
    JResponse<String> response = new JResponse<>();
    try {
      LOGGER.info("Deleting chipway route by id: " + id);
      // The type filter makes a delete of a non-chipway route fail as "not found" instead of
      // removing it.
      asteriskRouteService.findById(id).filter(found -> EType.CHIPWAY_ROUTE.value.equals(found.getType()))
          .orElseThrow(() -> new Exception("Route id " + id + " not found!"));
      // deleteById removes the stored route. The bind endpoint's delete, by contrast, only clears
      // parent references.
      asteriskRouteService.deleteById(id);
      response.setData("Delete successful!");
    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  /**
   * Items are saved one by one, and a clash does not stop the loop. If any item clashed, the
   * caller's transaction is rolled back, so the items saved before stay unsaved. The caller then
   * gets only the generic exception, without the per-user messages.
   */
  private List<JAsteriskRoute> saveChipwayRoutes(List<JChipwayRouteDto> dtoList) throws Exception {
    LOGGER.info("Saving chipway route");
    List<JAsteriskRoute> saveList = new ArrayList<>();
    List<String> error = new ArrayList<>();

    dtoList.forEach(
        item -> {
          // A stored route with the same user name counts as a clash unless it has the same id, so
          // a route can be re-saved under its own user name. Example: stored route id 3 with user
          // "a"; item id 3 with user "a" saves, while item id 4 or a null id with user "a"
          // clashes.
          Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findByUser(item.getUser());
          if (asteriskRoute.isPresent() && !asteriskRoute.get().getId().equals(item.getId())) {
            error.add("Route " + item.getUser() + " already exists!");
          } else {
            // A new entity is built instead of loading the stored one, so any field not copied
            // below stays at the new object's default in the entity passed to save.
            JAsteriskRoute aux = new JAsteriskRoute();
            aux.setIp(item.getIp());
            aux.setPort(item.getPort());
            aux.setUser(item.getUser());
            aux.setPassword(item.getPassword());
            // The type is forced to the chipway value whatever the request holds, so this endpoint
            // can only produce chipway routes.
            aux.setType(EType.CHIPWAY_ROUTE.value);
            aux.setGroup(item.getGroup());
            // The request's id is copied, so the entity handed to save carries the same id the
            // clash check above compared against.
            aux.setId(item.getId());
            saveList.add(asteriskRouteService.save(aux));
          }
        });

    // Any single clash turns the whole request into a 500, and nothing of it is kept.
    if (error.size() > 0) throw new Exception("Can't create route with same user");

    return saveList;
  }
}
