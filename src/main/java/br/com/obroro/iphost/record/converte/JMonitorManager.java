package br.com.obroro.iphost.record.converte;

import br.com.obroro.iphost.record.services.IConverteService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Class responsible for getting messages from Converte's monitor mode
 */
public class JMonitorManager {

	private final Logger LOGGER = Logger.getLogger(JMonitorManager.class);
	private final IConverteService converteService;
	private final JTcpClient tcpClient;

	/**
	 * Copy-on-write so that the listener thread can iterate while other threads add emitters. Dead
	 * ones are removed only after the loop.
	 */
	final List<SseEmitter> emitters = new CopyOnWriteArrayList<>();
	
	/**
	 * Read by the listener thread on every iteration. It is cleared by stop(), by command 170, or
	 * by a failed start.
	 */
	private volatile boolean monitorOn = false;
	//<editor-fold defaultstate="collapsed" desc="Getters and Setters">
	public boolean isMonitorOn() {
		return monitorOn;
	}
	//</editor-fold>
	
	/**
	 * The service is handed in, so its TCP client is there when the constructor reads it.
	 */
	public JMonitorManager(IConverteService converteService){
		this.converteService = converteService;
		tcpClient = converteService.getTcpClient();
	}

	/**
	 * Sends command 160 with an empty body. An answer other than the four cases below leaves
	 * monitorOn unchanged and starts no listener.
	 */
	public void start() throws Exception {
		LOGGER.info("Starting Converte Monitor");

		//Sends the request for activating monitor mode and checks Converte's answer
		switch (tcpClient.doEntireTransaction(JCommomAPI.API_MONITOR_ON, "")) {
			case JCommomAPI.TCP_ERROR_RETURN_MESSAGE:
				monitorOn = false;
				throw new Exception(JCommomAPI.API_TRANSACTION_TCP_ERROR_MESSAGE);
			case JCommomAPI.TCP_TIMEOUT_ERROR_RETURN_MESSAGE:
				monitorOn = false;
				throw new Exception(JCommomAPI.API_TRANSACTION_TIMEOUT_MESSAGE);
			case JCommomAPI.API_FAIL_BODY_MESSAGE:
				monitorOn = false;
				throw new Exception(JCommomAPI.API_TRANSACTION_API_FAIL_MESSAGE);
			case "OK":
				monitorOn = true;
				startListenMonitorMessages();
				break;
		}
	}
    private void startListenMonitorMessages(){
		LOGGER.info("Starting Converte Monitor Listener");
		
		//sets a larger timeout on the socket connection because Converte is not always sending packets
		tcpClient.setSocketTimeout(JCommomAPI.SOCKET_MONITOR_TIMEOUT);
		//Creates a new thread for waiting monitor's messages
		new Thread(() -> {
			// Counts consecutive null packages. A read timeout, a read error and a bad CRC all
			// give null. With the 10 s timeout, five in a row means about 50 s without a valid
			// packet.
			int errorCount = 0; //it's used to finish listening when lose connection
			JMonitor monitor = new JMonitor();
			while (monitorOn) {
				JPackageAPI receivedPackage = tcpClient.receiveMonitorMessage(); //Waits for a new monitor's message
				// Leaving here also clears monitorOn and restores the timeout after the loop.
				if(receivedPackage == null && ++errorCount >= 5){ //when reached the maximum errors admitted finishes listening
					monitorOn = false;
					break;
				}
				// Empty bodies are skipped, but the current state is still sent below.
				if(receivedPackage != null && receivedPackage.getBody() != null && !receivedPackage.getBody().isEmpty()){
					String body = JCommomAPI.formatApiString(receivedPackage.getBody());
					errorCount = 0; //resets the errors
					switch(receivedPackage.getCommand()){ //does some action depending on the command received
						case JCommomAPI.API_MONITOR_SERVICO:
							// Any other body leaves the previous value unchanged.
							if(body.equals("Disponivel"))monitor.setServiceAvailable(true);
							else if(body.equals("indisponivel"))monitor.setServiceAvailable(false);
								break;
						case JCommomAPI.API_MONITOR_SIM_CARD:
							if(body.equals("Presente"))monitor.setSimCardPresent(true);
							else if(body.equals("Ausente"))monitor.setSimCardPresent(false);
								break;
						case JCommomAPI.API_MONITOR_POTENCIA:
							// A non-numeric body throws NumberFormatException, which ends the
							// listener thread.
							monitor.setSignalPower(Integer.parseInt(body));
								break;
						case JCommomAPI.API_MONITOR_ROAMING:
							// Any body other than "Sim" counts as not roaming.
							if(body.equals("Sim"))monitor.setRoaming(true);
							else monitor.setRoaming(false);
								break;
						case JCommomAPI.API_MONITOR_BANDA:
							// Unknown band strings keep the previous band value.
							switch(body){ //translates Converte's string to the bandIndication's number
								case "GSM 850 MHz":monitor.setBandIndication(1);break;
								case "GSM 900 MHz and E-GSM":monitor.setBandIndication(2);break;
								case "DCS 1800 MHz":monitor.setBandIndication(3);break;
								case "PCS 1900 MHz":monitor.setBandIndication(4);break;
								case "UMTS Band I (2100 MHz)":monitor.setBandIndication(5);break;
								case "UMTS Band II (1900 MHz)":monitor.setBandIndication(6);break;
								case "UMTS Band V (850 MHz)":monitor.setBandIndication(7);break;
								case "UMTS Band VI (800 MHz)":monitor.setBandIndication(8);break;
								case "UMTS Band VIII (900 MHz)":monitor.setBandIndication(9);break;
								case "UMTS Band XIX (800 MHz)":monitor.setBandIndication(10);break;
							}
								break;
						case JCommomAPI.API_MONITOR_OPERADORA:
							monitor.setOperator(body);
							break;
						case JCommomAPI.API_MONITOR_NUMERO:
							monitor.setNumber(body);
							break;
						case JCommomAPI.API_MONITOR_TIPO_CONEXAO:
							switch(body){ //translates Converte's string to the short connection type label
								case "UMTS (3G)":monitor.setConnectionType("3G");break;
								case "GSM (2G)":monitor.setConnectionType("2G");break;
							}
							break;
						case JCommomAPI.API_MONITOR_MODO_DE_REGISTRO:
							monitor.setRegisterMode(body);
							break;
						case JCommomAPI.API_MONITOR_OFF: //Converte finished monitor
							// The loop ends after this iteration, and the state is still sent once
							// more below.
							monitorOn = false;
							break;
						case JCommomAPI.API_MONITOR_SIP_DENY: //SIP call denied
							monitor.setSipCallFlowNumber(body);
							monitor.setCallFlowStatus("Ligação Negada");
							break;
						case JCommomAPI.API_MONITOR_MODEM_DENY: //GSM call denied
							monitor.setGsmCallFlowNumber(body);
							monitor.setCallFlowStatus("Ligação Negada");
							break;
						case JCommomAPI.API_MONITOR_CONNECT: //Call connected
							monitor.setCallFlowStatus("Conectado");
							break;
						case JCommomAPI.API_MONITOR_SIP_RING: //Call through the GSM interface
							monitor.setGsmCallFlowNumber(body);
							monitor.setCallFlowStatus("Chamando");
							break;
						case JCommomAPI.API_MONITOR_MODEM_RING: //Call through the SIP interface
							monitor.setSipCallFlowNumber(body);
							monitor.setCallFlowStatus("Chamando");
							break;
						case JCommomAPI.API_MONITOR_DISCONNECT: //Call finished
							monitor.setCallFlowStatus("Desconectado");
							break;
						default: //If this happens, an unexpected command was received
							LOGGER.error("Monitor Unexpected Message [" +  receivedPackage.getCommand()+ ", " + JCommomAPI.formatApiString(receivedPackage.getBody()) + "]");
							System.out.println("Monitor Unexpected Message [" +  receivedPackage.getCommand()+ ", " + JCommomAPI.formatApiString(receivedPackage.getBody()) + "]");
							break;
					}
				}
				// Runs on every iteration, including timeouts and ignored packets, so subscribers
				// receive the same state repeatedly.
				addMonitorToSend(monitor); //sends the current monitor state to every emitter
			}
			// Uses a short timeout to read one pending message left on the socket, then restores
			// the 5000 ms default used by openConnection.
			tcpClient.setSocketTimeout(500);
			tcpClient.receiveMonitorMessage();
			tcpClient.setSocketTimeout(JCommomAPI.SOCKET_GENERAL_TIMEOUT);
        }).start();
    }
	/**
	 * An emitter whose send throws IOException is dropped, so a closed client is not retried.
	 */
	private void addMonitorToSend(JMonitor monitor){
		List<SseEmitter> deadEmitters = new ArrayList<>();
		emitters.forEach(emitter -> {
			try {
			emitter.send(SseEmitter.event().data(monitor));
			} catch (IOException ex) {
				deadEmitters.add(emitter);
			}
		});
		emitters.removeAll(deadEmitters);
	}
	
	/**
	 * Stops the thread for listening monitor packages
	 */
	public void stop(){
		LOGGER.info("Stopping Converte Monitor");
		// Cleared before sending 170. The listener only checks the flag after its current read
		// returns, which can take up to the 10 s timeout.
		monitorOn = false;
		//Sends the command for finishing monitor and restores the default timeout
		tcpClient.sendRequest(new JPackageAPI(JCommomAPI.API_MONITOR_OFF, ""));
		tcpClient.setSocketTimeout(JCommomAPI.SOCKET_GENERAL_TIMEOUT);
	}
}
