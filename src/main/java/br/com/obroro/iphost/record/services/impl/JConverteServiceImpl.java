/*
 * Reads a device's whole configuration over a TCP client into an in-memory snapshot, then
 * validates a requested configuration and writes only the fields that differ back to the device.
 * start must run first: it creates and opens the client and fills the snapshot with one request
 * per field. applySettings then goes through a fixed pipeline: fill blanks from the snapshot,
 * reject blanks left over, check formats and ranges, diff against the snapshot, send each changed
 * field with retries, send a save command, and optionally reboot. Every failure reaches the caller
 * as an Exception whose message is the user-facing Portuguese text.
 */
package br.com.obroro.iphost.record.services.impl;

import br.com.obroro.iphost.record.converte.JCommomAPI;
import br.com.obroro.iphost.record.converte.JConverteIpDatabase;
import br.com.obroro.iphost.record.converte.JTcpClient;
import br.com.obroro.iphost.record.services.IConverteService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring service holding one client and one snapshot, shared by every call on the bean; nothing
 * here synchronises them, so overlapping start or applySettings calls would interleave requests on
 * the same client.
 */
@Service
public class JConverteServiceImpl implements IConverteService {
    
    private final Logger LOGGER = LoggerFactory.getLogger(JConverteServiceImpl.class);
    
    /**
     * Null until start runs; stop, applySettings and every device request in this class
     * dereference it, so they all require a prior start.
     */
    private JTcpClient tcpClient;

    /**
     * Snapshot of the device's values as read by start; setDefaults and checkChangedFields use it
     * as the baseline. Within this class only start fills it, so after a successful applySettings
     * it still holds the values read before the write.
     */
    private final JConverteIpDatabase currentDatabase = new JConverteIpDatabase();
    
    /**
     * Private, so nothing outside the class can construct it directly; the Spring container
     * creates the bean instance reflectively.
     */
    private JConverteServiceImpl() {}
    
    @Override
    public JTcpClient getTcpClient(){
        return this.tcpClient;
    }
    
    @Override
    public JConverteIpDatabase getCurrentDatabase(){
        return currentDatabase;
    }
    
    @Override
    public void start(String ip) throws Exception {
        LOGGER.info("Starting Converte connection");
        tcpClient = new JTcpClient(ip);
        tcpClient.openConnection();
        getDatabaseParametersFromAPI(currentDatabase);
    }
    
    @Override
    public void stop() {
        LOGGER.info("Closing Converte connection");
        tcpClient.closeConnection();
    }

    @Override
    public void applySettings(JConverteIpDatabase newDatabase, boolean reboot) throws Exception {
        LOGGER.info("Trying to save Converte settings");
        // Must come before checkEmptyFields: a blank field means keep the device's value, so only
        // a field blank in both the request and the snapshot is reported as missing.
        setDefaults(newDatabase);
        checkEmptyFields(newDatabase);
        // Validates the merged object, so unchanged values read from the device must also pass; a
        // device value that fails a rule blocks every save until the request supplies a valid one.
        changedFieldsVerification(newDatabase);
        // Replaces the reference with a new object holding only the fields that differ from the
        // snapshot; the merged request is no longer used after this.
        newDatabase = checkChangedFields(newDatabase);
        // When the diff object reports nothing, the method returns without contacting the device
        // and without rebooting, even if reboot is true.
        if(!newDatabase.isEmpty()) {
            JsonObject changedFieldsTable = getChangedFields(newDatabase);
            // Maps the numeric outcome to an exception. Reboot only follows a confirmed save, and
            // a result matching none of the listed constants falls to default and returns quietly
            // without reboot.
            switch (sendNewSettingsOverAPI(changedFieldsTable)) {
                case JCommomAPI.TCP_TIMEOUT:
                    throw new Exception(JCommomAPI.API_TRANSACTION_TIMEOUT_MESSAGE);
                case JCommomAPI.TCP_ERROR:
                    throw new Exception(JCommomAPI.API_TRANSACTION_TCP_ERROR_MESSAGE);
                case JCommomAPI.API_OK:
                    if(reboot){
                        // The boolean result is discarded; error replies still surface because
                        // rebootConverte throws on them.
                        rebootConverte();
                    }
                    break;
                case JCommomAPI.API_FAIL:
                    throw new Exception(JCommomAPI.API_TRANSACTION_API_FAIL_MESSAGE);
                default:
                    break;
            }
        }
    }
    
