/*
 * JPA static metamodel for JProperty, exposing its name and value as typed String attributes for
 * Criteria queries.
 */
package br.com.obroro.iphost.record.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JProperty.class)
public class JProperty_ {
    public static volatile SingularAttribute<JProperty, String> name;
    public static volatile SingularAttribute<JProperty, String> value;
}
