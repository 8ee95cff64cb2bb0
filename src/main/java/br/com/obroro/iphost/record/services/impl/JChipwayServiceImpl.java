/*
 * Manages one session with a Chipway IP device through a TCP client. start opens the connection
 * and reads every setting into currentDatabase, stop closes it, and applySettings pushes user
 * edits back to the device. applySettings first fills blank inputs from currentDatabase and
 * rejects fields that are still empty. It then validates the merged values, reduces them to the
 * fields that differ from currentDatabase, and turns those into a JSON object keyed by snake_case
 * names. Each entry goes out as its own set command, followed by a save command and an optional
 * reboot. Device replies are strings matched against JCommomAPI constants, and failures become
 * exceptions with Portuguese messages for the user; start must run first, since tcpClient and the
 * device values are both filled there.
 */
package br.com.obroro.iphost.record.services.impl;

import br.com.obroro.iphost.record.converte.JCommomAPI;
import br.com.obroro.iphost.record.chipway.JChipwayIpDatabase;
import br.com.obroro.iphost.record.chipway.JTcpClient;
import br.com.obroro.iphost.record.services.IChipwayService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring bean implementing IChipwayService. One instance holds both the connection and the device
 * snapshot, so every caller that shares the bean shares that state.
 */
@Service
public class JChipwayServiceImpl implements IChipwayService{

    private final Logger LOGGER = LoggerFactory.getLogger(JChipwayServiceImpl.class);

    /**
     * Null until start runs. stop, the send path of applySettings and rebootChipway all use it
     * without a null check, so start must come first. Each call to start replaces it with a new
     * client.
     */
    private JTcpClient tcpClient;

    /**
     * Snapshot of the device's settings as last read by start. Within this class only
     * getDatabaseParametersFromAPI writes it; setDefaults copies from it and checkChangedFields
     * compares against it.
     */
    private final JChipwayIpDatabase currentDatabase = new JChipwayIpDatabase();

    /**
     * Other classes cannot call new on this class; Spring still creates the bean through
     * reflection.
     */
    private JChipwayServiceImpl() {
    }

    @Override
    public JTcpClient getTcpClient() {
        return tcpClient;
    }

    /**
     * Returns the live snapshot itself, not a copy, so a caller that edits it changes what
     * setDefaults copies and what counts as changed.
     */
    @Override
    public JChipwayIpDatabase getCurrentDatabase() {
        return currentDatabase;
    }

    /**
     * Opens the connection and loads the device's current settings. Any exception thrown while
     * connecting propagates to the caller, and in that case the settings are not read.
     */
    @Override
    public void start(String ip) throws Exception {
        LOGGER.info("Starting Chipway connection");
        // A new client replaces any previous one, and the ip string is passed to it unchanged.
        tcpClient = new JTcpClient(ip);
        tcpClient.openConnection();
        // Must follow openConnection, because every read goes through the client. The values read
        // here are the baseline for every later applySettings call until start runs again.
        getDatabaseParametersFromAPI(currentDatabase);
    }

    @Override
    public void stop() {
        LOGGER.info("Closing Chipway connection");
        // Closes the client created by start. Called before any start, tcpClient is null and this
        // line throws NullPointerException.
        tcpClient.closeConnection();
    }

    @Override
    public void applySettings(JChipwayIpDatabase newDatabase, boolean reboot) throws Exception{
        int apiReturn;

        LOGGER.info("Trying to save Chipway settings");
        // Blanks must be filled first. Without this step, checkEmptyFields would reject every
        // field the user left untouched.
        setDefaults(newDatabase);

        //Verificaçoes
        checkEmptyFields(newDatabase);
        // Runs on the full merged settings before the diff is taken, so values the user did not
        // touch are validated too. A stored device value that breaks a rule blocks the whole save.
        changedFieldsVerification(newDatabase);
        // From here on, newDatabase holds only the fields whose values differ from
        // currentDatabase; the filled-in copies are dropped.
        newDatabase = checkChangedFields(newDatabase);

        // When the diff's isEmpty() is true, no command is sent, the reboot is skipped as well,
        // and the method returns normally.
        if (!newDatabase.isEmpty()){
            //Processamento
            JsonObject changedFieldsTable = getChangedFields(newDatabase);
            // Sends each changed field in the JSON's insertion order and then the save command.
            // Returns one of the JCommomAPI codes switched on below.
            apiReturn = sendNewSettingsOverAPI(changedFieldsTable);
            switch (apiReturn) {
                // Comes either from a timed-out field send, which ends the sending before the
                // save, or from a timed-out save.
                case JCommomAPI.TCP_TIMEOUT:
                    throw new Exception("Não foi possível localizar seu Chipway IP\n" +
                            "Confira seu dispositivo e sua conexão, depois tente novamente");
                case JCommomAPI.TCP_ERROR:
                    throw new Exception("Houve um problema para enviar pacotes para seu Chipway IP\n" +
                            "Confira seu dispositivo e sua conexão, depois tente novamente");
                // Reached when every sent field ended with "OK" and the save reply was not one of
                // the three error replies.
                case JCommomAPI.API_OK:
                    // Reboots only after the save step. Error replies from rebootChipway throw out
                    // of this method.
                    if (reboot) rebootChipway();
                    break;
                // Comes from a field still refused after its attempts ran out, or from a refused
                // save.
                case JCommomAPI.API_FAIL:
                    throw new Exception("O Chipway IP está recusando novas configurações no momento\n" +
                            "Confira seu dispositivo e sua conexão, depois tente novamente.");
                // Any other code matches no case, and the method returns without throwing.
                default:
            }
        }
    }

