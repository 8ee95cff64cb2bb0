/*
 * Holds the constants of a one-byte command protocol with a device reached over sockets: ports,
 * timeouts and a retry count, TCP result codes, command codes for reading and writing stored
 * settings, system and GSM status, contacts, SMS and monitoring, plus reply codes, Portuguese user
 * messages and field labels. Three static helpers work on Strings. encryptation and decryptation
 * apply the same repeating XOR with the private key, and formatApiString cuts a String at its
 * first zero byte. Every field is static final and the methods keep no state, so they can be
 * called in any order.
 */
package br.com.obroro.iphost.record.converte;

/*  
 *  Biblioteca de parâmetros de configuração da API de comunicação
 *    
*/


public class JCommomAPI
{
	public static final String IP_REGEX = "";
	public static final String IP_PORT_REGEX = "";
	public static final String ONCETA_BROADCAST_IP = "";
	
	public static final int ONCETA_PORT = 51748; 
	public static final String ONCETA_MESSAGE = "#ONCETA#"; 
	/**
	 * SOCKET_SMS_TIMEOUT is ten times SOCKET_GENERAL_TIMEOUT (50000 / 5000) and five times
	 * SOCKET_MONITOR_TIMEOUT (50000 / 10000); this class attaches no unit to these ints and does
	 * not use them itself.
	 */
	public static final int SOCKET_PORT = 65000;  
	public static final int SOCKET_MONITOR_TIMEOUT = 10000;
	public static final int SOCKET_SMS_TIMEOUT = 50000;
	public static final int SOCKET_GENERAL_TIMEOUT = 5000; 
	public static final int SOCKET_MAX_ATTEMPT = 3;  
	
	/**
	 * The three result codes 0, 1 and 2 are distinct. The two message strings below match the
	 * timeout and error codes by name only, since nothing in this class maps a code to its
	 * message.
	 */
	public static final int TCP_SUCCESS = 0;
	public static final int TCP_TIMEOUT = 1;
	public static final int TCP_ERROR = 2;
	public static final String TCP_TIMEOUT_ERROR_RETURN_MESSAGE = "tcp_timeout";
	public static final String TCP_ERROR_RETURN_MESSAGE = "tcp_error";
	
	/**
	 * Private, so only encryptation and decryptation read it; both read it again on every call, so
	 * the transform cannot differ between them.
	 */
	private static final String CRYPTOGRAPH_KEY = ""; 
	/**
	 * 0xBA is 186 and fits in one unsigned byte.
	 */
	public static final int CRC_SEED = 0xBA;  
 
	/**
	 * None of these three sizes is computed from the others, so changing one leaves the other two
	 * as they are.
	 */
	public static final int BODY_SIZE = 255; 
	public static final int CRC_SIZE = 2;  
	public static final int PACKAGE_SIZE = 258;  
	
	/**
	 * Reply codes sit at the top of the byte range (0xF0 to 0xFC), apart from every command group;
	 * API_AUTH_REQUEST at 0x01 is the lowest code in the class.
	 */
	public static final int API_OK = 0xF0;
	public static final int API_FAIL = 0xFA;
	public static final int API_SAVE_DB = 0xFB;
	public static final int API_REBOOT = 0xFC;
	public static final int API_AUTH_REQUEST = 0x01;	
	public static final int API_UPDATE = 0xF5;	 
	public static final String API_OK_BODY_MESSAGE = "";
	public static final String API_FAIL_BODY_MESSAGE = "FAIL";
	
	/**
	 * User-facing texts in Portuguese; the "\n" breaks each failure text into a line naming the
	 * problem and a line asking the user to check the device and connection.
	 */
	public static final String API_TRANSACTION_SUCCESS_MESSAGE = "Configurações Realizadas com Sucesso !"; 
	public static final String API_TRANSACTION_TCP_ERROR_MESSAGE = "Houve um problema para enviar pacotes para seu Converte IP\nConfira seu dispositivo e sua conexão, depois tente novamente"; 
	public static final String API_TRANSACTION_TIMEOUT_MESSAGE = "Não foi possível localizar seu Converte IP\nConfira seu dispositivo e sua conexão, depois tente novamente";
	public static final String API_TRANSACTION_API_FAIL_MESSAGE = "O Converte IP está recusando novas configurações no momento\nConfira seu dispositivo e sua conexão, depois tente novamente.";
	/**
	 * Both parts are constants, so the "+" joins them at compile time into one constant String.
	 */
	public static final String API_SMS_FAIL_MESSAGE = "Não foi possível enviar seu SMS\n" + 
									"Este serviço pode não estar disponível em alguns SIM Cards";   
	
