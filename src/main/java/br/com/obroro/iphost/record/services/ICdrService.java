/*
 * Returns one page of JCdr records matching an integer-keyed criteria map, with paging and sorting
 * taken from the Pageable.
 */
package br.com.obroro.iphost.record.services;

import br.com.obroro.iphost.record.entity.JCdr;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ICdrService {

	Page<JCdr> findByCriteria(Map<Integer, Object> criteria, Pageable page);

}