    /**
     * For each editable field, a blank value in the request is replaced by the snapshot's value,
     * mutating the caller's object in place. Example: sipPass "" with snapshot "abc" becomes
     * "abc", then matches in the diff and is not sent. A consequence is that no field can be
     * cleared to blank through applySettings. The four read-only values fetched in start
     * (versions, serial, MAC) are never touched here.
     */
    private void setDefaults(JConverteIpDatabase newDatabase) throws Exception {
        LOGGER.info("Setting default");
        if(newDatabase.getWorkMode().isEmpty()){
            newDatabase.setWorkMode(currentDatabase.getWorkMode());
        }
        if(newDatabase.getTimeSync().isEmpty()){
            newDatabase.setTimeSync(currentDatabase.getTimeSync());
        }
        if(newDatabase.getUserLogin().isEmpty()){
            newDatabase.setUserLogin(currentDatabase.getUserLogin());
        }
        if(newDatabase.getPassLogin().isEmpty()){
            newDatabase.setPassLogin(currentDatabase.getPassLogin());
        }
        if(newDatabase.getSiteId().isEmpty()){
            newDatabase.setSiteId(currentDatabase.getSiteId());
        }
        if(newDatabase.getIpType().isEmpty()){
            newDatabase.setIpType(currentDatabase.getIpType());
        }
        if(newDatabase.getIpAddress().isEmpty()){
            newDatabase.setIpAddress(currentDatabase.getIpAddress());
        }
        if(newDatabase.getSubnetAddress().isEmpty()){
            newDatabase.setSubnetAddress(currentDatabase.getSubnetAddress());
        }
        if(newDatabase.getDefaultGW().isEmpty()){
            newDatabase.setDefaultGW(currentDatabase.getDefaultGW());
        }
        if(newDatabase.getDns1().isEmpty()){
            newDatabase.setDns1(currentDatabase.getDns1());
        }
        if(newDatabase.getDns2().isEmpty()){
            newDatabase.setDns2(currentDatabase.getDns2());
        }
        if(newDatabase.getNtpServer().isEmpty()){
            newDatabase.setNtpServer(currentDatabase.getNtpServer());
        }
        if(newDatabase.getSipName().isEmpty()){
            newDatabase.setSipName(currentDatabase.getSipName());
        }
        if(newDatabase.getSipPass().isEmpty()){
            newDatabase.setSipPass(currentDatabase.getSipPass());
        }
        if(newDatabase.getSipHost().isEmpty()){
            newDatabase.setSipHost(currentDatabase.getSipHost());
        }
        if(newDatabase.getServerModeExpires().isEmpty()){
            newDatabase.setServerModeExpires(currentDatabase.getServerModeExpires());
        }
        if(newDatabase.getSipSessionTimerT1().isEmpty()){
            newDatabase.setSipSessionTimerT1(currentDatabase.getSipSessionTimerT1());
        }
        if(newDatabase.getSipSessionTimerT2().isEmpty()){
            newDatabase.setSipSessionTimerT2(currentDatabase.getSipSessionTimerT2());
        }
        if(newDatabase.getSipSessionTimerT4().isEmpty()){
            newDatabase.setSipSessionTimerT4(currentDatabase.getSipSessionTimerT4());
        }
        if(newDatabase.getSipSessionTimerTD().isEmpty()){
            newDatabase.setSipSessionTimerTD(currentDatabase.getSipSessionTimerTD());
        }
        if(newDatabase.getSipServerPort().isEmpty()){
            newDatabase.setSipServerPort(currentDatabase.getSipServerPort());
        }
        if(newDatabase.getRtpPortMin().isEmpty()){
            newDatabase.setRtpPortMin(currentDatabase.getRtpPortMin());
        }
        if(newDatabase.getRtpPortMax().isEmpty()){
            newDatabase.setRtpPortMax(currentDatabase.getRtpPortMax());
        }
        if(newDatabase.getModemRadioAccess().isEmpty()){
            newDatabase.setModemRadioAccess(currentDatabase.getModemRadioAccess());
        }
        if(newDatabase.getModemDtmfDuration().isEmpty()){
            newDatabase.setModemDtmfDuration(currentDatabase.getModemDtmfDuration());
        }
        if(newDatabase.getModemAllowRoaming().isEmpty()){
            newDatabase.setModemAllowRoaming(currentDatabase.getModemAllowRoaming());
        }
        if(newDatabase.getCallbackNumber().isEmpty()){
            newDatabase.setCallbackNumber(currentDatabase.getCallbackNumber());
        }
        if(newDatabase.getCallbackPrefix().isEmpty()){
            newDatabase.setCallbackPrefix(currentDatabase.getCallbackPrefix());
        }
        if(newDatabase.getVolumeGainTx().isEmpty()){
            newDatabase.setVolumeGainTx(currentDatabase.getVolumeGainTx());
        }
        if(newDatabase.getVolumeGainRx().isEmpty()){
            newDatabase.setVolumeGainRx(currentDatabase.getVolumeGainRx());
        }
        if(newDatabase.getMassiveProvis().isEmpty()){
            newDatabase.setMassiveProvis(currentDatabase.getMassiveProvis());
        }
        // The server is copied like the others even when the mode is disabled, so a stored server
        // survives a request that leaves it blank.
        if(newDatabase.getMassiveProvisServer().isEmpty()){
            newDatabase.setMassiveProvisServer(currentDatabase.getMassiveProvisServer());
        }
    }

    /**
     * Throws on the first blank field in this fixed order, with the field's display name in the
     * message, so a request with several blanks reports only the earliest one. Because setDefaults
     * runs first, a blank here means the snapshot is blank for that field too.
     */
    private void checkEmptyFields(JConverteIpDatabase newDatabase) throws Exception {
        LOGGER.info("Checking empty fields");
        if (newDatabase.getWorkMode().isEmpty()){
            throw new Exception("Campo Vazio: Modo de Operação");
        }
        if (newDatabase.getTimeSync().isEmpty()){
            throw new Exception("Campo Vazio: Sincronização de Tempo");
        }
        if (newDatabase.getUserLogin().isEmpty()){
            throw new Exception("Campo Vazio: Usuário do Configurador");
        }
        if (newDatabase.getPassLogin().isEmpty()){
            throw new Exception("Campo Vazio: Senha do Configurador");
        }
        if (newDatabase.getSiteId().isEmpty()){
            throw new Exception("Campo Vazio: Identificação");
        }
        if (newDatabase.getIpType().isEmpty()){
            throw new Exception("Campo Vazio: Tipo de IP");
        }
        if (newDatabase.getIpAddress().isEmpty()){
            throw new Exception("Campo Vazio: Endereço IP");
        }
        if (newDatabase.getSubnetAddress().isEmpty()){
            throw new Exception("Campo Vazio: Máscara de Sub-rede");
        }
        if (newDatabase.getDefaultGW().isEmpty()){
            throw new Exception("Campo Vazio: Gateway Padrão");
        }
        if (newDatabase.getDns1().isEmpty()){
            throw new Exception("Campo Vazio: DNS 1");
        }
        if (newDatabase.getDns2().isEmpty()){
            throw new Exception("Campo Vazio: DNS 2");
        }
        if (newDatabase.getNtpServer().isEmpty()){
            throw new Exception("Campo Vazio: Servidor NTP");
        }
        if (newDatabase.getSipName().isEmpty()){
            throw new Exception("Campo Vazio: Usuário SIP");
        }
        if (newDatabase.getSipPass().isEmpty()){
            throw new Exception("Campo Vazio: Senha SIP");
        }
        if (newDatabase.getSipHost().isEmpty()){
            throw new Exception("Campo Vazio: Host IP");
        }
        if (newDatabase.getServerModeExpires().isEmpty()){
            throw new Exception("Campo Vazio: Tempo Expires");
        }
        if (newDatabase.getSipSessionTimerT1().isEmpty()){
            throw new Exception("Campo Vazio: Tempo T1");
        }
        if (newDatabase.getSipSessionTimerT2().isEmpty()){
            throw new Exception("Campo Vazio: Tempo T2");
        }
        if (newDatabase.getSipSessionTimerT4().isEmpty()){
            throw new Exception("Campo Vazio: Tempo T4");
        }
        if (newDatabase.getSipSessionTimerTD().isEmpty()){
            throw new Exception("Campo Vazio: Tempo TD");
        }
        if (newDatabase.getSipServerPort().isEmpty()){
            throw new Exception("Campo Vazio: Porta SIP");
        }
        if (newDatabase.getRtpPortMin().isEmpty()){
            throw new Exception("Campo Vazio: Porta RTP Mínima");
        }
        if (newDatabase.getRtpPortMax().isEmpty()){
            throw new Exception("Campo Vazio: Porta RTP Máxima");
        }
        if (newDatabase.getModemRadioAccess().isEmpty()){
            throw new Exception("Campo Vazio: Modo de Acesso do Modem");
        }
        if (newDatabase.getModemDtmfDuration().isEmpty()){
            throw new Exception("Campo Vazio: Duração de DTMF do Modem");
        }
        if (newDatabase.getModemAllowRoaming().isEmpty()){
            throw new Exception("Campo Vazio: Permissão de Roaming");
        }
        if (newDatabase.getCallbackNumber().isEmpty()){
            throw new Exception("Campo Vazio: Número de Callback");
        }
        if (newDatabase.getCallbackPrefix().isEmpty()){
            throw new Exception("Campo Vazio: Código de Operadora");
        }
        if (newDatabase.getVolumeGainTx().isEmpty()){
            throw new Exception("Campo Vazio: Ganho TX");
        }
        if (newDatabase.getVolumeGainRx().isEmpty()){
            throw new Exception("Campo Vazio: Ganho RX");
        }
        // The provisioning server is the only conditional field: it is required only when the mode
        // is exactly Habilitado, compared case-sensitively; any other mode value lets it stay
        // blank.
        if (newDatabase.getMassiveProvis().equals("Habilitado") && newDatabase.getMassiveProvisServer().isEmpty()){
            throw new Exception("Campo Vazio: Servidor para Provisionamento");
        }
    }
    