	/**
	 * Display labels only; nothing in this class links a label to a get or set command code.
	 */
	public static final String PRESENTATION_WORK_MODE = "Modo de Operação";	
	public static final String PRESENTATION_TIME_SYNC = "Sincronização de Tempo";	
	public static final String PRESENTATION_USER_LOGIN = "Usuário do Configurador";
	public static final String PRESENTATION_PASS_LOGIN = "Senha do Configurador";
	public static final String PRESENTATION_SITE_ID = "Identificação";
	public static final String PRESENTATION_IP_TYPE = "Tipo de IP";
	public static final String PRESENTATION_IP_ADDRESS = "Endereço IP";
	public static final String PRESENTATION_SUBNET_ADDRESS = "Máscara de Sub-rede";
	public static final String PRESENTATION_DEFAULT_GATEWAY = "Gateway Padrão";
	public static final String PRESENTATION_DNS1 = "DNS 1";
	public static final String PRESENTATION_DNS2 = "DNS 2";
	public static final String PRESENTATION_NTP_SERVER = "Servidor NTP";	
	public static final String PRESENTATION_SIP_USER = "Usuário SIP";
	public static final String PRESENTATION_SIP_PASS = "Senha SIP";
	public static final String PRESENTATION_SIP_HOST = "Host IP";
	public static final String PRESENTATION_EXPIRES = "Tempo Expires";
	public static final String PRESENTATION_T1 = "Tempo T1";
	public static final String PRESENTATION_T2 = "Tempo T2";
	public static final String PRESENTATION_T4 = "Tempo T4";
	public static final String PRESENTATION_TD = "Tempo TD";	
	public static final String PRESENTATION_SIP_PORT = "Porta SIP";
	public static final String PRESENTATION_RTP_PORT_MIN = "Porta RTP Mínima";
	public static final String PRESENTATION_RTP_PORT_MAX = "Porta RTP Máxima";
	public static final String PRESENTATION_MODEM_RADIO_ACCESS =	"Modo de Acesso do Modem";
	public static final String PRESENTATION_MODEM_DTMF_DURATION = "";
	public static final String PRESENTATION_MODEM_ALLOW_ROAMING =	"Permissão de Roaming";
	public static final String PRESENTATION_CALLBACK_NUMBER =	"Número de Callback";	
	public static final String PRESENTATION_CALLBACK_PREFIX = "Código de Operadora";	//Operadora	
	public static final String PRESENTATION_GAIN_TX = "Ganho TX";
	public static final String PRESENTATION_GAIN_RX = "Ganho RX";

	public static final String PRESENTATION_MASSIVE_PROVIS = "Provisionamento em Massa";
	public static final String PRESENTATION_MASSIVE_PROVIS_SERVER = "Servidor para Provisionamento";
	
	//Banco de Dados - Get
	public static final int API_GET_DB_CHIPWAY_VERSION = 0x02;
	/**
	 * Read commands for stored settings run without gaps from 0x02 to 0x22; further read codes
	 * 0x23 to 0x2A are declared below under the contact-book group. A new code must avoid every
	 * value already used in any group.
	 */
	public static final int API_GET_DB_VERSION = 0x03;
	public static final int API_GET_DB_SERIAL_NUMBER = 0x04;
	public static final int API_GET_DB_MAC_ADDR = 0x05;	
	public static final int API_GET_DB_WORK_MODE = 0x06;
	public static final int API_GET_DB_TIME_SYNC = 0x07;	
	public static final int API_GET_DB_IP_TYPE = 0x08;
	public static final int API_GET_DB_IP_ADDR = 0x09;
	public static final int API_GET_DB_SUBNET_ADDR = 0x0A;
	public static final int API_GET_DB_GW_DEFAULT = 0x0B;
	public static final int API_GET_DB_DNS1 = 0x0C;
	public static final int API_GET_DB_DNS2 = 0x0D;
	public static final int API_GET_DB_NTP_SERVER = 0x0E;				
	public static final int API_GET_DB_CODECS = 0x0F;		
	public static final int API_GET_DB_USER_LOGIN = 0x10;
	public static final int API_GET_DB_PASS_LOGIN = 0x11;
	public static final int API_GET_DB_SIP_USER = 0x12;
	public static final int API_GET_DB_SIP_PASS = 0x13;
	public static final int API_GET_DB_USER_HOST = 0x14;
	public static final int API_GET_DB_SERVER_PORT = 0x15;
	public static final int API_GET_DB_EXPIRES = 0x16;				
	public static final int API_GET_DB_SIP_SESSION_T1 = 0x17;
	public static final int API_GET_DB_SIP_SESSION_T2 = 0x18;
	public static final int API_GET_DB_SIP_SESSION_T4 = 0x19;
	public static final int API_GET_DB_SIP_SESSION_TD = 0x1A;
	public static final int API_GET_DB_RTP_PORT_MIN = 0x1B;     
	public static final int API_GET_DB_RTP_PORT_MAX = 0x1C;
	public static final int API_GET_DB_VOICE_QOS = 0x1D;                   
	public static final int API_GET_DB_SIP_QOS = 0x1E;
	public static final int API_GET_DB_MODEM_RADIO_ACESS = 0x1F;
	public static final int API_GET_DB_MODEM_DTMF_DURATION = 0x20;
	public static final int API_GET_DB_MODEM_ALLOW_ROAMING = 0x21;	
	public static final int API_GET_DB_SITE = 0x22;
	
