package br.com.obroro.iphost.record.asterisk;

/**
 * Controls the telephony module connection. JAsteriskServiceImpl needs startConnectionAsterisk to
 * run before any other method.
 */
public interface IAsteriskService {
	
	void startConnectionAsterisk();
	
	void restart();
	
	void dialplanReload();
	
	void pjsipReload();
	
	void stop();
	
}
