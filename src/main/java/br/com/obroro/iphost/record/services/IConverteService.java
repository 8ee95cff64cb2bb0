/*
 * Contract for a TCP-backed service: start against a server, stop, expose its JTcpClient and
 * current JConverteIpDatabase, and apply a replacement database, optionally forced.
 */
package br.com.obroro.iphost.record.services;

import br.com.obroro.iphost.record.converte.JConverteIpDatabase;
import br.com.obroro.iphost.record.converte.JTcpClient;

public interface IConverteService {
	
	JTcpClient getTcpClient();
	
	JConverteIpDatabase getCurrentDatabase();
	
	void start(String server) throws Exception;
	
	void stop();
	
	void applySettings(JConverteIpDatabase newDatabase, boolean forceApply) throws Exception;
}