	//Banco de Dados - Set	
	public static final int API_SET_DB_WORK_MODE = 0x40;
	/**
	 * Write commands run without gaps from 0x40 to 0x60. Some read codes have no write counterpart
	 * here: both versions, serial number, MAC address, codecs and the two QoS codes.
	 */
	public static final int API_SET_DB_TIME_SYNC = 0x41;
	public static final int API_SET_DB_IP_TYPE = 0x42;
	public static final int API_SET_DB_IP_ADDR = 0x43;
	public static final int API_SET_DB_SUBNET_ADDR = 0x44;
	public static final int API_SET_DB_GW_DEFAULT = 0x45;
	public static final int API_SET_DB_DNS1 = 0x46;
	public static final int API_SET_DB_DNS2 = 0x47;
	public static final int API_SET_DB_NTP_SERVER = 0x48;				
	public static final int API_SET_DB_USER_LOGIN = 0x49;
	public static final int API_SET_DB_PASS_LOGIN = 0x4A;
	public static final int API_SET_DB_SIP_USER = 0x4B;
	public static final int API_SET_DB_SIP_PASS = 0x4C;
	public static final int API_SET_DB_USER_HOST = 0x4D;				
	public static final int API_SET_DB_SERVER_PORT = 0x4E;			
	public static final int API_SET_DB_EXPIRES = 0x4F;				
	public static final int API_SET_DB_SIP_SESSION_T1 = 0x50;		
	public static final int API_SET_DB_SIP_SESSION_T2 = 0x51;
	public static final int API_SET_DB_SIP_SESSION_T4 = 0x52;
	public static final int API_SET_DB_SIP_SESSION_TD = 0x53;
	public static final int API_SET_DB_RTP_PORT_MIN = 0x54;     		
	public static final int API_SET_DB_RTP_PORT_MAX = 0x55;	
	public static final int API_SET_DB_MODEM_RADIO_ACESS = 0x56;
	public static final int API_SET_DB_MODEM_DTMF_DURATION = 0x57;	
	public static final int API_SET_DB_MODEM_ALLOW_ROAMING = 0x58;
	public static final int API_SET_DB_SITE = 0x59;
	public static final int API_SET_DB_CALLBACK_NUMBER = 0x5A;
	public static final int API_SET_DB_CONTACT = 0x5B;
	public static final int API_SET_DB_CALLBACK_PREFIX = 0x5C;			
	public static final int API_SET_DB_RX_GAIN = 0x5D;     
	public static final int API_SET_DB_TX_GAIN = 0x5E;
	public static final int API_SET_DB_MASSIVE_PROVIS = 0x5F;
	public static final int API_SET_DB_MASSIVE_PROVIS_SERVER = 0x60;
	
	//Informacoes de Sistema - Get
	public static final int API_GET_SYS_APP_VERSION = 0x70;
	/**
	 * System and GSM reads run from 0x70 to 0x80. From 0x80 upward, which also covers the monitor
	 * and reply codes, a cast to Java byte yields a negative value: (byte) 0x80 is -128 and (byte)
	 * 0xF0 is -16.
	 */
	public static final int API_GET_SYS_NET = 0x71;
	public static final int API_GET_SYS_DATE_TIME = 0x72;
	public static final int API_GET_SYS_MEM_FREE = 0x73;
	
	public static final int API_GET_SYS_GSM_SERVICE = 0x74;
	public static final int API_GET_SYS_GSM_SIMCARD_STATUS = 0x75;
	public static final int API_GET_SYS_GSM_POWER = 0x76;
	public static final int API_GET_SYS_GSM_QUALITY = 0x77;
	public static final int API_GET_SYS_GSM_ROAMING = 0x78;
	public static final int API_GET_SYS_GSM_NETWORK_BANSD = 0x79;	
	public static final int API_GET_SYS_GSM_OPERATOR = 0x7A;
	public static final int API_GET_SYS_GSM_SIM_NUMBER = 0x7B;
	public static final int API_GET_SYS_GSM_NETWORK_TYPE = 0x7C;
	public static final int API_GET_SYS_GSM_REGISTER_MODE = 0x7D;		
	public static final int API_GET_SYS_GSM_TIME = 0x7E;	
	public static final int API_GET_SYS_GSM_DATE = 0x7F;
	public static final int API_GET_SYS_MODEM_RESET_NUMBER = 0x80;

