/*
 * Holds one record of 36 String settings, named for login, network addressing, SIP and RTP, gain,
 * modem, callback and bulk provisioning values. Each field starts as an empty string and is read
 * and written through a plain getter and setter pair, with no parsing or validation. isEmpty
 * compares every field with the empty string, so it tells whether any setting has been filled in.
 */
package br.com.obroro.iphost.record.chipway;

/**
 * Has only the implicit no-argument constructor, so a new instance stays empty until its setters
 * are called.
 */
public class JChipwayIpDatabase {

	/**
	 * Every field defaults to "" instead of null. isEmpty depends on this, because it calls equals
	 * on each field and would throw NullPointerException for any field a setter has set to null.
	 */
	private String dbVersion = "";
	private String serialNumber = "";
	private String macAddr = "";
	private String workMode = "";
	private String timeSync = "";
	private String userLogin = "";
	private String passLogin = "";
	private String siteId = "";
	private String ipType = "";
	private String ipAddress = "";
	private String subnetAddress = "";
	private String defaultGW = "";
	private String dns1 = "";
	private String dns2 = "";
	private String ntpServer = "";
	private String sipName = "";
	private String sipPass = "";
	private String sipHost = "";
	/**
	 * Ports, expiry and timer values are kept as text, so nothing here checks that they are
	 * numeric or within any range.
	 */
	private String sipServerPort = "";
	private String serverModeExpires = "";
	private String sipSessionTimerT1 = "";
	private String sipSessionTimerT2 = "";
	private String sipSessionTimerT4 = "";
	private String sipSessionTimerTD = "";
	/**
	 * rtpPortMin and rtpPortMax are two independent strings, and no code here keeps the minimum at
	 * or below the maximum.
	 */
	private String rtpPortMin = "";
	private String rtpPortMax = "";
	private String volumeGainTx = "";
	private String volumeGainRx = "";
	private String modemRadioAccess = "";
	private String modemDtmfDuration = "";
	private String modemAllowRoaming = "";
	private String callbackNumber = "";
	private String callbackPrefix = "";
	private String massiveProvis = "";
	private String massiveProvisServer = "";
	private String chipwayVersion = "";

	/**
	 * Getters return the stored String as is, which is "" for any field that was never set.
	 */
	public String getDbVersion() {
		return dbVersion;
	}

	/**
	 * Setters overwrite the field with whatever is passed, including null or whitespace, and
	 * return nothing to signal a change.
	 */
	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getWorkMode() {
		return workMode;
	}

	public void setWorkMode(String workMode) {
		this.workMode = workMode;
	}

	public String getTimeSync() {
		return timeSync;
	}

	public void setTimeSync(String timeSync) {
		this.timeSync = timeSync;
	}

