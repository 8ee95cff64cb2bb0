/*
 * Holds the id, user and password shared by every route request body. The subclasses add ip, port
 * or group, and bean validation rejects a body whose user or password is missing or empty, through
 * the constraints on the getters.
 */
package br.com.obroro.iphost.record.dto;

import javax.validation.constraints.NotEmpty;

/**
 * Fields every route carries; the route controllers read their DTOs through it.
 */
public abstract class ARouteDto {

    private Integer id;
    private String user;
    private String password;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @NotEmpty(message = "O usuário da rota é obrigatório")
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @NotEmpty(message = "A senha da rota é obrigatória")
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