	//Banco de Dados - Agenda
	public static final  int API_GET_DB_NUM_OF_CONTACTS = 0x24;	
	/**
	 * 0x24 and 0x25 fill the read range, while API_REMOVE_CONTACT (0xFE) and API_SAVE_CONTACTS
	 * (0xFD) sit next to the reply codes rather than in a command group.
	 */
	public static final  int API_GET_DB_CONTACT = 0x25;	
	public static final  int API_REMOVE_CONTACT = 0xFE;
	public static final  int API_SAVE_CONTACTS = 0xFD;
	public static final int API_GET_DB_CALLBACK_NUMBER = 0x23;
	public static final int API_GET_DB_CALLBACK_PREFIX = 0x26;
	public static final int API_GET_DB_RX_GAIN = 0x27;	
	public static final int API_GET_DB_TX_GAIN = 0x28;

	public static final int API_GET_DB_MASSIVE_PROVIS = 0x29;
	public static final int API_GET_DB_MASSIVE_PROVIS_SERVER = 0x2A;
	
	//SMS
	public static final  int API_SEND_SMS = 0x90;
	/**
	 * SMS commands take the three codes 0x90 to 0x92.
	 */
	public static final  int API_READ_SMS = 0x91;
	public static final  int API_NUM_OF_SMS = 0x92;
		
	//Monitor
	public static final  int API_MONITOR_ON = 0xA0;	
	/**
	 * Monitor codes run without gaps from 0xA0 to 0xB0, seventeen values in all, with
	 * API_MONITOR_OFF in the middle at 0xAA.
	 */
	public static final  int API_MONITOR_SERVICO = 0xA1;
	public static final  int API_MONITOR_SIM_CARD = 0xA2;
	public static final  int API_MONITOR_POTENCIA = 0xA3;
	public static final  int API_MONITOR_ROAMING = 0xA4;
	public static final  int API_MONITOR_BANDA = 0xA5;
	public static final  int API_MONITOR_OPERADORA = 0xA6;
	public static final  int API_MONITOR_NUMERO = 0xA7;
	public static final  int API_MONITOR_TIPO_CONEXAO = 0xA8;
	public static final  int API_MONITOR_MODO_DE_REGISTRO = 0xA9;
	public static final  int API_MONITOR_OFF = 0xAA;
	public static final  int API_MONITOR_SIP_DENY = 0xAB;
	public static final  int API_MONITOR_MODEM_DENY = 0xAC;
	public static final  int API_MONITOR_CONNECT = 0xAD;   		
	public static final  int API_MONITOR_SIP_RING = 0xAE;
	public static final  int API_MONITOR_MODEM_RING = 0xAF;
	public static final  int API_MONITOR_DISCONNECT = 0xB0;
	
	/**
	 * XORs each char of input with the key char at the same position, repeating the key as needed,
	 * and returns a String of the same length. A null input throws NullPointerException at
	 * input.length().
	 */
	public static String encryptation(String input) 
	{
		
		char[] key = CRYPTOGRAPH_KEY.toCharArray();
		StringBuilder output = new StringBuilder();

		for(int i = 0; i < input.length(); i++) 
		{

			// i % key.length wraps the key: for a five-char input and a three-char key, input
			// positions 0 to 4 use key positions 0, 1, 2, 0 and 1.
			output.append((char) (input.charAt(i) ^ key[i%key.length]));

		}

		return output.toString();

	}

/**
 * The body is identical to encryptation because XOR undoes itself: (c ^ k) ^ k == c. So
 * decryptation(encryptation(s)) returns s, and either method undoes the other.
 */
public static String decryptation(String input) 
{

		char[] key = CRYPTOGRAPH_KEY.toCharArray();
		StringBuilder output = new StringBuilder();

		for(int i = 0; i < input.length(); i++) {

			output.append((char) (input.charAt(i) ^ key[i%key.length]));

		}

		return output.toString();

	}
	
	/**
	 * Returns the part of the String before its first char whose low byte is zero; "ABC\0xyz"
	 * becomes "ABC". A String with no such char, including "", is returned unchanged.
	 */
	public static String formatApiString(String string)
	{
		byte b;
		for(int i = 0; i < string.length(); i++)
		{
			// The cast keeps only the low eight bits of the char, so a char such as U+0100 also
			// counts as zero and ends the String there.
			b = (byte)(string.charAt(i));
			if(b == 0)
			{
				// substring(0, i) excludes position i, so the zero char itself is dropped; break
				// stops the scan at the first match, which keeps the loop from reading past the
				// new length.
				string = string.substring(0, i);
				break;
			}
		}
		
		return string;
	}
	
}
