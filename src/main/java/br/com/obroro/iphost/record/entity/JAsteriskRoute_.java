/*
 * JPA static metamodel for the route entity. The provider fills these static attributes at
 * startup, and Criteria queries use them to name fields with checked types instead of strings.
 */
package br.com.obroro.iphost.record.entity;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JAsteriskRoute.class)
public class JAsteriskRoute_ {
    public static volatile SingularAttribute<JAsteriskRoute, String> password;
    /**
     * Points from a route to another route of the same type. Together with jAsteriskRouteList, it
     * lets a query join from a route to its parent or to its listed routes.
     */
    public static volatile SingularAttribute<JAsteriskRoute, JAsteriskRoute> asteriskRouteParent;
    public static volatile SingularAttribute<JAsteriskRoute, Integer> port;
    public static volatile ListAttribute<JAsteriskRoute, JAsteriskRoute> jAsteriskRouteList;
    public static volatile SingularAttribute<JAsteriskRoute, String> ip;
    public static volatile SingularAttribute<JAsteriskRoute, Integer> id;
    public static volatile SingularAttribute<JAsteriskRoute, String> type;
    public static volatile SingularAttribute<JAsteriskRoute, String> user;
    /**
     * Two separate attributes, groupParent and group, both point at JGroup, so a join must name
     * the one it means.
     */
    public static volatile SingularAttribute<JAsteriskRoute, JGroup> groupParent;
    public static volatile SingularAttribute<JAsteriskRoute, JGroup> group;
}
