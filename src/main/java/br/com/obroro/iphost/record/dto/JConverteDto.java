/*
 * Request payload carrying a converte IP, a reboot flag and a database choice. The constraints are
 * on the getters, so validation reads the property values through them.
 */
package br.com.obroro.iphost.record.dto;

import br.com.obroro.iphost.record.converte.JConverteIpDatabase;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class JConverteDto {

    private String ip;
    /**
     * Primitive, so it is false unless a caller sets it and is never null.
     */
    private boolean reboot;
    private JConverteIpDatabase database;

    @NotEmpty(message = "O ip do converte é obrigatório")
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean getReboot() {
        return reboot;
    }

    public void setReboot(boolean reboot) {
        this.reboot = reboot;
    }

    /**
     * Only null is rejected here, while the IP getter above also rejects an empty string.
     */
    @NotNull(message = "O banco do converte é obrigatório")
    public JConverteIpDatabase getDatabase() {
        return database;
    }

    public void setDatabase(JConverteIpDatabase database) {
        this.database = database;
    }
}
