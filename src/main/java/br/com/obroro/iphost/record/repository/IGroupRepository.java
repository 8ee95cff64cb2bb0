/*
 * Spring Data repository for JGroup entities keyed by Integer that offers CRUD and JPA
 * specification queries.
 */
package br.com.obroro.iphost.record.repository;

import br.com.obroro.iphost.record.entity.JGroup;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface IGroupRepository extends CrudRepository<JGroup, Integer>, JpaSpecificationExecutor<JGroup> {
}
