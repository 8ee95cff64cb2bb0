/*
 * Manages which parent an existing Asterisk route hangs under: either a group or another route.
 * Binding and unbinding never create or delete routes. They load a route by id, change its two
 * parent references and save it back through the route service. Reads always answer 200 with the
 * data wrapped in JResponse. Writes report validation and service failures as 500, with the
 * messages in the response's error list.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.dto.JBindDto;
import br.com.obroro.iphost.record.entity.JAsteriskRoute;
import br.com.obroro.iphost.record.entity.JGroup;
import br.com.obroro.iphost.record.enums.EType;
import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.IAsteriskRouteService;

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

@RestController
@RequestMapping("/api/v1/bind")
public class JBindController {

  private final Logger LOGGER = LoggerFactory.getLogger(JBindController.class);

  @Autowired private IAsteriskRouteService asteriskRouteService;

  @GetMapping
  public ResponseEntity<JResponse<Iterable<JAsteriskRoute>>> listBind() {
    JResponse<Iterable<JAsteriskRoute>> response = new JResponse<>();
    LOGGER.info("Getting all bind");
    response.setData(asteriskRouteService.findAllBinded());
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @GetMapping("/{id}")
  public ResponseEntity<JResponse<JAsteriskRoute>> getBindById(@PathVariable Integer id) {
    JResponse<JAsteriskRoute> response = new JResponse<>();
    LOGGER.info("Getting bind route by id: " + id);
    // An unknown id still answers 200, just with no data set in the response.
    asteriskRouteService.findById(id).ifPresent(found -> response.setData(found));
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @PostMapping
  public ResponseEntity<JResponse<JAsteriskRoute>> saveBind(
      @Valid @RequestBody JBindDto dto, BindingResult result) {
    JResponse<JAsteriskRoute> response = new JResponse<>();
    // Validation failures answer 500 rather than 400, and each default message is copied into the
    // error list.
    if (result.hasErrors()) {
      result
          .getAllErrors()
          .forEach(
              error -> {
                LOGGER.error(error.getDefaultMessage(), error);
                response.getErrors().add(error.getDefaultMessage());
              });
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }
    try {
      // Delegates to the private overload below, which throws when the route id does not exist;
      // that exception becomes a 500 here.
      response.setData(saveBind(dto));
    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getLocalizedMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  /**
   * Unbinding clears both parents and saves the route, so the route itself stays stored and can be
   * bound again later.
   */
  @DeleteMapping(params = "id")
  public ResponseEntity<JResponse<String>> deleteBind(
      @RequestParam(required = true) int id) {
    JResponse<String> response = new JResponse<>();
    try {
      LOGGER.info("Deleting bind by id: " + id);
      Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findById(id);
      // A missing route is signalled by throwing, so it reaches the same catch and 500 response as
      // a failed save.
      if (!asteriskRoute.isPresent())
        throw new Exception("Route id " + id + " not found!");
      else {
        JAsteriskRoute aux = asteriskRoute.get();
        aux.setAsteriskRouteParent(null);
        aux.setGroupParent(null);
        asteriskRouteService.save(aux);
      }
      response.setData("Delete successful!");
    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
    }
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  /**
   * After a bind, exactly one parent is set and the other is cleared, so a route never points at
   * both a group and a route. Example: a dto whose type equals the chipway route value and whose
   * parent is 5 leaves groupParent as group 5 and asteriskRouteParent as null.
   */
  private JAsteriskRoute saveBind(JBindDto dto) throws Exception {
    LOGGER.info("Saving bind");
    Optional<JAsteriskRoute> asteriskRoute = asteriskRouteService.findById(dto.getId());
    if (asteriskRoute.isPresent()) {
      JAsteriskRoute aux = asteriskRoute.get();
      // dto.getType() is dereferenced first, so a null type throws a NullPointerException, which
      // the caller reports as a 500.
      if (dto.getType().equals(EType.CHIPWAY_ROUTE.value)) {
        aux.setAsteriskRouteParent(null);
        // The parent is referenced only through a new object built from its id. This method does
        // not check that a group with that id exists.
        aux.setGroupParent(new JGroup(dto.getParent()));
      } else {
        aux.setGroupParent(null);
        // Any type other than the chipway route value, including an unknown one, falls into this
        // branch and binds the route to a parent route.
        aux.setAsteriskRouteParent(new JAsteriskRoute(dto.getParent()));
      }
      return asteriskRouteService.save(aux);
    }
    throw new Exception("Route id " + dto.getId() + " not found!");
  }
}
