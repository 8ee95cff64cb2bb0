/*
 * Spring Data repository that gives CRUD and specification queries over JCdr records, whose
 * identifier is a String.
 */
package br.com.obroro.iphost.record.repository;

import br.com.obroro.iphost.record.entity.JCdr;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface ICdrRepository extends CrudRepository<JCdr, String>, JpaSpecificationExecutor<JCdr> {

}
