/*
 * Tokgate route body: only the id, user and password of the base route, with no ip or port.
 */
package br.com.obroro.iphost.record.dto;

public class JTokgateRouteDto extends ARouteDto {
}