	public String getUserLogin() {
		return userLogin;
	}

	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}

	public String getPassLogin() {
		return passLogin;
	}

	public void setPassLogin(String passLogin) {
		this.passLogin = passLogin;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getIpType() {
		return ipType;
	}

	public void setIpType(String ipType) {
		this.ipType = ipType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getSubnetAddress() {
		return subnetAddress;
	}

	public void setSubnetAddress(String subnetAddress) {
		this.subnetAddress = subnetAddress;
	}

	public String getDefaultGW() {
		return defaultGW;
	}

	public void setDefaultGW(String defaultGW) {
		this.defaultGW = defaultGW;
	}

	public String getDns1() {
		return dns1;
	}

	public void setDns1(String dns1) {
		this.dns1 = dns1;
	}

	public String getDns2() {
		return dns2;
	}

	public void setDns2(String dns2) {
		this.dns2 = dns2;
	}

	public String getNtpServer() {
		return ntpServer;
	}

	public void setNtpServer(String ntpServer) {
		this.ntpServer = ntpServer;
	}

	public String getSipName() {
		return sipName;
	}

	public void setSipName(String sipName) {
		this.sipName = sipName;
	}

	public String getSipPass() {
		return sipPass;
	}

	public void setSipPass(String sipPass) {
		this.sipPass = sipPass;
	}

	public String getSipHost() {
		return sipHost;
	}

	public void setSipHost(String sipHost) {
		this.sipHost = sipHost;
	}

	public String getSipServerPort() {
		return sipServerPort;
	}

	/**
	 * A port such as "5060" is stored verbatim, and a value like "abc" is accepted just the same.
	 */
	public void setSipServerPort(String sipServerPort) {
		this.sipServerPort = sipServerPort;
	}
	
	public String getServerModeExpires() {
		return serverModeExpires;
	}

	public void setServerModeExpires(String serverModeExpires) {
		this.serverModeExpires = serverModeExpires;
	}

	public String getSipSessionTimerT1() {
		return sipSessionTimerT1;
	}

	public void setSipSessionTimerT1(String sipSessionTimerT1) {
		this.sipSessionTimerT1 = sipSessionTimerT1;
	}

	public String getSipSessionTimerT2() {
		return sipSessionTimerT2;
	}

	public void setSipSessionTimerT2(String sipSessionTimerT2) {
		this.sipSessionTimerT2 = sipSessionTimerT2;
	}

	/**
	 * The four session timer fields T1, T2, T4 and TD are separate settings, and no relation is
	 * enforced between them.
	 */
	public String getSipSessionTimerT4() {
		return sipSessionTimerT4;
	}

	public void setSipSessionTimerT4(String sipSessionTimerT4) {
		this.sipSessionTimerT4 = sipSessionTimerT4;
	}

	public String getSipSessionTimerTD() {
		return sipSessionTimerTD;
	}

	public void setSipSessionTimerTD(String sipSessionTimerTD) {
		this.sipSessionTimerTD = sipSessionTimerTD;
	}

	/**
	 * No conversion happens on read either, so callers that need a number must parse this string
	 * themselves and handle a format error.
	 */
	public String getRtpPortMin() {
		return rtpPortMin;
	}

	public void setRtpPortMin(String rtpPortMin) {
		this.rtpPortMin = rtpPortMin;
	}

	public String getRtpPortMax() {
		return rtpPortMax;
	}

	public void setRtpPortMax(String rtpPortMax) {
		this.rtpPortMax = rtpPortMax;
	}

	public String getVolumeGainTx() {
		return volumeGainTx;
	}

	public void setVolumeGainTx(String volumeGainTx) {
		this.volumeGainTx = volumeGainTx;
	}

	public String getVolumeGainRx() {
		return volumeGainRx;
	}

	public void setVolumeGainRx(String volumeGainRx) {
		this.volumeGainRx = volumeGainRx;
	}

	public String getModemRadioAccess() {
		return modemRadioAccess;
	}

	public void setModemRadioAccess(String modemRadioAccess) {
		this.modemRadioAccess = modemRadioAccess;
	}

	public String getModemDtmfDuration() {
		return modemDtmfDuration;
	}

	/**
	 * modemAllowRoaming is a String too, so a flag value such as "true" or "1" is stored without
	 * any mapping to a boolean.
	 */
	public void setModemDtmfDuration(String modemDtmfDuration) {
		this.modemDtmfDuration = modemDtmfDuration;
	}

	public String getModemAllowRoaming() {
		return modemAllowRoaming;
	}

	public void setModemAllowRoaming(String modemAllowRoaming) {
		this.modemAllowRoaming = modemAllowRoaming;
	}

	public String getCallbackNumber() {
		return callbackNumber;
	}

	public void setCallbackNumber(String callbackNumber) {
		this.callbackNumber = callbackNumber;
	}

	public String getCallbackPrefix() {
		return callbackPrefix;
	}

	public void setCallbackPrefix(String callbackPrefix) {
		this.callbackPrefix = callbackPrefix;
	}

	/**
	 * massiveProvis and massiveProvisServer are set independently, and nothing here requires a
	 * server value when the other is filled.
	 */
	public String getMassiveProvis() {
		return massiveProvis;
	}

	public void setMassiveProvis(String massiveProvis) {
		this.massiveProvis = massiveProvis;
	}

	public String getMassiveProvisServer() {
		return massiveProvisServer;
	}

	public void setMassiveProvisServer(String massiveProvisServer) {
		this.massiveProvisServer = massiveProvisServer;
	}

	/**
	 * chipwayVersion is declared last but checked second in isEmpty; the order of the checks does
	 * not affect the result.
	 */
	public String getChipwayVersion() {
		return chipwayVersion;
	}

	public void setChipwayVersion(String chipwayVersion) {
		this.chipwayVersion = chipwayVersion;
	}

	/**
	 * Returns true only when all 36 fields equal "", and stops at the first field that differs
	 * because && short-circuits. For example, a new instance returns true; after setSipHost with
	 * any non-empty value such as "x" it returns false, and setting sipHost back to "" makes it
	 * true again. A field holding a single space counts as filled, since equals does no trimming.
	 */
	public boolean isEmpty() {
		return this.dbVersion.equals("") && this.chipwayVersion.equals("")
				&& this.serialNumber.equals("") && this.macAddr.equals("")
				&& this.workMode.equals("") && this.timeSync.equals("")
				&& this.userLogin.equals("") && this.passLogin.equals("")
				&& this.siteId.equals("") && this.ipType.equals("")
				&& this.ipAddress.equals("") && this.subnetAddress.equals("")
				&& this.defaultGW.equals("") && this.dns1.equals("")
				&& this.dns2.equals("") && this.ntpServer.equals("")
				&& this.sipName.equals("") && this.sipPass.equals("")
				&& this.sipHost.equals("") && this.sipServerPort.equals("")
				&& this.serverModeExpires.equals("")
				&& this.sipSessionTimerT1.equals("")
				&& this.sipSessionTimerT2.equals("")
				&& this.sipSessionTimerT4.equals("")
				&& this.sipSessionTimerTD.equals("")
				&& this.rtpPortMin.equals("") && this.rtpPortMax.equals("")
				&& this.modemRadioAccess.equals("")
				&& this.modemDtmfDuration.equals("")
				&& this.modemAllowRoaming.equals("")
				&& this.callbackNumber.equals("")
				&& this.callbackPrefix.equals("")
				&& this.volumeGainRx.equals("")
				&& this.volumeGainTx.equals("")
				&& this.massiveProvis.equals("")
				&& this.massiveProvisServer.equals("");
	}

}
