/*
 * Request payload carrying a chipway IP, a reboot flag and a database choice. The Bean Validation
 * constraints sit on the getters, so a validator checks the values read through them rather than
 * the fields.
 */
package br.com.obroro.iphost.record.dto;

import br.com.obroro.iphost.record.chipway.JChipwayIpDatabase;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class JChipwayDto {

    private String ip;
    /**
     * Primitive, so it is false until set and can never be null.
     */
    private boolean reboot;
    private JChipwayIpDatabase database;

    @NotEmpty(message = "O ip do chipway é obrigatório")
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
     * Rejects a missing database, but unlike the IP it does not check contents.
     */
    @NotNull(message = "O banco do chipway é obrigatório")
    public JChipwayIpDatabase getDatabase() {
        return database;
    }

    public void setDatabase(JChipwayIpDatabase database) {
        this.database = database;
    }
}
