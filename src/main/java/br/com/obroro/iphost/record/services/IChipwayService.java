/*
 * Contract for a TCP-backed service: start against a server, stop, expose its JTcpClient and
 * current JChipwayIpDatabase, and apply a replacement database.
 */
package br.com.obroro.iphost.record.services;

import br.com.obroro.iphost.record.chipway.JChipwayIpDatabase;
import br.com.obroro.iphost.record.chipway.JTcpClient;

public interface IChipwayService {
	
	JTcpClient getTcpClient();
	
	JChipwayIpDatabase getCurrentDatabase();
	
	void start(String server) throws Exception;
	
	void stop();
	
	void applySettings(JChipwayIpDatabase newDatabase, boolean forceApply) throws Exception;
}
