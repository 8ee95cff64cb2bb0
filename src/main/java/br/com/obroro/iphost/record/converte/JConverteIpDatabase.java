/*
 * Holds one device configuration as plain Strings: version, identity, login, network, SIP timers
 * and ports, modem, callback, audio gain and mass-provisioning settings. The constructor sets
 * every field to "", the setters and getters store and return values unchanged, and isEmpty
 * reports whether all fields are still "". isEmpty calls equals on each field, so the rule that no
 * field is null must hold between construction and any call to it. A new field must be set to ""
 * in the constructor and added to isEmpty, or isEmpty will either ignore it or throw on it.
 */
package br.com.obroro.iphost.record.converte;

/*  
 *  JConverteIpDatabase.java
 *  
 *  Biblioteca objeto de parâmetros de configuração do Converte IP
 *    
*/

public class JConverteIpDatabase 
{
	/**
	 * Every field is a String, even ports, timers, gains and flags. The class holds text exactly
	 * as given and does no parsing, format check or range check.
	 */
	private String dbVersion;
	private String serialNumber;
	private String macAddr;
	private String workMode;
	private String timeSync;
	private String userLogin;
	/**
	 * Kept as given in plain text; this class does not apply JCommomAPI.encryptation or any other
	 * transform.
	 */
	private String passLogin; 
	private String siteId;
	private String ipType;
	private String ipAddress;
	private String subnetAddress;
	private String defaultGW;
	private String dns1;
	private String dns2;
	private String ntpServer;
	private String sipName;
	private String sipPass;
	private String sipHost;
	private String sipServerPort;
	private String serverModeExpires;
	private String sipSessionTimerT1;
	private String sipSessionTimerT2;
	private String sipSessionTimerT4;
	private String sipSessionTimerTD;
	/**
	 * The minimum and maximum RTP ports are stored independently, and nothing here compares one
	 * with the other.
	 */
	private String rtpPortMin;
	private String rtpPortMax;
	private String volumeGainTx;
	private String volumeGainRx;
	private String modemRadioAccess;
	private String modemDtmfDuration;
	private String modemAllowRoaming;
	private String callbackNumber;
	private String callbackPrefix;
	private String massiveProvis; 
	private String massiveProvisServer; 
	
	
	/**
	 * Declared apart from the other fields but treated like them: set to "" in the constructor and
	 * tested in isEmpty.
	 */
	private String converteVersion;
	
	/**
	 * Starts all 36 fields at "" rather than null. isEmpty depends on this, because it calls
	 * equals on each field and would throw NullPointerException on a null one.
	 */
	public JConverteIpDatabase()
	{
			dbVersion = "";			
			converteVersion = "";
			serialNumber = "";
			macAddr = "";
			workMode = "";
			timeSync = "";
			siteId = "";
			userLogin = "";
			passLogin = "";  
			ipType = "";
			ipAddress = "";
			subnetAddress = "";
			defaultGW = "";
			dns1 = "";
			dns2 = "";
			ntpServer = "";
			sipName = "";
			sipPass = "";
			sipHost = "";
			sipServerPort = "";
			serverModeExpires = "";
			sipSessionTimerT1 = "";
			sipSessionTimerT2 = ""; 
			sipSessionTimerT4 = "";
			sipSessionTimerTD = ""; 
			rtpPortMin = "";
			rtpPortMax = "";            					
			volumeGainTx = ""; 
			volumeGainRx = "";
			modemRadioAccess =   "";
			modemDtmfDuration = "";
			modemAllowRoaming = "";
			callbackNumber =   "";
			callbackPrefix =  "";
			massiveProvis = "";
			massiveProvisServer = "";
	}
	
