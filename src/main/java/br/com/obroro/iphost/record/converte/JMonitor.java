/*
 * Holds the device's latest monitor state. JMonitorManager keeps one instance per listening
 * thread, overwrites single fields as messages arrive, and sends the whole object to every emitter
 * after each receive, so unreported fields keep 0, false or null.
 */
package br.com.obroro.iphost.record.converte;

public class JMonitor {

	/**
	 * Band number 1 to 10, mapped from the band text; an unknown text leaves it unchanged.
	 */
	private int bandIndication;
	private String registerMode, number, operator;
	/**
	 * Parsed from the message body with Integer.parseInt, so a non-numeric body throws on the
	 * listener thread.
	 */
	private int signalPower;
	private boolean roaming, serviceAvailable, simCardPresent;
	/**
	 * connectionType is only "3G" or "2G" once set; the two call numbers come from deny and ring
	 * messages.
	 */
	private String connectionType, callFlowStatus, sipCallFlowNumber, gsmCallFlowNumber;

	//<editor-fold defaultstate="collapsed" desc="Getters and Setters">
	public int getBandIndication() { return bandIndication; }
	public void setBandIndication(int bandIndication) { this.bandIndication = bandIndication; }

	public String getRegisterMode() { return registerMode; }
	public void setRegisterMode(String registerMode) { this.registerMode = registerMode; }
	
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }

	public String getOperator() { return operator; }
	public void setOperator(String operator) { this.operator = operator; }

	public int getSignalPower() { return signalPower; }
	public void setSignalPower(int signalPower) { this.signalPower = signalPower; }

	public boolean isRoaming() { return roaming; }
	public void setRoaming(boolean roaming) { this.roaming = roaming; }

	public boolean isServiceAvailable() { return serviceAvailable; }
	public void setServiceAvailable(boolean serviceAvailable) { this.serviceAvailable = serviceAvailable; }

	public boolean isSimCardPresent() { return simCardPresent; }
	public void setSimCardPresent(boolean simCardPresent) { this.simCardPresent = simCardPresent; }

	public String getConnectionType() { return connectionType; }
	public void setConnectionType(String connectionType) { this.connectionType = connectionType; }

	public String getCallFlowStatus() { return callFlowStatus; }
	public void setCallFlowStatus(String callFlowStatus) { this.callFlowStatus = callFlowStatus; }

	public String getSipCallFlowNumber() { return sipCallFlowNumber; }
	public void setSipCallFlowNumber(String sipCallFlowNumber) { this.sipCallFlowNumber = sipCallFlowNumber; }

	public String getGsmCallFlowNumber() { return gsmCallFlowNumber; }
	public void setGsmCallFlowNumber(String gsmCallFlowNumber) { this.gsmCallFlowNumber = gsmCallFlowNumber; }
	//</editor-fold>
}
