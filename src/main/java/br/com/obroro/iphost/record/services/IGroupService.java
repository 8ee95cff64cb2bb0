/*
 * Contract for JGroup records: lookups by id, name, type or an integer-keyed criteria map, listing
 * all, save, and delete by id.
 */
package br.com.obroro.iphost.record.services;

import br.com.obroro.iphost.record.entity.JGroup;

import java.util.Map;
import java.util.Optional;

public interface IGroupService {

	Optional<JGroup> findById(int id);

	Optional<JGroup> findByName(String name);

	Optional<JGroup> findByCriteria(Map<Integer, Object> criteria);

	Iterable<JGroup> findAllByType(String type);

	Iterable<JGroup> findAll();

	JGroup save(JGroup asteriskRoute);

	void deleteById(int id);
}
