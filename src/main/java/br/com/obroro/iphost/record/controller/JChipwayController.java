/*
 * Configures and reads back Chipway devices over the network, and lists devices found by the
 * Onceta component. Both config endpoints use the same session pattern on the injected chipway
 * service: start a connection to the given IP, do the work, then call stop in a finally block
 * whether the work succeeded or threw. Every start in this controller is therefore paired with a
 * stop. Failures become a 500 carrying the exception's localized message.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.chipway.JChipwayIpDatabase;
import br.com.obroro.iphost.record.converte.JCommomAPI;
import br.com.obroro.iphost.record.dto.JChipwayDto;
import br.com.obroro.iphost.record.onceta.JOnceta;
import br.com.obroro.iphost.record.onceta.JPackageToiqui;
import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.IChipwayService;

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
@RequestMapping("/api/v1/chipway")
public class JChipwayController {

  private final Logger LOGGER = LoggerFactory.getLogger(JChipwayController.class);
  @Autowired JOnceta onceta;
  @Autowired IChipwayService chipwayService;

  @PostMapping("/config")
  public ResponseEntity<JResponse<String>> configChipway(
      @Valid @RequestBody JChipwayDto chipwayDto, BindingResult result) {
    JResponse<String> response = new JResponse<>();
    // A validation failure returns before start is called, so no connection is opened and the
    // finally block with stop is never entered.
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

    LOGGER.info("Configuring Chipway...");

    try {
      // start sits inside the try, so a failed connection still reaches the finally block and
      // stop.
      chipwayService.start(chipwayDto.getIp());

      // Settings are sent only after start has returned normally. An exception from either call
      // skips the success message and becomes a 500.
      chipwayService.applySettings(
              chipwayDto.getDatabase(), chipwayDto.getReboot());
      response.setData(JCommomAPI.API_TRANSACTION_SUCCESS_MESSAGE);
    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getLocalizedMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);

    } finally {
      // Runs on every path through the try, including the 500 return in the catch, because finally
      // executes before that return completes.
      chipwayService.stop();
    }

    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  @GetMapping("/list")
  public ResponseEntity<JResponse<Iterable<JPackageToiqui>>> listChipwayDevices() {
    JResponse<Iterable<JPackageToiqui>> response = new JResponse<>();
    LOGGER.info("Getting Chipway List");
    // The list is read before sendOncetaPacket is called, so whatever that call changes can only
    // show up in a later request.
    response.setData(onceta.getChipwayList());
    onceta.sendOncetaPacket();
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }

  /**
   * The ":.+" pattern keeps the dots of an IP address in the path variable. Without it, Spring
   * MVC's suffix matching could cut the last dotted part off as a file extension.
   */
  @GetMapping("/config/{ip:.+}")
  public ResponseEntity<JResponse<JChipwayIpDatabase>> getChipwayConfig(
      @PathVariable String ip) {
    JResponse<JChipwayIpDatabase> response = new JResponse<>();

    LOGGER.info("Connectiong to Chipway...");
    try {
      chipwayService.start(ip);

      response.setData(chipwayService.getCurrentDatabase());

    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
      response.getErrors().add(ex.getLocalizedMessage());
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);

    } finally {
      chipwayService.stop();
    }
    return ResponseEntity.status(HttpStatus.OK).body(response);
  }
}
