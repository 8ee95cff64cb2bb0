/*
 * Integer codes that name call-record filters, each pairing a field with a comparison. The date
 * bounds use greater-than and less-than, and the rest use equality.
 */
package br.com.obroro.iphost.record.criteria;

public abstract class ACdrCriteria {

    public static final Integer DATE_GT = 1;
    public static final Integer DATE_LT = 2;

    public static final Integer SRC_EQ = 3;
    public static final Integer DST_EQ = 4;
    
    public static final Integer LINKEDID_EQ = 5;
    public static final Integer DISPOSITION_EQ = 6;
}
