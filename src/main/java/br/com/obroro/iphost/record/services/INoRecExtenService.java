/*
 * Contract for JNoRecordingExtension records: find by extension string or by id, list all, save,
 * and delete by id.
 */
package br.com.obroro.iphost.record.services;

import br.com.obroro.iphost.record.entity.JNoRecordingExtension;

import java.util.Optional;

public interface INoRecExtenService {

	Optional<JNoRecordingExtension> findByExtension(String extension);
	
	Iterable<JNoRecordingExtension> findAll();

	JNoRecordingExtension save(JNoRecordingExtension toSave);

	void deleteById(long id);

	Optional<JNoRecordingExtension> findById(Long id);

}