    private JConverteIpDatabase checkChangedFields(JConverteIpDatabase newDatabase){
        LOGGER.info("Checking changed fields");
        JConverteIpDatabase aux = new JConverteIpDatabase();
        if(!newDatabase.getWorkMode().equals(currentDatabase.getWorkMode())) {
            aux.setWorkMode(newDatabase.getWorkMode());
        }
        if(!newDatabase.getSipHost().equals(currentDatabase.getSipHost())) {
            aux.setSipHost(newDatabase.getSipHost());
        }
        if(!newDatabase.getSiteId().equals(currentDatabase.getSiteId())) {
            aux.setSiteId(newDatabase.getSiteId());
        }
        if(!newDatabase.getUserLogin().equals(currentDatabase.getUserLogin())) {
            aux.setUserLogin(newDatabase.getUserLogin());
        }
        if(!newDatabase.getPassLogin().equals(currentDatabase.getPassLogin())) {
            aux.setPassLogin(newDatabase.getPassLogin());
        }
        if(!newDatabase.getTimeSync().equals(currentDatabase.getTimeSync())) {
            aux.setTimeSync(newDatabase.getTimeSync());
        }
        if(!newDatabase.getIpType().equals(currentDatabase.getIpType())) {
            aux.setIpType(newDatabase.getIpType());
        }
        if(!newDatabase.getIpAddress().equals(currentDatabase.getIpAddress())) {
            aux.setIpAddress(newDatabase.getIpAddress());
        }
        if(!newDatabase.getSubnetAddress().equals(currentDatabase.getSubnetAddress())) {
            aux.setSubnetAddress(newDatabase.getSubnetAddress());
        }
        if(!newDatabase.getDefaultGW().equals(currentDatabase.getDefaultGW())) {
            aux.setDefaultGW(newDatabase.getDefaultGW());
        }
        if(!newDatabase.getDns1().equals(currentDatabase.getDns1())) {
            aux.setDns1(newDatabase.getDns1());
        }
        if(!newDatabase.getDns2().equals(currentDatabase.getDns2())) {
            aux.setDns2(newDatabase.getDns2());
        }
        if(!newDatabase.getNtpServer().equals(currentDatabase.getNtpServer())) {
            aux.setNtpServer(newDatabase.getNtpServer());
        }
        if(!newDatabase.getSipName().equals(currentDatabase.getSipName())) {
            aux.setSipName(newDatabase.getSipName());
        }
        if(!newDatabase.getSipPass().equals(currentDatabase.getSipPass())) {
            aux.setSipPass(newDatabase.getSipPass());
        }
        if(!newDatabase.getServerModeExpires().equals(currentDatabase.getServerModeExpires())) {
            aux.setServerModeExpires(newDatabase.getServerModeExpires());
        }
        if(!newDatabase.getSipSessionTimerT1().equals(currentDatabase.getSipSessionTimerT1())) {
            aux.setSipSessionTimerT1(newDatabase.getSipSessionTimerT1());
        }
        if(!newDatabase.getSipSessionTimerT2().equals(currentDatabase.getSipSessionTimerT2())) {
            aux.setSipSessionTimerT2(newDatabase.getSipSessionTimerT2());
        }
        if(!newDatabase.getSipSessionTimerT4().equals(currentDatabase.getSipSessionTimerT4())) {
            aux.setSipSessionTimerT4(newDatabase.getSipSessionTimerT4());
        }
        if(!newDatabase.getSipSessionTimerTD().equals(currentDatabase.getSipSessionTimerTD())) {
            aux.setSipSessionTimerTD(newDatabase.getSipSessionTimerTD());
        }
        if(!newDatabase.getSipServerPort().equals(currentDatabase.getSipServerPort())) {
            aux.setSipServerPort(newDatabase.getSipServerPort());
        }
        if(!newDatabase.getRtpPortMin().equals(currentDatabase.getRtpPortMin())) {
            aux.setRtpPortMin(newDatabase.getRtpPortMin());
        }
        if(!newDatabase.getRtpPortMax().equals(currentDatabase.getRtpPortMax())) {
            aux.setRtpPortMax(newDatabase.getRtpPortMax());
        }
        if(!newDatabase.getVolumeGainRx().equals(currentDatabase.getVolumeGainRx())) {
            aux.setVolumeGainRx(newDatabase.getVolumeGainRx());
        }
        if(!newDatabase.getVolumeGainTx().equals(currentDatabase.getVolumeGainTx())) {
            aux.setVolumeGainTx(newDatabase.getVolumeGainTx());
        }
        if(!newDatabase.getModemRadioAccess().equals(currentDatabase.getModemRadioAccess())) {
            aux.setModemRadioAccess(newDatabase.getModemRadioAccess());
        }
        if(!newDatabase.getModemAllowRoaming().equals(currentDatabase.getModemAllowRoaming())) {
            aux.setModemAllowRoaming(newDatabase.getModemAllowRoaming());
        }
        if(!newDatabase.getModemDtmfDuration().equals(currentDatabase.getModemDtmfDuration())) {
            aux.setModemDtmfDuration(newDatabase.getModemDtmfDuration());
        }
        if(!newDatabase.getCallbackNumber().equals(currentDatabase.getCallbackNumber())) {
            aux.setCallbackNumber(newDatabase.getCallbackNumber());
        }
        if(!newDatabase.getCallbackPrefix().equals(currentDatabase.getCallbackPrefix())) {
            aux.setCallbackPrefix(newDatabase.getCallbackPrefix());
        }
        if(!newDatabase.getMassiveProvis().equals(currentDatabase.getMassiveProvis())) {
            aux.setMassiveProvis(newDatabase.getMassiveProvis());
        }
        if(!newDatabase.getMassiveProvisServer().equals(currentDatabase.getMassiveProvisServer())) {
            aux.setMassiveProvisServer(newDatabase.getMassiveProvisServer());
        }
        return aux;
    }
    
