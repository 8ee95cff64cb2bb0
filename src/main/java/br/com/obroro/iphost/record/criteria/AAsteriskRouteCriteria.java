/*
 * Integer codes that name route filters by field and comparison. Each value is distinct within
 * this class, but the same numbers recur in the other criteria classes.
 */
package br.com.obroro.iphost.record.criteria;

public abstract class AAsteriskRouteCriteria {

    public static final Integer USER_EQ = 1;
    public static final Integer TYPE_EQ = 2;
    public static final Integer TYPE_NE = 3;
    public static final Integer ASTERISK_ROUTE_PARENT_EQ = 4;
    public static final Integer ASTERISK_ROUTE_PARENT_NE = 5;
    public static final Integer GROUP_EQ = 6;
    public static final Integer GROUP_NE = 7;
}
