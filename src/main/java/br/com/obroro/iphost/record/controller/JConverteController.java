/*
 * Configures and reads back Converte devices and lists those known to the Onceta component. It
 * mirrors the chipway controller's flow on a separate converte service. Each config endpoint opens
 * a session with start on the target IP, performs a single apply or read, and closes it with stop
 * in a finally block. A validation failure answers 500 before any connection is opened.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.converte.JCommomAPI;
import br.com.obroro.iphost.record.converte.JConverteIpDatabase;
import br.com.obroro.iphost.record.dto.JConverteDto;
import br.com.obroro.iphost.record.onceta.JOnceta;
import br.com.obroro.iphost.record.onceta.JPackageToiqui;
import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.IConverteService;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/converte")
public class JConverteController {

  private final Logger LOGGER = LoggerFactory.getLogger(JConverteController.class);
  @Autowired JOnceta onceta;
  @Autowired IConverteService converteService;

  @PostMapping("/config")
  public ResponseEntity<JResponse<String>> configConverte(
      @Valid @RequestBody JConverteDto converteDto, BindingResult result) {
    JResponse<String> response = new JResponse<>();
    // A validation failure returns before start is called, so stop is never called for a request
    // rejected at this point.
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

    LOGGER.info("Configuring Converte...");

    try {
      // If start throws, applySettings is skipped, but the finally block still calls stop.
      converteService.start(converteDto.getIp());
      // The database and reboot flag come straight from the validated request. Any exception here
      // becomes a 500 with its localized message.
      converteService.applySettings(converteDto.getDatabase(), converteDto.getReboot());
      response.setData(JCommomAPI.API_TRANSACTION_SUCCESS_MESSAGE);
    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getLocalizedMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);

    } finally {
      // Runs after a success and also after the catch's 500 return has been prepared, so the
      // service is stopped on both paths.
      converteService.stop();
    }

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @GetMapping("/list")
  public ResponseEntity<JResponse<Iterable<JPackageToiqui>>> listConverteDevices() {
    JResponse<Iterable<JPackageToiqui>> response = new JResponse<>();
    LOGGER.info("Getting Converte List");
    // The list is read before sendOncetaPacket is called, so anything that call changes can only
    // appear in a later response.
    response.setData(onceta.getConverteList());
    onceta.sendOncetaPacket();
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  /**
   * The ":.+" pattern lets the path variable keep every dot of the IP address instead of losing
   * the last part to Spring MVC's suffix matching.
   */
  @GetMapping("/config/{ip:.+}")
  public ResponseEntity<JResponse<JConverteIpDatabase>> getConverteConfig(
      @PathVariable String ip) {
    JResponse<JConverteIpDatabase> response = new JResponse<>();

    LOGGER.info("Connectiong to Converte...");
    try {
      converteService.start(ip);

      // The device's current database is read within the same session opened by start. It is
      // returned as data only if no exception occurs before stop.
      response.setData(converteService.getCurrentDatabase());

    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getLocalizedMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);

    } finally {
      converteService.stop();
    }
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }
}
