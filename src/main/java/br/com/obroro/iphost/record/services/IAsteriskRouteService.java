/*
 * Contract for Asterisk route records: lookups by id, user, type or an integer-keyed criteria map,
 * save and delete by id, and generateRoutes, which rebuilds the route configuration and may fail
 * with IOException.
 */
package br.com.obroro.iphost.record.services;

import br.com.obroro.iphost.record.entity.JAsteriskRoute;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

public interface IAsteriskRouteService {

	Optional<JAsteriskRoute> findById(int id);

	Optional<JAsteriskRoute> findByUser(String user);

	Optional<JAsteriskRoute> findByCriteria(Map<Integer, Object> criteria);

	Iterable<JAsteriskRoute> findAllByCriteria(Map<Integer, Object> criteria);

	Iterable<JAsteriskRoute> findAllBinded();

	Optional<JAsteriskRoute> findOne(String type);

	Iterable<JAsteriskRoute> findAll(String type);

	Iterable<JAsteriskRoute> findAll();

	JAsteriskRoute save(JAsteriskRoute asteriskRoute);

	void deleteById(int id);

	void generateRoutes() throws IOException;
}
