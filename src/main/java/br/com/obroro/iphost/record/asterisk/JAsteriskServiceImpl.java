/*
 * Wraps one JStartAsterisk instance: startConnectionAsterisk creates and connects it, launches a
 * FastAGI server on a background thread, then logs in. The other methods forward disconnect,
 * restart and module reloads to that same instance. The checked and listed exceptions from login,
 * restart and the reloads are logged and swallowed, while stop lets its exceptions propagate.
 */
package br.com.obroro.iphost.record.asterisk;

import com.obroro.asterisk.started.JStartAsterisk;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.asteriskjava.fastagi.DefaultAgiServer;
import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.TimeoutException;
import org.springframework.stereotype.Service;

/**
 * A Spring singleton. The asterisk field is set only in startConnectionAsterisk, so stop, restart
 * and the reloads throw NullPointerException if they are called first.
 */
@Service
public class JAsteriskServiceImpl implements IAsteriskService{
	
	private final Logger LOGGER = Logger.getLogger(JAsteriskServiceImpl.class);
	
	private JStartAsterisk asterisk;
	
	@Override
	public void startConnectionAsterisk() {
		LOGGER.info("startConnectionAsterisk");
		
		// Each call builds a new instance and replaces the field, so later stop, restart and
		// reload calls act on the newest one.
		asterisk = new JStartAsterisk();
		asterisk.connect();
		
		// DefaultAgiServer.startup blocks while it serves requests, so it runs on its own thread;
		// its errors are only logged there and do not stop the login below.
		new Thread(() -> {
			try {
				new DefaultAgiServer().startup();
			} catch (IOException | IllegalStateException e) {
				LOGGER.error("Não foi possivel realizar conexão com modulo de telefonia pelo user manager: pbxadmin");
				LOGGER.error(e.getMessage(), e);
			} 
		}).start();
		
		try {
			asterisk.login();
		} catch (IOException | IllegalStateException | AuthenticationFailedException ex) {
			LOGGER.error("Não foi possivel realizar conexão com modulo de telefonia pelo user manager: pbxadmin");
			LOGGER.error(ex.getMessage(), ex);
		}
	}
	
	@Override
	public void stop() {
		LOGGER.info("stop");
		
		// There is no catch here, so any exception from disconnect reaches the caller.
		asterisk.disconnect();
	}
	
	@Override
	public void restart() {
		LOGGER.info("restart");
		
		try {
			asterisk.restart();
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			LOGGER.error("Não foi possivel realizar conexão com modulo de telefonia pelo user manager: pbxadmin");
			LOGGER.error(ex.getMessage(), ex);
		}
	}
	
	@Override
	public void dialplanReload() {
		LOGGER.info("dialplanReload");
		
		try {
			asterisk.reloadModule("dialplan");
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			LOGGER.error("Não foi possivel fazer reload do modulo dialplan");
			LOGGER.error(ex.getMessage(), ex);
		}
	}
	
	@Override
	public void pjsipReload() {
		LOGGER.info("pjsipReload");
		
		try {
			asterisk.reloadModule("pjsip");
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			LOGGER.error("Não foi possivel fazer reload do modulo pjsip");
			LOGGER.error(ex.getMessage(), ex);
		}
	}

}
