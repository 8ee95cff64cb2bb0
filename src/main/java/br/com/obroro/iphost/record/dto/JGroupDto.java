/*
 * Request body for a route group. The id may be absent, but name and type must be non-empty or
 * bean validation rejects the body with the messages below.
 */
package br.com.obroro.iphost.record.dto;

import javax.validation.constraints.NotEmpty;

public class JGroupDto {

    private Integer id;
    private String name;
    private String type;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @NotEmpty(message = "O nome do grupo é obrigatório")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NotEmpty(message = "O tipo do grupo é obrigatório")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