	/**
	 * Getters return the stored reference. Since String is immutable, a caller cannot change this
	 * object through the value it gets back.
	 */
	public String getDbVersion() 
	{
		return dbVersion;
	}
	/**
	 * Setters take any value with no null or format check. Passing null to this or any other
	 * setter makes a later isEmpty call throw NullPointerException, so use "" for an unset value.
	 */
	public void setDbVersion(String dbVersion) 
	{
		this.dbVersion = dbVersion;
	}
	public String getSerialNumber() 
	{
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) 
	{
		this.serialNumber = serialNumber;
	}
	public String getMacAddr() 
	{
		return macAddr;
	}
	public void setMacAddr(String macAddr) 
	{
		this.macAddr = macAddr;
	}
	public String getWorkMode() 
	{
		return workMode;
	}
	public void setWorkMode(String workMode) 
	{
		this.workMode = workMode;
	}
	public String getTimeSync() 
	{
		return timeSync;
	}
	public void setTimeSync(String timeSync) 
	{
		this.timeSync = timeSync;
	}
	public String getUserLogin() 
	{
		return userLogin;
	}
	public void setUserLogin(String userLogin) 
	{
		this.userLogin = userLogin;
	}
	public String getPassLogin() 
	{
		return passLogin;
	}
	public void setPassLogin(String passLogin) 
	{
		this.passLogin = passLogin;
	}
	public String getSiteId() 
	{
		return siteId;
	}
	public void setSiteId(String siteId) 
	{
		this.siteId = siteId;
	}
	public String getIpType() 
	{
		return ipType;
	}
	public void setIpType(String ipType) 
	{
		this.ipType = ipType;
	}
	public String getIpAddress() 
	{
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) 
	{
		this.ipAddress = ipAddress;
	}
	public String getSubnetAddress() 
	{
		return subnetAddress;
	}
	public void setSubnetAddress(String subnetAddress) 
	{
		this.subnetAddress = subnetAddress;
	}
	public String getDefaultGW() 
	{
		return defaultGW;
	}
	public void setDefaultGW(String defaultGW) 
	{
		this.defaultGW = defaultGW;
	}
	public String getDns1() 
	{
		return dns1;
	}
	public void setDns1(String dns1) 
	{
		this.dns1 = dns1;
	}
	public String getDns2() 
	{
		return dns2;
	}
	public void setDns2(String dns2) 
	{
		this.dns2 = dns2;
	}
	public String getNtpServer() 
	{
		return ntpServer;
	}
	public void setNtpServer(String ntpServer) 
	{
		this.ntpServer = ntpServer;
	}
	public String getSipName() 
	{
		return sipName;
	}
	public void setSipName(String sipName) 
	{
		this.sipName = sipName;
	}
	public String getSipPass() 
	{
		return sipPass;
	}
	public void setSipPass(String sipPass) 
	{
		// Stored unchanged, like passLogin; any encoding must happen before the call.
		this.sipPass = sipPass;
	}
	public String getSipHost() 
	{
		return sipHost;
	}
	public void setSipHost(String sipHost) 
	{
		this.sipHost = sipHost;
	}
	public String getSipServerPort() 
	{
		return sipServerPort;
	}
	public void setSipServerPort(String sipServerPort) 
	{
		this.sipServerPort = sipServerPort;
	}
	public String getServerModeExpires() 
	{
		return serverModeExpires;
	}
	public void setServerModeExpires(String serverModeExpires) 
	{
		this.serverModeExpires = serverModeExpires;
	}
	public String getSipSessionTimerT1() 
	{
		return sipSessionTimerT1;
	}
	public void setSipSessionTimerT1(String sipSessionTimerT1) 
	{
		this.sipSessionTimerT1 = sipSessionTimerT1;
	}
	public String getSipSessionTimerT2() 
	{
		return sipSessionTimerT2;
	}
	public void setSipSessionTimerT2(String sipSessionTimerT2) 
	{
		this.sipSessionTimerT2 = sipSessionTimerT2;
	}
	public String getSipSessionTimerT4() 
	{
		return sipSessionTimerT4;
	}
	public void setSipSessionTimerT4(String sipSessionTimerT4) 
	{
		this.sipSessionTimerT4 = sipSessionTimerT4;
	}
	public String getSipSessionTimerTD() 
	{
		return sipSessionTimerTD;
	}
	public void setSipSessionTimerTD(String sipSessionTimerTD) 
	{
		this.sipSessionTimerTD = sipSessionTimerTD;
	}
	public String getRtpPortMin() 
	{
		return rtpPortMin;
	}
	public void setRtpPortMin(String rtpPortMin) 
	{
		this.rtpPortMin = rtpPortMin;
	}
	public String getRtpPortMax() 
	{
		return rtpPortMax;
	}
	public void setRtpPortMax(String rtpPortMax) 
	{
		this.rtpPortMax = rtpPortMax;
	}
	public String getVolumeGainTx() 
	{
		return volumeGainTx;
	}
	public void setVolumeGainTx(String volumeGainTx) 
	{
		this.volumeGainTx = volumeGainTx;
	}
	public String getVolumeGainRx() 
	{
		return volumeGainRx;
	}
	public void setVolumeGainRx(String volumeGainRx) 
	{
		this.volumeGainRx = volumeGainRx;
	}
	public String getModemRadioAccess() 
	{
		return modemRadioAccess;
	}
	public void setModemRadioAccess(String modemRadioAccess) 
	{
		this.modemRadioAccess = modemRadioAccess;
	}
	public String getModemDtmfDuration() 
	{
		return modemDtmfDuration;
	}
	public void setModemDtmfDuration(String modemDtmfDuration) 
	{
		this.modemDtmfDuration = modemDtmfDuration;
	}
	public String getModemAllowRoaming() 
	{
		return modemAllowRoaming;
	}
	public void setModemAllowRoaming(String modemAllowRoaming) 
	{
		this.modemAllowRoaming = modemAllowRoaming;
	}
	public String getCallbackNumber() 
	{
		return callbackNumber;
	}
	public void setCallbackNumber(String callbackNumber) 
	{
		this.callbackNumber = callbackNumber;
	}
	
	
	public String getCallbackPrefix() 
	{
		return callbackPrefix;
	}
	public void setCallbackPrefix(String callbackPrefix) 
	{
		this.callbackPrefix = callbackPrefix;
	}
	