    private boolean sameNetwork(String ip1, String ip2, String mask) {
        try {
            // Callers pass strings already checked against the dotted-quad pattern, so getByName
            // parses them as literals into four bytes each instead of resolving a host name.
            byte[] a1 = InetAddress.getByName(ip1).getAddress();
            byte[] a2 = InetAddress.getByName(ip2).getAddress();
            byte[] m = InetAddress.getByName(mask).getAddress();

            System.out.println("IP1=" + ip1);
            System.out.println("IP2=" + ip2);
            System.out.println("Mask=" + mask);

            // Iterates over the first address's length and indexes the mask with the same index,
            // so all three arrays are expected to be the same length, which holds for three IPv4
            // literals.
            for (int i = 0; i < a1.length; i++) {
                if ((a1[i] & m[i]) != (a2[i] & m[i])) {
                    return false;
                }
            }
            return true;
        } catch (UnknownHostException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            return false;
        }
    }
    
    /**
     * Checks formats, lengths and ranges on the merged request and throws on the first rule
     * broken; the order decides which message the user sees. The numeric checks must come before
     * the RTP range and SIP-port checks, because those parse the port strings with
     * Integer.parseInt and rely on the earlier switches having already rejected non-numeric text.
     */
    private void changedFieldsVerification(JConverteIpDatabase newDatabase) throws Exception
    {
        LOGGER.info("Verifying changed fields");
        if (!newDatabase.getSipHost().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])")){
            throw new Exception ("Host IP\nEndereço IP Inválido\n\nUsos:\nEndereço IP (Exemplo: 192.168.1.1)\nEndereço IP:Porta (Exemplo: 192.168.1.1:65000)"); 
        }
        if (newDatabase.getSipHost().equals("0.0.0.0")){
            throw new Exception ("Host IP\nEndereço IP Inválido\n\nUsos:\nEndereço IP (Exemplo: 192.168.1.1)\nEndereço IP:Porta (Exemplo: 192.168.1.1:65000)"); 
        }
        // The limit is exclusive, since textLengthVerification uses strict less-than: site ID may
        // have at most 999 characters and the 100-limit fields at most 99.
        if(!textLengthVerification(newDatabase.getSiteId(), 1000)){
            throw new Exception ("Identificação\nLimite de Caracteres Atingido"); 
        }
        if(!textLengthVerification(newDatabase.getUserLogin(), 100)){
            throw new Exception ("Usuário do Configurador\nLimite de Caracteres Atingido"); 
        }
        if(!textLengthVerification(newDatabase.getPassLogin(), 100)){
            throw new Exception ("Senha do Configurador\nLimite de Caracteres Atingido"); 
        }
        if (!newDatabase.getIpAddress().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])")){
            throw new Exception ("Endereço IP\nEndereço IP Inválido\n\nUsos:\nEndereço IP (Exemplo: 192.168.1.1)\nEndereço IP:Porta (Exemplo: 192.168.1.1:65000)"); 
        }
        if (!newDatabase.getSubnetAddress().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])")){
            throw new Exception ("Máscara de Sub-rede\nEndereço IP Inválido\n\nUsos:\nEndereço IP (Exemplo: 192.168.1.1)\nEndereço IP:Porta (Exemplo: 192.168.1.1:65000)"); 
        }
        if (!newDatabase.getDefaultGW().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])")){
            throw new Exception ("Gateway Padrão\nEndereço IP Inválido\n\nUsos:\nEndereço IP (Exemplo: 192.168.1.1)\nEndereço IP:Porta (Exemplo: 192.168.1.1:65000)"); 
        }
        if (!newDatabase.getDns1().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])")){
            throw new Exception ("DNS1\nEndereço IP Inválido\n\nUsos:\nEndereço IP (Exemplo: 192.168.1.1)\nEndereço IP:Porta (Exemplo: 192.168.1.1:65000)"); 
        }
        if (!newDatabase.getDns2().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])")){
            throw new Exception ("DNS2\nEndereço IP Inválido\n\nUsos:\nEndereço IP (Exemplo: 192.168.1.1)\nEndereço IP:Porta (Exemplo: 192.168.1.1:65000)"); 
        }
        if(!textLengthVerification(newDatabase.getNtpServer(), 100)){
            throw new Exception ("Servidor NTP\nLimite de Caracteres Atingido"); 
        }
        // Runs only after the gateway, IP and mask have passed the octet pattern, so sameNetwork
        // always receives parseable literals here. The mask is not checked for contiguous bits, so
        // any dotted quad is applied byte by byte as given.
        if(!sameNetwork(newDatabase.getDefaultGW(), newDatabase.getIpAddress(), newDatabase.getSubnetAddress())){
            throw new Exception ("Os campos gateway e ip não pertencem a mesma rede\nVerifique e tente aplicar novamente"); 
        }
        if(!textLengthVerification(newDatabase.getSipName(), 100)){
            throw new Exception ("Usuário SIP\nLimite de Caracteres Atingido"); 
        }
        if(!textLengthVerification(newDatabase.getSipPass(), 100)){
            throw new Exception ("Senha SIP\nLimite de Caracteres Atingido"); 
        }
        // Result codes from numberVerification: 100 means not an integer, 101 means outside the
        // inclusive range, 102 means accepted. Example: 90000 returns 101 and throws the range
        // message, 3600 returns 102.
        switch (numberVerification(newDatabase.getServerModeExpires(), 60, 86400)){
        case 100:
            throw new Exception ("Tempo Expires\nCampo deve ser Numérico"); 
        case 101:
            throw new Exception ("Tempo Expires\nCampo fora da margem aceitável [60 - 86400]");
        default:
            break;
        }
        // Passing 0 for both bounds disables the range check, so the session timers only need to
        // parse as an int; negative values such as -5 are accepted.
        if(!(numberVerification(newDatabase.getSipSessionTimerT1(), 0, 0) == 102)) {
            throw new Exception ("Tempo T1\nCampo deve ser Numérico"); 
        } 
        if(!(numberVerification(newDatabase.getSipSessionTimerT2(), 0, 0) == 102)) {
            throw new Exception ("Tempo T2\nCampo deve ser Numérico"); 
        } 
        if(!(numberVerification(newDatabase.getSipSessionTimerT4(), 0, 0) == 102)) {
            throw new Exception ("Tempo T4\nCampo deve ser Numérico"); 
        } 
        if(!(numberVerification(newDatabase.getSipSessionTimerTD(), 0, 0) == 102)) {
            throw new Exception ("Tempo TD\nCampo deve ser Numérico"); 
        } 
        switch (numberVerification(newDatabase.getSipServerPort(), 1, 65535)){
        case 100:
            throw new Exception ("Porta SIP\nCampo deve ser Numérico"); 
        case 101:
            throw new Exception ("Porta SIP\nCampo fora da margem aceitável [1 - 65535]");
        default:
            break;
        }
        switch (numberVerification(newDatabase.getRtpPortMin(), 1, 65535)){
        case 100:
            throw new Exception ("Porta RTP Mínima\nCampo deve ser Numérico"); 
        case 101:
            throw new Exception ("Porta RTP Mínima\nCampo fora da margem aceitável [1 - 65535]");
        default:
            break;
        }
        switch (numberVerification(newDatabase.getRtpPortMax(), 1, 65535)){
        case 100:
            throw new Exception ("Porta RTP Máxima\nCampo deve ser Numérico"); 
        case 101:
            throw new Exception ("Porta RTP Máxima\nCampo fora da margem aceitável [1 - 65535]");
        default:
            break;
        }
        // Equal minimum and maximum pass, because rtpRangeVerification compares with
        // less-than-or-equal.
        if(!rtpRangeVerification(newDatabase.getRtpPortMin(), newDatabase.getRtpPortMax())) {
            throw new Exception("Margem das Portas RTP Inválida\nA porta máxima deve ser maior que a mínima");
        }
        // The SIP port must lie outside the inclusive RTP range. Example: SIP 5060 with RTP 10000
        // to 20000 passes; SIP 10000 or 20000 fails.
        if(!sipAndRtpPortsVerification(newDatabase.getSipServerPort(), newDatabase.getRtpPortMin(), newDatabase.getRtpPortMax())) {
            throw new Exception("A Porta SIP não pode estar contida no intervalo de portas RTP");
        }
        // An empty callback number would pass this check, but checkEmptyFields has already
        // rejected it.
        if(!checkCallbackNumber(newDatabase.getCallbackNumber())) {
            throw new Exception("Número de Callback\nVerifique o número de callback digitado");
        }
        // The prefix must be three characters starting with 0, for example 021, unless it is the
        // literal Desabilitado, which bypasses the format check.
        if(!checkCallbackPrefix(newDatabase.getCallbackPrefix()) && !newDatabase.getCallbackPrefix().equals("Desabilitado")) {
            throw new Exception("Prefíxo de Callback\nVerifique o prefíxo de callback digitado. Ele deve conter 3 números, sendo que o primeiro é sempre zero.");
        }
        // Only the length is limited here, below 150 characters; the content is not checked
        // against the IP, IP:port or URL forms the message lists, and a blank value passes.
        if(!textLengthVerification(newDatabase.getMassiveProvisServer(), 150)) {
            throw new Exception("Servidor de Provisionamento em Massa\nO servidor pode ser um endereço IP, um endereço IP:Porta ou uma URL.");
        }
    }
    
    /**
     * Turns the diff table into one set command per field, then a save command, and returns one of
     * the outcome constants that applySettings maps to exceptions.
     */
    private int sendNewSettingsOverAPI(JsonObject changedFieldsTable){
        LOGGER.info("Saving settings on Converte");
        int apiCommand;
        // Starts as API_FAIL, so a table with no entries, or with only keys that no case knows,
        // sends nothing and returns API_FAIL, which applySettings turns into an exception.
        int apiReturn = JCommomAPI.API_FAIL;
        boolean attemptStop = false;
        // Fields are sent in the table's insertion order, which is the order getChangedFields adds
        // them, because Gson's JsonObject keeps insertion order. The first field that does not end
        // in OK stops the loop, so the value checked after it is that field's.
        for (Map.Entry<String, JsonElement> entry : changedFieldsTable.entrySet()) {
            // Reset for each field, so every field gets its own full set of attempts.
            int attemptCount = 0;
            // Each key here must match a key written by getChangedFields exactly; a key with no
            // case is skipped silently and never sent.
            switch (entry.getKey()) {

                case "work_mode":
                    apiCommand = JCommomAPI.API_SET_DB_WORK_MODE;
                    break;

                case "time_sync":
                    apiCommand = JCommomAPI.API_SET_DB_TIME_SYNC;
                    break;

                case "ip_type":
                    apiCommand = JCommomAPI.API_SET_DB_IP_TYPE;
                    break;

                case "ip_address":
                    apiCommand = JCommomAPI.API_SET_DB_IP_ADDR;
                    break;

                case "subnet_address":
                    apiCommand = JCommomAPI.API_SET_DB_SUBNET_ADDR;
                    break;

                case "default_gw":
                    apiCommand = JCommomAPI.API_SET_DB_GW_DEFAULT;
                    break;

                case "dns1":
                    apiCommand = JCommomAPI.API_SET_DB_DNS1;
                    break;

                case "dns2":
                    apiCommand = JCommomAPI.API_SET_DB_DNS2;
                    break;

                case "ntp_server":
                    apiCommand = JCommomAPI.API_SET_DB_NTP_SERVER;
                    break;

                case "user_login":
                    apiCommand = JCommomAPI.API_SET_DB_USER_LOGIN;
                    break;

                case "pass_login":
                    apiCommand = JCommomAPI.API_SET_DB_PASS_LOGIN;
                    break;

                case "sip_name":
                    apiCommand = JCommomAPI.API_SET_DB_SIP_USER;
                    break;

                case "sip_pass":
                    apiCommand = JCommomAPI.API_SET_DB_SIP_PASS;
                    break;

                case "sip_host":
                    apiCommand = JCommomAPI.API_SET_DB_USER_HOST;
                    break;

                case "sip_server_port":
                    apiCommand = JCommomAPI.API_SET_DB_SERVER_PORT;
                    break;

                case "server_mode_expires":
                    apiCommand = JCommomAPI.API_SET_DB_EXPIRES;
                    break;

                case "sip_session_timer_t1":
                    apiCommand = JCommomAPI.API_SET_DB_SIP_SESSION_T1;
                    break;

                case "sip_session_timer_t2":
                    apiCommand = JCommomAPI.API_SET_DB_SIP_SESSION_T2;
                    break;

                case "sip_session_timer_t4":
                    apiCommand = JCommomAPI.API_SET_DB_SIP_SESSION_T4;
                    break;

                case "sip_session_timer_td":
                    apiCommand = JCommomAPI.API_SET_DB_SIP_SESSION_TD;
                    break;

                case "rtp_port_min":
                    apiCommand = JCommomAPI.API_SET_DB_RTP_PORT_MIN;
                    break;

                case "rtp_port_max":
                    apiCommand = JCommomAPI.API_SET_DB_RTP_PORT_MAX;
                    break;

                case "modem_radio_access":
                    apiCommand = JCommomAPI.API_SET_DB_MODEM_RADIO_ACESS;
                    break;

                case "modem_dtmf_duration":
                    apiCommand = JCommomAPI.API_SET_DB_MODEM_DTMF_DURATION;
                    break;

                case "modem_allow_roaming":
                    apiCommand = JCommomAPI.API_SET_DB_MODEM_ALLOW_ROAMING;
                    break;

                case "site_id":
                    apiCommand = JCommomAPI.API_SET_DB_SITE;
                    break;

                case "callback_number":
                    apiCommand = JCommomAPI.API_SET_DB_CALLBACK_NUMBER;
                    break;

                case "callback_prefix":
                    apiCommand = JCommomAPI.API_SET_DB_CALLBACK_PREFIX;
                    break;

                case "volume_gain_rx":
                    apiCommand = JCommomAPI.API_SET_DB_RX_GAIN;
                    break;

                case "volume_gain_tx":
                    apiCommand = JCommomAPI.API_SET_DB_TX_GAIN;
                    break;

                case "massive_provis":
                    apiCommand = JCommomAPI.API_SET_DB_MASSIVE_PROVIS;
                    break;

                case "massive_provis_server":
                    apiCommand = JCommomAPI.API_SET_DB_MASSIVE_PROVIS_SERVER;
                    break;

                // Skipping with continue also keeps apiCommand definitely assigned for the code
                // after the switch, since every other path sets it.
                default:
                    continue;
            }
            // Up to three attempts per field, ending early on OK. A tcp_timeout sets attemptStop,
            // which is never cleared, so every later field in the table is skipped and the method
            // returns 1 without sending the commit. tcp_error and FAIL are retried. An
            // unrecognised reply keeps the field's refused code and still uses up an attempt.
            apiReturn = JCommomAPI.API_FAIL;
            while(attemptCount < JCommomAPI.SOCKET_MAX_ATTEMPT && attemptStop == false){
                switch (tcpClient.doEntireTransaction(apiCommand, entry.getValue().getAsString())) {
                    case JCommomAPI.TCP_ERROR_RETURN_MESSAGE:
                        apiReturn = JCommomAPI.TCP_ERROR;
                        break;
                    case JCommomAPI.TCP_TIMEOUT_ERROR_RETURN_MESSAGE:
                        apiReturn = JCommomAPI.TCP_TIMEOUT;
                        attemptStop = true;
                        break;
                    case JCommomAPI.API_FAIL_BODY_MESSAGE:
                        apiReturn = JCommomAPI.API_FAIL;
                        break;
                    case "OK":
                        apiReturn = JCommomAPI.API_OK;
                        break;
                    default:
                        break;
                }
                if(apiReturn == JCommomAPI.API_OK){
                    break;
                }
                attemptCount++;
            } 
            // Stopping at the first failed field leaves any earlier fields already accepted by the
            // device, but the save command that follows the loop is not sent.
            if(apiReturn != JCommomAPI.API_OK){
                break;
            }
        }
        // The commit command 251 is sent only when every field ended in OK, and its
        // reply then becomes the result. For example, three fields that each answer OK, followed
        // by FAIL on 251, return 250.
        if(apiReturn == JCommomAPI.API_OK){
            switch (tcpClient.doEntireTransaction(JCommomAPI.API_SAVE_DB, "")) {
                case JCommomAPI.TCP_ERROR_RETURN_MESSAGE:
                    apiReturn = JCommomAPI.TCP_ERROR;
                    break;
                case JCommomAPI.TCP_TIMEOUT_ERROR_RETURN_MESSAGE:
                    apiReturn = JCommomAPI.TCP_TIMEOUT;
                    break;
                case JCommomAPI.API_FAIL_BODY_MESSAGE:
                    apiReturn = JCommomAPI.API_FAIL;
                    break;
                case "OK":
                    apiReturn = JCommomAPI.API_OK;
                    break;
                default:
                    break;
            }
        }
        return apiReturn;
    }

    /**
     * Sends the reboot command with an empty argument. The three known error replies become
     * exceptions with the shared transaction messages, an OK reply returns true, and any other
     * reply returns false without throwing.
     */
    private boolean rebootConverte() throws Exception {
        LOGGER.info("Rebooting Converte...");
        boolean result = false;
        switch (this.tcpClient.doEntireTransaction(JCommomAPI.API_REBOOT, "")) {
            case JCommomAPI.TCP_ERROR_RETURN_MESSAGE:
                throw new Exception(JCommomAPI.API_TRANSACTION_TCP_ERROR_MESSAGE);
            case JCommomAPI.TCP_TIMEOUT_ERROR_RETURN_MESSAGE:
                throw new Exception(JCommomAPI.API_TRANSACTION_TIMEOUT_MESSAGE);
            case JCommomAPI.API_FAIL_BODY_MESSAGE:
                throw new Exception(JCommomAPI.API_TRANSACTION_API_FAIL_MESSAGE);
            case "OK":
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * True only when the length is strictly below the limit. Example: a 100-character string with
     * limit 100 returns false.
     */
    private static boolean textLengthVerification(String field, int length){
        return (field.length() < length);
    }
    
    /**
     * Returns 100 when the text is not an int, 101 when it is outside min to max inclusive, and
     * 102 otherwise. parseInt accepts a leading + or - sign but rejects surrounding spaces, so "
     * 60" returns 100. Values beyond the int range also fail to parse and return 100.
     */
    private static int numberVerification(String field, int min, int max){
        try{
            int fieldInteger = Integer.parseInt(field);
            // A zero on either bound skips the range test completely, not just that one bound;
            // callers use 0, 0 to request a parse-only check.
            if(min == 0 || max == 0){
                return 102;
            }
            else if(fieldInteger >= min && fieldInteger <= max){
                return 102;
            }
            else{
                return 101;
            }
        } catch(NumberFormatException ex){
            return 100;
        }   
    }

    /**
     * Accepts up to 20 characters made of digits, #, * and +, in any order and count. Example:
     * +5511999990000 passes, 123-456 fails on the dash. Character.isDigit also accepts non-ASCII
     * Unicode digits.
     */
    private boolean checkCallbackNumber(String number) {
        if(number.length() > 20) {
            return false;
        }
        else {
            char[] numberCharArray = number.toCharArray();
            for(int i = 0; i<numberCharArray.length; i++) {
                if(!Character.isDigit(numberCharArray[i]) && numberCharArray[i] != '#' && numberCharArray[i] != '*' && numberCharArray[i] != '+') {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Accepts exactly three characters where the first is the character 0 and the other two are
     * digits. Example: 015 passes, 115 fails on the first character, 01 fails on length.
     */
    private boolean checkCallbackPrefix(String callbackPrefix) {
        if(callbackPrefix.length() != 3) {
            return false;
        }
        else {
            char[] callbackPrefixCharArray = callbackPrefix.toCharArray();
            if(callbackPrefixCharArray[0] != '0') {
                return false;
            }
            else {
                return Character.isDigit(callbackPrefixCharArray[1]) && Character.isDigit(callbackPrefixCharArray[2]);
            }
        }
    }
    
    /**
     * True when the SIP port is below the RTP minimum or above the RTP maximum, so a port equal to
     * either bound counts as inside the range. Integer.parseInt throws NumberFormatException on
     * non-numeric text; changedFieldsVerification calls this only after the numeric checks.
     */
    private boolean sipAndRtpPortsVerification(String sipPortString, String rtpPortMinString, String rtpPortMaxString) {
        return (Integer.parseInt(sipPortString) < Integer.parseInt(rtpPortMinString)) || (Integer.parseInt(sipPortString) > Integer.parseInt(rtpPortMaxString));
    }

    /**
     * Compares the parsed ports, so 10000 and 10000 is accepted as a one-port range.
     */
    private boolean rtpRangeVerification(String rtpPortMin, String rtpPortMax) {
        return Integer.parseInt(rtpPortMin) <= Integer.parseInt(rtpPortMax);
    }
    
    /**
     * Fills the given snapshot with one blocking request per field, each with an empty argument,
     * in this fixed order. start passes the class field itself, which this parameter shadows.
     * Every reply string is stored as returned, with no check for the client's error reply
     * constants, so after a connection problem those texts can end up as field values and later
     * fail validation or show up as differences.
     */
    private void getDatabaseParametersFromAPI(JConverteIpDatabase currentDatabase){
        LOGGER.info("Getting current database from Converte");
        // These first four values are read-only information: setDefaults, the validations and the
        // diff never use them, so they are never written back.
        currentDatabase.setConverteVersion(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_CHIPWAY_VERSION, ""));
        currentDatabase.setDbVersion(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_VERSION, ""));
        currentDatabase.setSerialNumber(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_SERIAL_NUMBER, ""));
        currentDatabase.setMacAddr(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_MAC_ADDR, ""));
        currentDatabase.setWorkMode(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_WORK_MODE, ""));
        currentDatabase.setTimeSync(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_TIME_SYNC, ""));
        currentDatabase.setIpType(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_IP_TYPE, ""));
        currentDatabase.setIpAddress(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_IP_ADDR, ""));
        currentDatabase.setSubnetAddress(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_SUBNET_ADDR, ""));
        currentDatabase.setDefaultGW(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_GW_DEFAULT, ""));
        currentDatabase.setDns1(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_DNS1, ""));
        currentDatabase.setDns2(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_DNS2, ""));
        currentDatabase.setNtpServer(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_NTP_SERVER, ""));
        currentDatabase.setUserLogin(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_USER_LOGIN, ""));
        currentDatabase.setPassLogin(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_PASS_LOGIN, ""));
        currentDatabase.setSipName(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_SIP_USER, ""));
        currentDatabase.setSipPass(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_SIP_PASS, ""));
        currentDatabase.setSipHost(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_USER_HOST, ""));
        currentDatabase.setSipServerPort(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_SERVER_PORT, ""));
        currentDatabase.setServerModeExpires(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_EXPIRES, ""));
        currentDatabase.setSipSessionTimerT1(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_SIP_SESSION_T1, ""));
        currentDatabase.setSipSessionTimerT2(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_SIP_SESSION_T2, ""));
        currentDatabase.setSipSessionTimerT4(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_SIP_SESSION_T4, ""));
        currentDatabase.setSipSessionTimerTD(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_SIP_SESSION_TD, ""));
        currentDatabase.setRtpPortMin(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_RTP_PORT_MIN, ""));
        currentDatabase.setRtpPortMax(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_RTP_PORT_MAX, ""));
        currentDatabase.setModemRadioAccess(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_MODEM_RADIO_ACESS, ""));
        currentDatabase.setModemDtmfDuration(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_MODEM_DTMF_DURATION, ""));
        currentDatabase.setModemAllowRoaming(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_MODEM_ALLOW_ROAMING, ""));
        currentDatabase.setSiteId(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_SITE, ""));
        currentDatabase.setCallbackNumber(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_CALLBACK_NUMBER, ""));
        currentDatabase.setCallbackPrefix(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_CALLBACK_PREFIX, ""));
        currentDatabase.setVolumeGainRx(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_RX_GAIN, ""));
        currentDatabase.setVolumeGainTx(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_TX_GAIN, ""));
        currentDatabase.setMassiveProvis(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_MASSIVE_PROVIS, ""));
        currentDatabase.setMassiveProvisServer(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_MASSIVE_PROVIS_SERVER, ""));
    }
    
    /**
     * Copies every non-empty field of the diff object into a JSON object under a wire key, as
     * string values. The insertion order written here is the order in which sendNewSettingsOverAPI
     * sends the fields. The keys must match the case labels there, or the field is skipped.
     */
    private JsonObject getChangedFields(JConverteIpDatabase newDatabase){
        LOGGER.info("Getting changed fields");
        JsonObject json = new JsonObject();
        if(!newDatabase.getWorkMode().equals(""))
            json.addProperty("work_mode", newDatabase.getWorkMode());
        if(!newDatabase.getTimeSync().equals(""))
            json.addProperty("time_sync", newDatabase.getTimeSync());
        if(!newDatabase.getIpType().equals(""))
            json.addProperty("ip_type", newDatabase.getIpType());
        if(!newDatabase.getIpAddress().equals(""))
            json.addProperty("ip_address", newDatabase.getIpAddress());
        if(!newDatabase.getSubnetAddress().equals(""))
            json.addProperty("subnet_address", newDatabase.getSubnetAddress());
        if(!newDatabase.getDefaultGW().equals(""))
            json.addProperty("default_gw", newDatabase.getDefaultGW());
        if(!newDatabase.getDns1().equals(""))
            json.addProperty("dns1", newDatabase.getDns1());
        if(!newDatabase.getDns2().equals(""))
            json.addProperty("dns2", newDatabase.getDns2());
        if(!newDatabase.getNtpServer().equals(""))
            json.addProperty("ntp_server", newDatabase.getNtpServer());
        if(!newDatabase.getUserLogin().equals(""))
            json.addProperty("user_login", newDatabase.getUserLogin());
        if(!newDatabase.getPassLogin().equals(""))
            json.addProperty("pass_login", newDatabase.getPassLogin());
        if(!newDatabase.getSipName().equals(""))
            json.addProperty("sip_name", newDatabase.getSipName());
        if(!newDatabase.getSipPass().equals(""))
            json.addProperty("sip_pass", newDatabase.getSipPass());
        if(!newDatabase.getSipHost().equals(""))
            json.addProperty("sip_host", newDatabase.getSipHost());
        if(!newDatabase.getSipServerPort().equals(""))
            json.addProperty("sip_server_port", newDatabase.getSipServerPort());
        if(!newDatabase.getServerModeExpires().equals(""))
            json.addProperty("server_mode_expires", newDatabase.getServerModeExpires());
        if(!newDatabase.getSipSessionTimerT1().equals(""))
            json.addProperty("sip_session_timer_t1", newDatabase.getSipSessionTimerT1());
        if(!newDatabase.getSipSessionTimerT2().equals(""))
            json.addProperty("sip_session_timer_t2", newDatabase.getSipSessionTimerT2());
        if(!newDatabase.getSipSessionTimerT4().equals(""))
            json.addProperty("sip_session_timer_t4", newDatabase.getSipSessionTimerT4());
        if(!newDatabase.getSipSessionTimerTD().equals(""))
            json.addProperty("sip_session_timer_td", newDatabase.getSipSessionTimerTD());
        if(!newDatabase.getRtpPortMin().equals(""))
            json.addProperty("rtp_port_min", newDatabase.getRtpPortMin());
        if(!newDatabase.getRtpPortMax().equals(""))
            json.addProperty("rtp_port_max", newDatabase.getRtpPortMax());
        if(!newDatabase.getModemRadioAccess().equals(""))
            json.addProperty("modem_radio_access", newDatabase.getModemRadioAccess());
        if(!newDatabase.getModemDtmfDuration().equals(""))
            json.addProperty("modem_dtmf_duration", newDatabase.getModemDtmfDuration());
        if(!newDatabase.getModemAllowRoaming().equals(""))
            json.addProperty("modem_allow_roaming", newDatabase.getModemAllowRoaming());
        if(!newDatabase.getSiteId().equals(""))
            json.addProperty("site_id", newDatabase.getSiteId());
        if(!newDatabase.getCallbackNumber().equals(""))
            json.addProperty("callback_number", newDatabase.getCallbackNumber());
        if(!newDatabase.getCallbackPrefix().equals(""))
            json.addProperty("callback_prefix", newDatabase.getCallbackPrefix());
        if(!newDatabase.getVolumeGainTx().equals(""))
            json.addProperty("volume_gain_tx", newDatabase.getVolumeGainTx());
        if(!newDatabase.getVolumeGainRx().equals(""))
            json.addProperty("volume_gain_rx", newDatabase.getVolumeGainRx());        
        // A disabled mode and its server are separate keys, so changing only the mode sends only
        // massive_provis and leaves the stored server on the device as it was.
        if(!newDatabase.getMassiveProvis().equals(""))
            json.addProperty("massive_provis", newDatabase.getMassiveProvis());        
        if(!newDatabase.getMassiveProvisServer().equals(""))
            json.addProperty("massive_provis_server", newDatabase.getMassiveProvisServer());        
        return json;
    }
    
}
