/*
 * Lists named settings, each with a default value kept as text, even the true/false flags and the
 * bracketed list, and finds a constant by its exact name.
 */
package br.com.obroro.iphost.record.enums;

import java.util.stream.Stream;

public enum EProperty {
    APPHOST_HOST("http://192.168.9.169"),
    APPHOST_SECURE("false"),

    PJSIP_PATH("/etc/asterisk/obroro/endpoints/"),
    PJSIP_NAME("pjsip-recording.conf"),
    RECORDING_PATH("/var/spool/asterisk/recording/"),
    AUDIO_PÀTH("/opt/obroro/sounds/"),

    ASTERISK_TEMPLATE_DIR("/etc/asterisk/obroro/templates"),
    ASTERISK_CONF_DIR("/etc/asterisk/obroro"),
    ASTERISK_SOUNDS_DIR("/var/lib/asterisk/sounds"),
    ASTERISK_ENABLED("false"),
    HOST_EXTERNAL(""),
    URL_VALIDATE_TOKEN("/auth/api/v1/token/valid"),
    BANNED_ROLES("[]");

    EProperty(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    private final String defaultValue;

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Scans every constant and compares exact, case-sensitive names, so an unknown or null name
     * yields null rather than an exception.
     */
    public static EProperty getEnum(String name) {
        return Stream.of(values()).filter(e -> e.name().equals(name)).findAny().orElse(null);
    }
    
}
