/*
 * Two profile constants, ROLE_ADMIN and ROLE_USUARIO, that carry no extra data.
 */
package br.com.obroro.iphost.record.enums;

public enum PerfilEnum {
    ROLE_ADMIN,
    ROLE_USUARIO
}
