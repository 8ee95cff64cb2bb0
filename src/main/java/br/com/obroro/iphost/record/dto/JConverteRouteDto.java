/*
 * Converte route body: it takes every field and check of the Chipway body unchanged.
 */
package br.com.obroro.iphost.record.dto;

public class JConverteRouteDto extends JChipwayRouteDto {
}
