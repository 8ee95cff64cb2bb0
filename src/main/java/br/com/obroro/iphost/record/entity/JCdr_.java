/*
 * JPA static metamodel for JCdr, filled in by the provider, which gives Criteria queries typed
 * handles on each field. The attribute types mirror the entity: calldate is Long, duration is
 * Integer, and the rest are String.
 */
package br.com.obroro.iphost.record.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JCdr.class)
public class JCdr_ {
    public static volatile SingularAttribute<JCdr, String> linkedid;
    public static volatile SingularAttribute<JCdr, String> dst;
    public static volatile SingularAttribute<JCdr, String> src;
    public static volatile SingularAttribute<JCdr, String> dcontext;
    public static volatile SingularAttribute<JCdr, String> clid;
    public static volatile SingularAttribute<JCdr, String> dateEnd;
    public static volatile SingularAttribute<JCdr, String> type;
    public static volatile SingularAttribute<JCdr, Integer> duration;
    /**
     * Typed Long, so date-range predicates built on it compare numbers, not dates.
     */
    public static volatile SingularAttribute<JCdr, Long> calldate;
    public static volatile SingularAttribute<JCdr, String> disposition;
    public static volatile SingularAttribute<JCdr, String> peerDst;
    public static volatile SingularAttribute<JCdr, String> peerSrc;
    /**
     * Listed like the mapped columns, so criteria can address dateStart and dateEnd as well.
     */
    public static volatile SingularAttribute<JCdr, String> dateStart;
}