    /**
     * Copies each blank field of newDatabase from currentDatabase, changing the caller's object.
     * The checks use isEmpty, so a value made only of spaces is kept as entered. Example: a form
     * with only sipHost filled comes out with every other field equal to the device's, so the
     * later diff reduces to sipHost alone.
     */
    private void setDefaults(JChipwayIpDatabase newDatabase) throws Exception{
        LOGGER.info("Setting default");
        //Valores Padrão
        if (newDatabase.getWorkMode().isEmpty()) newDatabase.setWorkMode(currentDatabase.getWorkMode());
        if (newDatabase.getTimeSync().isEmpty()) newDatabase.setTimeSync(currentDatabase.getTimeSync());
        if (newDatabase.getUserLogin().isEmpty()) newDatabase.setUserLogin(currentDatabase.getUserLogin());
        if (newDatabase.getPassLogin().isEmpty()) newDatabase.setPassLogin(currentDatabase.getPassLogin());
        if (newDatabase.getSiteId().isEmpty()) newDatabase.setSiteId(currentDatabase.getSiteId());
        if (newDatabase.getIpType().isEmpty()) newDatabase.setIpType(currentDatabase.getIpType());
        if (newDatabase.getIpAddress().isEmpty()) newDatabase.setIpAddress(currentDatabase.getIpAddress());
        if (newDatabase.getSubnetAddress().isEmpty()) newDatabase.setSubnetAddress(currentDatabase.getSubnetAddress());
        if (newDatabase.getDefaultGW().isEmpty()) newDatabase.setDefaultGW(currentDatabase.getDefaultGW());
        if (newDatabase.getDns1().isEmpty()) newDatabase.setDns1(currentDatabase.getDns1());
        if (newDatabase.getDns2().isEmpty()) newDatabase.setDns2(currentDatabase.getDns2());
        if (newDatabase.getNtpServer().isEmpty()) newDatabase.setNtpServer(currentDatabase.getNtpServer());
        if (newDatabase.getSipName().isEmpty()) newDatabase.setSipName(currentDatabase.getSipName());
        if (newDatabase.getSipPass().isEmpty()) newDatabase.setSipPass(currentDatabase.getSipPass());
        if (newDatabase.getSipHost().isEmpty()) newDatabase.setSipHost(currentDatabase.getSipHost());
        if (newDatabase.getServerModeExpires().isEmpty())
            newDatabase.setServerModeExpires(currentDatabase.getServerModeExpires());
        if (newDatabase.getSipSessionTimerT1().isEmpty())
            newDatabase.setSipSessionTimerT1(currentDatabase.getSipSessionTimerT1());
        if (newDatabase.getSipSessionTimerT2().isEmpty())
            newDatabase.setSipSessionTimerT2(currentDatabase.getSipSessionTimerT2());
        if (newDatabase.getSipSessionTimerT4().isEmpty())
            newDatabase.setSipSessionTimerT4(currentDatabase.getSipSessionTimerT4());
        if (newDatabase.getSipSessionTimerTD().isEmpty())
            newDatabase.setSipSessionTimerTD(currentDatabase.getSipSessionTimerTD());
        if (newDatabase.getSipServerPort().isEmpty())
            newDatabase.setSipServerPort(currentDatabase.getSipServerPort());
        if (newDatabase.getRtpPortMin().isEmpty()) newDatabase.setRtpPortMin(currentDatabase.getRtpPortMin());
        if (newDatabase.getRtpPortMax().isEmpty()) newDatabase.setRtpPortMax(currentDatabase.getRtpPortMax());
        if (newDatabase.getModemRadioAccess().isEmpty())
            newDatabase.setModemRadioAccess(currentDatabase.getModemRadioAccess());
        if (newDatabase.getModemDtmfDuration().isEmpty())
            newDatabase.setModemDtmfDuration(currentDatabase.getModemDtmfDuration());
        if (newDatabase.getModemAllowRoaming().isEmpty())
            newDatabase.setModemAllowRoaming(currentDatabase.getModemAllowRoaming());
        if (newDatabase.getCallbackNumber().isEmpty())
            newDatabase.setCallbackNumber(currentDatabase.getCallbackNumber());
        if (newDatabase.getCallbackPrefix().isEmpty())
            newDatabase.setCallbackPrefix(currentDatabase.getCallbackPrefix());
        if (newDatabase.getVolumeGainTx().isEmpty()) newDatabase.setVolumeGainTx(currentDatabase.getVolumeGainTx());
        if (newDatabase.getVolumeGainRx().isEmpty()) newDatabase.setVolumeGainRx(currentDatabase.getVolumeGainRx());
        if (newDatabase.getMassiveProvis().isEmpty()) newDatabase.setMassiveProvis(currentDatabase.getMassiveProvis());
        if (newDatabase.getMassiveProvisServer().isEmpty())
            newDatabase.setMassiveProvisServer(currentDatabase.getMassiveProvisServer());
    }

