/*
 * Spring Data repository for JNoRecordingExtension entities keyed by Long, with CRUD,
 * specification queries and a lookup by extension.
 */
package br.com.obroro.iphost.record.repository;

import br.com.obroro.iphost.record.entity.JNoRecordingExtension;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface INoRecordingExtensions extends CrudRepository<JNoRecordingExtension, Long>, JpaSpecificationExecutor<JNoRecordingExtension> {

    /**
     * Derived query that matches the extension exactly; it returns empty when there is no match,
     * and more than one match makes Spring Data throw an exception.
     */
    public Optional<JNoRecordingExtension> findByExtension(String extension);
}
