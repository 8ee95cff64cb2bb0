/*
 * Route body for a peer reached at ip:port, adding a non-empty ip and a non-null port to the base
 * user and password. Chipway and Converte bodies inherit both checks.
 */
package br.com.obroro.iphost.record.dto;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

/**
 * A route that registers out to ip:port.
 */
public class JVoipRouteDto extends ARouteDto {

    private String ip;
    private Integer port;

    @NotEmpty(message = "O ip da rota é obrigatório")
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @NotNull(message = "A porta da rota é obrigatória")
    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
