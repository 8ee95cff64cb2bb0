/*
 * Route and incoming types, each tied to a short text code held in the public field value.
 */
package br.com.obroro.iphost.record.enums;

public enum EType {
        INCOMING("ISION"),
    CHIPWAY_ROUTE("CHIPWAY"),
    CONVERTE_ROUTE("CONVERTE"),
    PBX_ROUTE("PBX"),
        TOKGATE_ROUTE("TOKGATE"),
    VOIP_ROUTE("VOIP");

    EType(String value) {
        this.value = value;
    }

    public String value;
    
}
