/*
 * JPA entity for one setting row of the property table, keyed by text and holding its value as
 * text. The factories derive the key from the constant's name(), so a row built through them
 * always matches the constant exactly. withDefaultValue fills the value from getDefaultValue().
 * BANNED_ROLES, for instance, is stored as a JSON array such as ["ROLE_BASIC"].
 */
package br.com.obroro.iphost.record.entity;

import br.com.obroro.iphost.record.enums.EProperty;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Stored setting, keyed by the EProperty name.
 */
@Entity
@Table(name = "property")
public class JProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generated value: the caller sets the key, so two rows built for the same constant share
     * one primary key.
     */
    @Id
    private String name;
    private String value;

    public JProperty() {
    }

    public JProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static JProperty of(EProperty property, String value) {
        return new JProperty(property.name(), value);
    }

    public static JProperty withDefaultValue(EProperty property) {
        return of(property, property.getDefaultValue());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
