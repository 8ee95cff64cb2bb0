/*
 * Drives the tracker service from two Spring timers: doTracker about every 40 seconds and
 * doPendentTracker every hour.
 */
package br.com.obroro.iphost.record.schedule;

import br.com.obroro.iphost.record.services.ITrackerService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class JTrackerSchedule {

	@Autowired
	private ITrackerService trackerService;
	
	/**
	 * fixedDelay counts from the end of the previous run, so a slow run pushes the next one back;
	 * 40000 ms is 40 s.
	 */
	@Scheduled(fixedDelay = 40000)
	public void doTrackerSchedule() throws IOException {
		trackerService.doTracker();
	}
	
	@Scheduled(fixedDelay = 3600000)
	public void doPendentTrackerSchedule() throws IOException {
		trackerService.doPendentTracker();
	}
}
