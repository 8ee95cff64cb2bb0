/*
 * JPA static metamodel for JGroup, giving Criteria queries typed handles on its name, type and
 * Integer id.
 */
package br.com.obroro.iphost.record.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JGroup.class)
public class JGroup_ {
    public static volatile SingularAttribute<JGroup, String> name;
    public static volatile SingularAttribute<JGroup, Integer> id;
    public static volatile SingularAttribute<JGroup, String> type;
}
