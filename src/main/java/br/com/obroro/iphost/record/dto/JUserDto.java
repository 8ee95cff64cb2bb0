/*
 * Login credentials payload. Both getters carry @NotEmpty, so validation rejects a null or empty
 * login or password, each with the message attached to its own getter.
 */
package br.com.obroro.iphost.record.dto;

import javax.validation.constraints.NotEmpty;

public class JUserDto {

    private String login;
    private String password;

    @NotEmpty(message = "O parâmetro login é obrigatório")
    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    @NotEmpty(message = "O parâmetro IP é obrigatório")
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
