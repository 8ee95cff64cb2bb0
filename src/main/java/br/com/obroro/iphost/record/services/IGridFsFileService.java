/*
 * Contract for audio files in MongoDB GridFS, addressed by filename: fetch a whole resource, read
 * a block from a byte offset, read metadata, delete, and store audio with a JCdrTracked attached,
 * reporting success as a boolean.
 */
package br.com.obroro.iphost.record.services;

import br.com.obroro.iphost.record.dto.JGridResourceDTO;
import br.com.obroro.iphost.record.entity.JCdrTracked;

import com.mongodb.client.gridfs.model.GridFSFile;

import org.springframework.data.mongodb.gridfs.GridFsResource;

public interface IGridFsFileService {
	
	GridFsResource getFullResourceByName(String name);
	
	JGridResourceDTO getPartialResourceByName(String name, long audioBytePosition);
	
	GridFSFile getOneMetadata(String name);

	void delete(String name);

	boolean insertAudioResource(String fileName, JCdrTracked cdrTracked, String auxFileName);
}
