/*
 * Request body that attaches route id to parent, with type choosing whether parent is read as a
 * group id or a route id. All three fields must be present, and type must also be non-empty, or
 * validation rejects the body.
 */
package br.com.obroro.iphost.record.dto;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

/**
 * Binds route id to parent: a group when type is CHIPWAY, else another route.
 */
public class JBindDto {

    private Integer id;
    private String type;
    private Integer parent;

    @NotNull(message = "O id da rota é obrigatório")
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @NotEmpty(message = "O tipo da rota é obrigatório")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @NotNull(message = "O pai da rota é obrigatório")
    public Integer getParent() {
        return parent;
    }

    public void setParent(Integer parent) {
        this.parent = parent;
    }
}
