package br.com.obroro.iphost.record.asterisk;

/**
 * Controls the telephony module connection. JAsteriskServiceImpl needs startConnectionAstersik to
 * run before any other method.
 */
public interface IAsteriskService {
	
	void startConnectionAstersik();
	
	void restart();
	
	void dialplanReload();
	
	void pjsipReload();
	
	void stop();
	
}
