/*
 * Spring service that hands every lookup, save, listing and delete of JNoRecordingExtension
 * entities straight to the INoRecordingExtensions repository, with no checks or changes of its
 * own.
 */
package br.com.obroro.iphost.record.services.impl;

import br.com.obroro.iphost.record.entity.JNoRecordingExtension;
import br.com.obroro.iphost.record.repository.INoRecordingExtensions;
import br.com.obroro.iphost.record.services.INoRecExtenService;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JNoRecExtenImpl implements INoRecExtenService {

	@Autowired
	private INoRecordingExtensions repoExtensions;
	
	@Override
	public Optional<JNoRecordingExtension> findByExtension(final String extension){
		return repoExtensions.findByExtension(extension);
	}
	
	@Override
	public JNoRecordingExtension save(final JNoRecordingExtension noExtension){
		return repoExtensions.save(noExtension);
	}
	
	@Override
	public Iterable<JNoRecordingExtension> findAll(){
		return repoExtensions.findAll();
	}
	
	/**
	 * Takes a primitive long, so a null id can never reach this method, while findById accepts a
	 * boxed Long.
	 */
	@Override
	public void deleteById(final long id){
		repoExtensions.deleteById(id);
	}
	
	@Override
	public Optional<JNoRecordingExtension> findById(final Long id){
		return repoExtensions.findById(id);
	}
}