	public String getMassiveProvis() 
	{
		return massiveProvis;
	}

	/**
	 * Nothing here ties this flag to massiveProvisServer; each is set and tested on its own.
	 */
	public void setMassiveProvis(String massiveProvis) 
	{
		this.massiveProvis = massiveProvis;
	}

	public String getMassiveProvisServer() 
	{
		return massiveProvisServer;
	}

	public void setMassiveProvisServer(String massiveProvisServer) 
	{
		this.massiveProvisServer = massiveProvisServer;
	}

	public String getConverteVersion() 
	{
		return converteVersion;
	}
	
	/**
	 * Set through its own setter like the rest; the constructor's "" start value is what isEmpty
	 * tests it against.
	 */
	public void setConverteVersion(String converteVersion) 
	{
		this.converteVersion = converteVersion;
	}

	/**
	 * Returns true only when all 36 fields equal "", as they do just after construction. After
	 * setSiteId("A1") alone, the siteId test is false and the method returns false, even though
	 * the other 35 fields are still "". Whitespace counts as content, so " " makes it false too.
	 */
	public boolean isEmpty()
	{
		// && stops at the first field that is not "", so fields later in the chain are not read. A
		// null field throws NullPointerException only if every test before it passed.
		return (dbVersion.equals("") && 	          					          	 	            		            	 
		
        converteVersion.equals("") &&	
		
	 	serialNumber.equals("") && 
	 	macAddr.equals("") &&   
	 	
	 	workMode.equals("") && 
        timeSync.equals("") &&
        
        userLogin.equals("") && 
        passLogin.equals("") && 
        
        siteId.equals("") && 
        ipType.equals("") && 
        ipAddress.equals("") && 
        subnetAddress.equals("") && 
        
        defaultGW.equals("") && 
        dns1.equals("") && 
        dns2.equals("") && 
        ntpServer.equals("") && 
        
        sipName.equals("") && 
        sipPass.equals("") && 
        sipHost.equals("") && 
        sipServerPort.equals("") && 
        
        serverModeExpires.equals("") && 
        sipSessionTimerT1.equals("") && 
        sipSessionTimerT2.equals("") && 
        sipSessionTimerT4.equals("") && 
        sipSessionTimerTD.equals("") && 
        
        rtpPortMin.equals("") && 
        rtpPortMax.equals("") &&
        
        modemRadioAccess.equals("") &&
        modemDtmfDuration.equals("") &&
        modemAllowRoaming.equals("") &&    
        		
        callbackNumber.equals("") &&
        callbackPrefix.equals("") && 
		
        volumeGainRx.equals("") &&  
		volumeGainTx.equals("") &&
		
		massiveProvis.equals("") &&
		massiveProvisServer.equals(""));
		
	}		
}
