/*
 * Spring Data MongoDB repository for JFile documents with String identifiers that adds one lookup
 * by file name.
 */
package br.com.obroro.iphost.record.repository;

import br.com.obroro.iphost.record.entity.JFile;

import java.util.Optional;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IFileMetadataRepository extends MongoRepository<JFile, String> {

	/**
	 * Derived query on the filename property that returns an empty Optional when no document
	 * matches.
	 */
	public Optional<JFile> findOneByFilename(String fileName);

}
