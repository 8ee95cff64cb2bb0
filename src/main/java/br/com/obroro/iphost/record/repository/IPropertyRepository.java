/*
 * Spring Data repository for JProperty entities keyed by a String, with CRUD and JPA specification
 * queries.
 */
package br.com.obroro.iphost.record.repository;

import br.com.obroro.iphost.record.entity.JProperty;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface IPropertyRepository extends CrudRepository<JProperty, String>, JpaSpecificationExecutor<JProperty> {
	
}
