/*
 * Integer codes for group filters on name or type equality.
 */
package br.com.obroro.iphost.record.criteria;

public abstract class AGroupCriteria {

    public static final Integer NAME_EQ = 1;
    public static final Integer TYPE_EQ = 2;
}
