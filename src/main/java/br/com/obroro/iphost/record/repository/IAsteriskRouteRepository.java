/*
 * Spring Data repository for JAsteriskRoute rows keyed by Integer, with basic CRUD plus queries
 * built from JPA specifications.
 */
package br.com.obroro.iphost.record.repository;

import br.com.obroro.iphost.record.entity.JAsteriskRoute;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface IAsteriskRouteRepository extends CrudRepository<JAsteriskRoute, Integer>, JpaSpecificationExecutor<JAsteriskRoute> {
}