    /**
     * Throws on the first field still blank after setDefaults, which happens only when the device
     * value was blank too; each message names one field. The provisioning server is required only
     * when the provisioning field equals "Habilitado" exactly, with matching case.
     */
    private void checkEmptyFields(JChipwayIpDatabase newDatabase) throws Exception{
        LOGGER.info("Checking empty fields");
        if (newDatabase.getWorkMode().isEmpty()) throw new Exception("Campo Vazio: Modo de Operação");
        if (newDatabase.getTimeSync().isEmpty()) throw new Exception("Campo Vazio: Sincronização de Tempo");
        if (newDatabase.getUserLogin().isEmpty()) throw new Exception("Campo Vazio: Usuário do Configurador");
        if (newDatabase.getPassLogin().isEmpty()) throw new Exception("Campo Vazio: Senha do Configurador");
        if (newDatabase.getSiteId().isEmpty()) throw new Exception("Campo Vazio: Identificação");
        if (newDatabase.getIpType().isEmpty()) throw new Exception("Campo Vazio: Tipo de IP");
        if (newDatabase.getIpAddress().isEmpty()) throw new Exception("Campo Vazio: Endereço IP");
        if (newDatabase.getSubnetAddress().isEmpty()) throw new Exception("Campo Vazio: Máscara de Sub-rede");
        if (newDatabase.getDefaultGW().isEmpty()) throw new Exception("Campo Vazio: Gateway Padrão");
        if (newDatabase.getDns1().isEmpty()) throw new Exception("Campo Vazio: DNS 1");
        if (newDatabase.getDns2().isEmpty()) throw new Exception("Campo Vazio: DNS 2");
        if (newDatabase.getNtpServer().isEmpty()) throw new Exception("Campo Vazio: Servidor NTP");
        if (newDatabase.getSipName().isEmpty()) throw new Exception("Campo Vazio: Usuário SIP");
        if (newDatabase.getSipPass().isEmpty()) throw new Exception("Campo Vazio: Senha SIP");
        if (newDatabase.getSipHost().isEmpty()) throw new Exception("Campo Vazio: Host IP");
        if (newDatabase.getServerModeExpires().isEmpty()) throw new Exception("Campo Vazio: Tempo Expires");
        if (newDatabase.getSipSessionTimerT1().isEmpty()) throw new Exception("Campo Vazio: Tempo T1");
        if (newDatabase.getSipSessionTimerT2().isEmpty()) throw new Exception("Campo Vazio: Tempo T2");
        if (newDatabase.getSipSessionTimerT4().isEmpty()) throw new Exception("Campo Vazio: Tempo T4");
        if (newDatabase.getSipSessionTimerTD().isEmpty()) throw new Exception("Campo Vazio: Tempo TD");
        if (newDatabase.getSipServerPort().isEmpty()) throw new Exception("Campo Vazio: Porta SIP");
        if (newDatabase.getRtpPortMin().isEmpty()) throw new Exception("Campo Vazio: Porta RTP Mínima");
        if (newDatabase.getRtpPortMax().isEmpty()) throw new Exception("Campo Vazio: Porta RTP Máxima");
        if (newDatabase.getModemRadioAccess().isEmpty()) throw new Exception("Campo Vazio: Modo de Acesso do Modem");
        if (newDatabase.getModemDtmfDuration().isEmpty())
            throw new Exception("Campo Vazio: Duração de DTMF do Modem");
        if (newDatabase.getModemAllowRoaming().isEmpty()) throw new Exception("Campo Vazio: Permissão de Roaming");
        if (newDatabase.getCallbackNumber().isEmpty()) throw new Exception("Campo Vazio: Número de Callback");
        if (newDatabase.getCallbackPrefix().isEmpty()) throw new Exception("Campo Vazio: Código de Operadora");
        if (newDatabase.getVolumeGainTx().isEmpty()) throw new Exception("Campo Vazio: Ganho TX");
        if (newDatabase.getVolumeGainRx().isEmpty()) throw new Exception("Campo Vazio: Ganho RX");
        if (newDatabase.getMassiveProvis().equals("Habilitado") && newDatabase.getMassiveProvisServer().isEmpty())
            throw new Exception("Campo Vazio: Servidor para Provisionamento");
    }

