/*
 * Holds an id, ip and port; Bean Validation reads the ip and port constraints through their
 * getters, and the id has none, so it may stay null.
 */
package br.com.obroro.iphost.record.dto;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class JIncomingDto {

    private Integer id;
    private String ip;
    private Integer port;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Rejects null and "" but lets an ip of only spaces pass.
     */
    @NotEmpty(message = "O ip de entrada é obrigatório")
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @NotNull(message = "A porta de entrada é obrigatória")
    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
