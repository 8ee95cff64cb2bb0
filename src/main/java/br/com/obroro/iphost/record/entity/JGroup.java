/*
 * JPA entity for a named route group, stored in route_group, that route rows point to through
 * their group and group-parent links. The id comes from an identity column, so it is null until
 * the row is saved. The id-only constructor gives a reference for setting those links. Ignoring
 * the two proxy properties keeps a lazily loaded group from failing JSON output.
 */
package br.com.obroro.iphost.record.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Named group of routes; the table is not called "group", a reserved word in SQL.
 */
@Entity
@Table(name = "route_group")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class JGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String name;
    // Free text, like the route type; this class places no limit on its values.
    private String type;

    public JGroup() {
    }

    public JGroup(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
