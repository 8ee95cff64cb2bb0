/*
 * Holds a list of call records alongside error messages, and JFile stores one as its metadata.
 * Both lists are kept by reference, so changes a caller makes to a passed list show up here.
 */
package br.com.obroro.iphost.record.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JCdrTracked implements Serializable {

    private List<String> errors;
    private List<JCdr> cdrs;

    /**
     * Leaves both lists null, so readers must check before iterating.
     */
    public JCdrTracked() {
    }

    public JCdrTracked(List<String> errors, List<JCdr> listCdr) {
        this.errors = errors;
        this.cdrs = listCdr;
    }

    public JCdrTracked(List<JCdr> listCdr) {
        this.cdrs = listCdr;
        // Starts with an empty, mutable error list, so callers can append errors right away.
        this.errors = new ArrayList<String>();
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public List<JCdr> getCdrs() {
        return cdrs;
    }

    public void setCdrs(List<JCdr> cdrs) {
        this.cdrs = cdrs;
    }
}