    /**
     * Builds a fresh database holding only the values that differ from currentDatabase under
     * String.equals. Fields not set here keep whatever a new JChipwayIpDatabase starts with. The
     * comparison is exact, so "080" against "80" counts as a change. The order of the checks here
     * does not affect sending, which follows getChangedFields.
     */
    private JChipwayIpDatabase checkChangedFields(JChipwayIpDatabase newDatabase){
        LOGGER.info("Checking changed fields");
        JChipwayIpDatabase aux = new JChipwayIpDatabase();
        //Checando mudanças
        if (!newDatabase.getWorkMode().equals(currentDatabase.getWorkMode()))
            aux.setWorkMode(newDatabase.getWorkMode());
        if (!newDatabase.getSipHost().equals(currentDatabase.getSipHost()))
            aux.setSipHost(newDatabase.getSipHost());
        if (!newDatabase.getSiteId().equals(currentDatabase.getSiteId()))
            aux.setSiteId(newDatabase.getSiteId());
        if (!newDatabase.getUserLogin().equals(currentDatabase.getUserLogin()))
            aux.setUserLogin(newDatabase.getUserLogin());
        if (!newDatabase.getPassLogin().equals(currentDatabase.getPassLogin()))
            aux.setPassLogin(newDatabase.getPassLogin());
        if (!newDatabase.getTimeSync().equals(currentDatabase.getTimeSync()))
            aux.setTimeSync(newDatabase.getTimeSync());
        if (!newDatabase.getIpType().equals(currentDatabase.getIpType()))
            aux.setIpType(newDatabase.getIpType());
        if (!newDatabase.getIpAddress().equals(currentDatabase.getIpAddress()))
            aux.setIpAddress(newDatabase.getIpAddress());
        if (!newDatabase.getSubnetAddress().equals(currentDatabase.getSubnetAddress()))
            aux.setSubnetAddress(newDatabase.getSubnetAddress());
        if (!newDatabase.getDefaultGW().equals(currentDatabase.getDefaultGW()))
            aux.setDefaultGW(newDatabase.getDefaultGW());
        if (!newDatabase.getDns1().equals(currentDatabase.getDns1()))
            aux.setDns1(newDatabase.getDns1());
        if (!newDatabase.getDns2().equals(currentDatabase.getDns2()))
            aux.setDns2(newDatabase.getDns2());
        if (!newDatabase.getNtpServer().equals(currentDatabase.getNtpServer()))
            aux.setNtpServer(newDatabase.getNtpServer());
        if (!newDatabase.getSipName().equals(currentDatabase.getSipName()))
            aux.setSipName(newDatabase.getSipName());
        if (!newDatabase.getSipPass().equals(currentDatabase.getSipPass()))
            aux.setSipPass(newDatabase.getSipPass());
        if (!newDatabase.getServerModeExpires().equals(currentDatabase.getServerModeExpires()))
            aux.setServerModeExpires(newDatabase.getServerModeExpires());
        if (!newDatabase.getSipSessionTimerT1().equals(currentDatabase.getSipSessionTimerT1()))
            aux.setSipSessionTimerT1(newDatabase.getSipSessionTimerT1());
        if (!newDatabase.getSipSessionTimerT2().equals(currentDatabase.getSipSessionTimerT2()))
            aux.setSipSessionTimerT2(newDatabase.getSipSessionTimerT2());
        if (!newDatabase.getSipSessionTimerT4().equals(currentDatabase.getSipSessionTimerT4()))
            aux.setSipSessionTimerT4(newDatabase.getSipSessionTimerT4());
        if (!newDatabase.getSipSessionTimerTD().equals(currentDatabase.getSipSessionTimerTD()))
            aux.setSipSessionTimerTD(newDatabase.getSipSessionTimerTD());
        if (!newDatabase.getSipServerPort().equals(currentDatabase.getSipServerPort()))
            aux.setSipServerPort(newDatabase.getSipServerPort());
        if (!newDatabase.getRtpPortMin().equals(currentDatabase.getRtpPortMin()))
            aux.setRtpPortMin(newDatabase.getRtpPortMin());
        if (!newDatabase.getRtpPortMax().equals(currentDatabase.getRtpPortMax()))
            aux.setRtpPortMax(newDatabase.getRtpPortMax());
        if (!newDatabase.getVolumeGainRx().equals(currentDatabase.getVolumeGainRx()))
            aux.setVolumeGainRx(newDatabase.getVolumeGainRx());
        if (!newDatabase.getVolumeGainTx().equals(currentDatabase.getVolumeGainTx()))
            aux.setVolumeGainTx(newDatabase.getVolumeGainTx());
        if (!newDatabase.getModemRadioAccess().equals(currentDatabase.getModemRadioAccess()))
            aux.setModemRadioAccess(newDatabase.getModemRadioAccess());
        if (!newDatabase.getModemAllowRoaming().equals(currentDatabase.getModemAllowRoaming()))
            aux.setModemAllowRoaming(newDatabase.getModemAllowRoaming());
        if (!newDatabase.getModemDtmfDuration().equals(currentDatabase.getModemDtmfDuration()))
            aux.setModemDtmfDuration(newDatabase.getModemDtmfDuration());
        if (!newDatabase.getCallbackNumber().equals(currentDatabase.getCallbackNumber()))
            aux.setCallbackNumber(newDatabase.getCallbackNumber());
        if (!newDatabase.getCallbackPrefix().equals(currentDatabase.getCallbackPrefix()))
            aux.setCallbackPrefix(newDatabase.getCallbackPrefix());
        if (!newDatabase.getMassiveProvis().equals(currentDatabase.getMassiveProvis()))
            aux.setMassiveProvis(newDatabase.getMassiveProvis());
        if (!newDatabase.getMassiveProvisServer().equals(currentDatabase.getMassiveProvisServer()))
            aux.setMassiveProvisServer(newDatabase.getMassiveProvisServer());
        return aux;
    }

    private boolean sameNetwork(String ip1, String ip2, String mask) {
        try {
            // The only caller passes strings that already matched the dotted-quad pattern, so
            // getByName parses them as literals. All three arrays then have 4 bytes, which keeps
            // indexing m by a1's length in bounds.
            byte[] a1 = InetAddress.getByName(ip1).getAddress();
            byte[] a2 = InetAddress.getByName(ip2).getAddress();
            byte[] m = InetAddress.getByName(mask).getAddress();
            // Writes the three inputs to standard output, in addition to the logger.
            System.out.println("IP1=" + ip1);
            System.out.println("IP2=" + ip2);
            System.out.println("Mask=" + mask);
            for (int i = 0; i < a1.length; i++)
                if ((a1[i] & m[i]) != (a2[i] & m[i]))
                    return false;
        } catch (UnknownHostException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            return false;
        }
        return true;
    }

