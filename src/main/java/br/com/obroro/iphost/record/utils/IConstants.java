/*
 * Shared string constants naming directories and a file name for PJSIP endpoints, recordings and
 * sounds, plus a default page size kept as a String.
 */
package br.com.obroro.iphost.record.utils;

public interface IConstants {
    static final String PJSIP_PATH = "/etc/asterisk/acmetel/endpoints/";
    static final String PJSIP_NAME = "pjsip-recording.conf";
    static final String RECORDING_PATH = "/var/spool/asterisk/recording/";
    static final String AUDIO_PÀTH = "/opt/acmetel/sounds/";
    static final String PAGE_SIZE = "20";
}
