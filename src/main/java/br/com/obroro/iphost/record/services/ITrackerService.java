/*
 * Two tracker passes, each of which may fail with IOException.
 */
package br.com.obroro.iphost.record.services;

import java.io.IOException;

public interface ITrackerService {

	void doTracker() throws IOException;

	void doPendentTracker() throws IOException;

}