    /**
     * Checks format, length and range on the merged settings and throws on the first failure, so
     * the user sees one message at a time. It runs before checkChangedFields, on every field
     * rather than only changed ones. Order matters: the IP fields match the pattern before
     * sameNetwork runs. Each port also passes numberVerification before rtpRangeVerification and
     * sipAndRtpPortsVerification call Integer.parseInt, which would otherwise throw
     * NumberFormatException out of this method.
     */
    private void changedFieldsVerification(JChipwayIpDatabase newDatabase)throws Exception{
        int result;
        LOGGER.info("Verifying changed fields");
        //Verificação
        if (!newDatabase.getSipHost().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])"))
            throw new Exception("Host IP\n" +
                    "Endereço IP Inválido\n" +
                    "\n" +
                    "Usos:\n" +
                    "Endereço IP (Exemplo: 192.168.1.1)\n" +
                    "Endereço IP:Porta (Exemplo: 192.168.1.1:65000)");
        if (newDatabase.getSipHost().equals("0.0.0.0"))
            throw new Exception("Host IP\n" +
                    "Endereço IP Inválido\n" +
                    "\n" +
                    "Usos:\n" +
                    "Endereço IP (Exemplo: 192.168.1.1)\n" +
                    "Endereço IP:Porta (Exemplo: 192.168.1.1:65000)");
        // textLengthVerification requires a length below the limit. Identification therefore
        // accepts at most 999 characters, and the fields limited to 100 accept at most 99.
        if (!textLengthVerification(newDatabase.getSiteId(), 1000))
            throw new Exception("Identificação\n" +
                    "Limite de Caracteres Atingido");
        if (!textLengthVerification(newDatabase.getUserLogin(), 100))
            throw new Exception("Usuário do Configurador\n" +
                    "Limite de Caracteres Atingido");
        if (!textLengthVerification(newDatabase.getPassLogin(), 100))
            throw new Exception("Senha do Configurador\n" +
                    "Limite de Caracteres Atingido");
        // Device address, mask, gateway and both DNS servers use the same dotted-quad pattern, and
        // each must pass it before sameNetwork converts them below.
        if (!newDatabase.getIpAddress().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])"))
            throw new Exception("Endereço IP\n" +
                    "Endereço IP Inválido\n" +
                    "\n" +
                    "Usos:\n" +
                    "Endereço IP (Exemplo: 192.168.1.1)\n" +
                    "Endereço IP:Porta (Exemplo: 192.168.1.1:65000)");
        if (!newDatabase.getSubnetAddress().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])"))
            throw new Exception("Máscara de Sub-rede\n" +
                    "Endereço IP Inválido\n" +
                    "\n" +
                    "Usos:\n" +
                    "Endereço IP (Exemplo: 192.168.1.1)\n" +
                    "Endereço IP:Porta (Exemplo: 192.168.1.1:65000)");
        if (!newDatabase.getDefaultGW().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])"))
            throw new Exception("Gateway Padrão\n" +
                    "Endereço IP Inválido\n" +
                    "\n" +
                    "Usos:\n" +
                    "Endereço IP (Exemplo: 192.168.1.1)\n" +
                    "Endereço IP:Porta (Exemplo: 192.168.1.1:65000)");
        if (!newDatabase.getDns1().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])"))
            throw new Exception("DNS1\n" +
                    "Endereço IP Inválido\n" +
                    "\n" +
                    "Usos:\n" +
                    "Endereço IP (Exemplo: 192.168.1.1)\n" +
                    "Endereço IP:Porta (Exemplo: 192.168.1.1:65000)");
        if (!newDatabase.getDns2().matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])"))
            throw new Exception("DNS2\n" +
                    "Endereço IP Inválido\n" +
                    "\n" +
                    "Usos:\n" +
                    "Endereço IP (Exemplo: 192.168.1.1)\n" +
                    "Endereço IP:Porta (Exemplo: 192.168.1.1:65000)");
        if (!textLengthVerification(newDatabase.getNtpServer(), 100))
            throw new Exception("Servidor NTP\n" +
                    "Limite de Caracteres Atingido");
        if (!sameNetwork(newDatabase.getDefaultGW(),newDatabase.getIpAddress(),newDatabase.getSubnetAddress()))
            throw new Exception("Os campos gateway e ip não pertencem a mesma rede\n" +
                    "Verifique e tente aplicar novamente");
        if (!textLengthVerification(newDatabase.getSipName(), 100))
            throw new Exception("Usuário SIP\n" +
                    "Limite de Caracteres Atingido");
        if (!textLengthVerification(newDatabase.getSipPass(), 100))
            throw new Exception("Senha SIP\n" +
                    "Limite de Caracteres Atingido");
        // numberVerification returns 100 for a non-integer, 101 for a value out of range and 102
        // for an accepted value. Expires must lie between 60 and 86400 inclusive, so "30" gives
        // 101 and "3600" gives 102.
        result = numberVerification(newDatabase.getServerModeExpires(), 60, 86400);
        switch (result) {
            case 100:
                throw new Exception("Tempo Expires\n" +
                        "Campo deve ser Numérico");
            case 101:
                throw new Exception("Tempo Expires\n" +
                        "Campo fora da margem aceitável [60 - 86400]");
            default:
        }
        // Bounds of 0 and 0 turn off the range test, so the timers only need to parse as an int.
        // "-5" and "0" are accepted; "1.5" is not.
        result = numberVerification(newDatabase.getSipSessionTimerT1(), 0, 0);
        if (result != 102)
            throw new Exception("Tempo T1\n" +
                    "Campo deve ser Numérico");
        result = numberVerification(newDatabase.getSipSessionTimerT2(), 0, 0);
        if (result != 102)
            throw new Exception("Tempo T2\n" +
                    "Campo deve ser Numérico");
        result = numberVerification(newDatabase.getSipSessionTimerT4(), 0, 0);
        if (result != 102)
            throw new Exception("Tempo T4\n" +
                    "Campo deve ser Numérico");
        result = numberVerification(newDatabase.getSipSessionTimerTD(), 0, 0);
        if (result != 102)
            throw new Exception("Tempo TD\n" +
                    "Campo deve ser Numérico");
        // Accepts integers from 1 to 65535 inclusive, the same bounds as the message.
        result = numberVerification(newDatabase.getSipServerPort(), 1, 65535);
        switch (result) {
            case 100:
                throw new Exception("Porta SIP\n" +
                        "Campo deve ser Numérico");
            case 101:
                throw new Exception("Porta SIP\n" +
                        "Campo fora da margem aceitável [1 - 65535]");
            default:
        }
        // Both RTP bounds get the same 1 to 65535 check as the SIP port before the range checks
        // below parse them.
        result = numberVerification(newDatabase.getRtpPortMin(), 1, 65535);
        switch (result) {
            case 100:
                throw new Exception("Porta RTP Mínima\n" +
                        "Campo deve ser Numérico");
            case 101:
                throw new Exception("Porta RTP Mínima\n" +
                        "Campo fora da margem aceitável [1 - 65535]");
            default:
        }
        result = numberVerification(newDatabase.getRtpPortMax(), 1, 65535);
        switch (result) {
            case 100:
                throw new Exception("Porta RTP Máxima\n" +
                        "Campo deve ser Numérico");
            case 101:
                throw new Exception("Porta RTP Máxima\n" +
                        "Campo fora da margem aceitável [1 - 65535]");
            default:
        }
        // Passes when the minimum is at most the maximum, for example 10000 and 20000, or 10000
        // and 10000.
        if (!rtpRangeVerification(newDatabase.getRtpPortMin(), newDatabase.getRtpPortMax()))
            throw new Exception("Margem das Portas RTP Inválida\n" +
                    "A porta máxima deve ser maior que a mínima");
        // Rejects a SIP port inside the RTP range, with both ends included. With RTP 10000 to
        // 20000, SIP 5060 passes, while 10000 or 15000 throws.
        if (!sipAndRtpPortsVerification(newDatabase.getSipServerPort(), newDatabase.getRtpPortMin(), newDatabase.getRtpPortMax()))
            throw new Exception("A Porta SIP não pode estar contida no intervalo de portas RTP");
        // Allows up to 20 characters, each a digit, '#', '*' or '+'. An empty value would pass
        // this check, but checkEmptyFields has already rejected it.
        if (!checkCallbackNumber(newDatabase.getCallbackNumber()))
            throw new Exception("Número de Callback\n" +
                    "Verifique o número de callback digitado");
        // The prefix is accepted either as exactly three digits starting with 0, such as "021", or
        // as the literal "Desabilitado".
        if (!checkCallbackPrefix(newDatabase.getCallbackPrefix()) && !newDatabase.getCallbackPrefix().equals("Desabilitado"))
            throw new Exception("Prefíxo de Callback\n" +
                    "Verifique o prefíxo de callback digitado. Ele deve conter 3 números, sendo que o primeiro é sempre zero.");

        // Only the length is tested here, up to 149 characters, whether or not provisioning is
        // enabled.
        if (!textLengthVerification(newDatabase.getMassiveProvisServer(), 150))
            throw new Exception("Servidor de Provisionamento em Massa\n" +
                    "O servidor pode ser um endereço IP, um endereço IP:Porta ou uma URL.");
    }

    /**
     * Sends each entry of the table as its own set command, retrying per field, and stops at the
     * first field that does not end with OK. The returned code maps the last reply: TCP_ERROR,
     * TCP_TIMEOUT, API_FAIL or API_OK. Example: with dns1 and dns2 changed, a TCP error then OK on
     * dns1 moves on to dns2. A timeout on dns2 sets attemptStop, leaves the loop, skips the save
     * and returns TCP_TIMEOUT. An empty table sends nothing and returns the initial API_FAIL.
     */
    private int sendNewSettingsOverAPI(JsonObject changedFieldsTable){
        int apiReturn = JCommomAPI.API_FAIL;
        // Shared across all fields. Once a timeout sets it, no further attempt runs for any field.
        boolean attemptStop = false;
        int apiCommand;
        String result;

        LOGGER.info("Saving settings on Chipway");
        // Gson's JsonObject keeps insertion order, so fields go out in the order getChangedFields
        // added them, starting with work_mode.
        for (Map.Entry<String, JsonElement> entry : changedFieldsTable.entrySet()) {
            // Reset for each field, so every field gets its own attempt budget.
            int attemptCount = 0;
            // Maps each JSON key to its set command. The keys must match the names used in
            // getChangedFields exactly.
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
                default:
                    // An unknown key is skipped without sending anything and without touching
                    // apiReturn, so the previous field's result stands.
                    continue;
            }

            // Each field starts as refused, so a field that never gets a recognized reply fails.
            apiReturn = JCommomAPI.API_FAIL;
            // Up to 3 attempts per field; a timeout stops all further sends
            while (attemptCount < JCommomAPI.SOCKET_MAX_ATTEMPT && !attemptStop) {
                // Sends the field's value as text. getAsString works here because getChangedFields
                // adds only string properties.
                result = tcpClient.doEntireTransaction(apiCommand, entry.getValue().getAsString());
                switch (result) {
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
                    // An unrecognized reply keeps whatever an earlier attempt mapped to, API_FAIL
                    // if there was none, and still uses up an attempt.
                    default:
                }
                // Counted for every reply, OK included, so SOCKET_MAX_ATTEMPT bounds the total
                // number of sends per field.
                attemptCount++;
                // OK ends the retries at once. TCP_ERROR and API_FAIL replies are tried again
                // until the attempt limit is reached.
                if (apiReturn == JCommomAPI.API_OK)
                    break;
            }
            // A field that used up its attempts without OK ends the sending with its code.
            if (apiReturn != JCommomAPI.API_OK)
                break;
        }

        // Command 251 is sent only when every field ended with OK, and its reply replaces the
        // return code.
        if (apiReturn == JCommomAPI.API_OK){
            // Asks the device to store the changes. This command is sent once, with no retry.
            result = tcpClient.doEntireTransaction(JCommomAPI.API_SAVE_DB, "");
            switch (result) {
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
                // Any reply outside the four cases above leaves API_OK in place.
                default:
            }
        }
        return apiReturn;
    }

    /**
     * Sends the reboot command once. Each error reply becomes the same exception that
     * applySettings raises for the matching send code. Returns true for "OK" and false for any
     * other reply.
     */
    private boolean rebootChipway() throws Exception{
        String result;
        LOGGER.info("Rebooting Chipway...");
        boolean rebooted = false;
        result = tcpClient.doEntireTransaction(JCommomAPI.API_REBOOT, "");
        switch (result) {
            case JCommomAPI.TCP_ERROR_RETURN_MESSAGE:
                throw new Exception("Houve um problema para enviar pacotes para seu Chipway IP\n" +
                        "Confira seu dispositivo e sua conexão, depois tente novamente");
            case JCommomAPI.TCP_TIMEOUT_ERROR_RETURN_MESSAGE:
                throw new Exception("Não foi possível localizar seu Chipway IP\n" +
                        "Confira seu dispositivo e sua conexão, depois tente novamente");
            case JCommomAPI.API_FAIL_BODY_MESSAGE:
                throw new Exception("O Chipway IP está recusando novas configurações no momento\n" +
                        "Confira seu dispositivo e sua conexão, depois tente novamente.");
            case "OK":
                rebooted = true;
                break;
            default:
        }
        return rebooted;
    }

    //Funçoes auxiliares
    private static boolean textLengthVerification(String field, int length) {
        // True only when the value is shorter than the limit. With a limit of 100, a 99-character
        // value passes and a 100-character value fails.
        return field.length() < length;
    }

    /**
     * Parses field as an int. It returns 100 for a non-integer, including values beyond int range,
     * 101 for a value outside min to max inclusive, and 102 otherwise. Passing 0 for either bound
     * skips the range test entirely.
     */
    private static int numberVerification(String field, int min, int max) {
        try {
            int fieldInteger = Integer.parseInt(field);
            if (min != 0 && max != 0)
                if (fieldInteger < min || fieldInteger > max)
                    return 101;
            return 102;
        } catch (NumberFormatException ex) {
            return 100;
        }
    }

    private boolean checkCallbackNumber(String number) {
        // The length limit comes first: more than 20 characters fails before any character is
        // checked.
        if (number.length() > 20){
            return false;
        }
        char[] numberCharArray = number.toCharArray();
        for (int i = 0; i < numberCharArray.length; i++) {
            // Each non-digit must be '#', '*' or '+'. "+55*123#" passes and "12-34" fails.
            if (!Character.isDigit(numberCharArray[i]))
                if (numberCharArray[i] != '#')
                    if (numberCharArray[i] != '*')
                        if (numberCharArray[i] != '+')
                            return false;
        }
        return true;
    }

    private boolean checkCallbackPrefix(String callbackPrefix) {
        // Requires exactly three characters: the first must be the character '0' and the other two
        // digits. "012" passes, while "12" and "112" fail.
        if (callbackPrefix.length() != 3){
            return false;
        }
        char[] callbackPrefixCharArray = callbackPrefix.toCharArray();
        if (callbackPrefixCharArray[0] != '0')
            return false;
        return Character.isDigit(callbackPrefixCharArray[1]) && Character.isDigit(callbackPrefixCharArray[2]);
    }

    private boolean sipAndRtpPortsVerification(String sipPortString, String rtpPortMinString, String rtpPortMaxString){
        // True when the SIP port lies outside the range from min to max. It assumes all three
        // strings parse as int, which changedFieldsVerification ensures before calling.
        if (Integer.parseInt(sipPortString) < Integer.parseInt(rtpPortMinString) ||
                Integer.parseInt(sipPortString) > Integer.parseInt(rtpPortMaxString))
            return true;
        return false;
    }

    private boolean rtpRangeVerification(String rtpPortMin, String rtpPortMax){
        // Assumes both strings parse as int, and is true when min is at most max.
        return Integer.parseInt(rtpPortMin) <= Integer.parseInt(rtpPortMax);
    }

    /**
     * Reads every setting with one get command per field over the open client and fills the given
     * object in place; start passes currentDatabase. Each reply string goes straight into its
     * setter. Whatever the client returns is therefore what setDefaults later copies and what
     * checkChangedFields compares against.
     */
    private void getDatabaseParametersFromAPI(JChipwayIpDatabase currentDatabase){
        LOGGER.info("Getting current database from Chipway");

        // The first four values are for identification only. They appear in none of setDefaults,
        // checkChangedFields or getChangedFields, so they are never sent back.
        currentDatabase.setChipwayVersion(tcpClient.doEntireTransaction(JCommomAPI.API_GET_DB_CHIPWAY_VERSION, ""));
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

    private JsonObject getChangedFields(JChipwayIpDatabase newDatabase){
        LOGGER.info("Getting changed fields");

        JsonObject json = new JsonObject();
        if (!newDatabase.getWorkMode().equals(""))
            json.addProperty("work_mode",newDatabase.getWorkMode());
        if (!newDatabase.getTimeSync().equals(""))
            json.addProperty("time_sync",newDatabase.getTimeSync());
        if (!newDatabase.getIpType().equals(""))
            json.addProperty("ip_type",newDatabase.getIpType());
        if (!newDatabase.getIpAddress().equals(""))
            json.addProperty("ip_address",newDatabase.getIpAddress());
        if (!newDatabase.getSubnetAddress().equals(""))
            json.addProperty("subnet_address",newDatabase.getSubnetAddress());
        if (!newDatabase.getDefaultGW().equals(""))
            json.addProperty("default_gw",newDatabase.getDefaultGW());
        if (!newDatabase.getDns1().equals(""))
            json.addProperty("dns1",newDatabase.getDns1());
        if (!newDatabase.getDns2().equals(""))
            json.addProperty("dns2",newDatabase.getDns2());
        if (!newDatabase.getNtpServer().equals(""))
            json.addProperty("ntp_server",newDatabase.getNtpServer());
        if (!newDatabase.getUserLogin().equals(""))
            json.addProperty("user_login",newDatabase.getUserLogin());
        if (!newDatabase.getPassLogin().equals(""))
            json.addProperty("pass_login",newDatabase.getPassLogin());
        if (!newDatabase.getSipName().equals(""))
            json.addProperty("sip_name",newDatabase.getSipName());
        if (!newDatabase.getSipPass().equals(""))
            json.addProperty("sip_pass",newDatabase.getSipPass());
        if (!newDatabase.getSipHost().equals(""))
            json.addProperty("sip_host",newDatabase.getSipHost());
        if (!newDatabase.getSipServerPort().equals(""))
            json.addProperty("sip_server_port",newDatabase.getSipServerPort());
        if (!newDatabase.getServerModeExpires().equals(""))
            json.addProperty("server_mode_expires",newDatabase.getServerModeExpires());
        if (!newDatabase.getSipSessionTimerT1().equals(""))
            json.addProperty("sip_session_timer_t1",newDatabase.getSipSessionTimerT1());
        if (!newDatabase.getSipSessionTimerT2().equals(""))
            json.addProperty("sip_session_timer_t2",newDatabase.getSipSessionTimerT2());
        if (!newDatabase.getSipSessionTimerT4().equals(""))
            json.addProperty("sip_session_timer_t4",newDatabase.getSipSessionTimerT4());
        if (!newDatabase.getSipSessionTimerTD().equals(""))
            json.addProperty("sip_session_timer_td",newDatabase.getSipSessionTimerTD());
        if (!newDatabase.getRtpPortMin().equals(""))
            json.addProperty("rtp_port_min",newDatabase.getRtpPortMin());
        if (!newDatabase.getRtpPortMax().equals(""))
            json.addProperty("rtp_port_max",newDatabase.getRtpPortMax());
        if (!newDatabase.getModemRadioAccess().equals(""))
            json.addProperty("modem_radio_access",newDatabase.getModemRadioAccess());
        if (!newDatabase.getModemDtmfDuration().equals(""))
            json.addProperty("modem_dtmf_duration",newDatabase.getModemDtmfDuration());
        if (!newDatabase.getModemAllowRoaming().equals(""))
            json.addProperty("modem_allow_roaming",newDatabase.getModemAllowRoaming());
        if (!newDatabase.getSiteId().equals(""))
            json.addProperty("site_id",newDatabase.getSiteId());
        if (!newDatabase.getCallbackNumber().equals(""))
            json.addProperty("callback_number",newDatabase.getCallbackNumber());
        if (!newDatabase.getCallbackPrefix().equals(""))
            json.addProperty("callback_prefix",newDatabase.getCallbackPrefix());
        if (!newDatabase.getVolumeGainTx().equals(""))
            json.addProperty("volume_gain_tx",newDatabase.getVolumeGainTx());
        if (!newDatabase.getVolumeGainRx().equals(""))
            json.addProperty("volume_gain_rx",newDatabase.getVolumeGainRx());
        if (!newDatabase.getMassiveProvis().equals(""))
            json.addProperty("massive_provis",newDatabase.getMassiveProvis());
        if (!newDatabase.getMassiveProvisServer().equals(""))
            json.addProperty("massive_provis_server",newDatabase.getMassiveProvisServer());
        return json;
    }

}
