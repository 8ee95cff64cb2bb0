/*
 * Pairs a GridFS file's stored metadata with its content bytes so both travel as one value. The
 * constructor and setters keep the given array reference without copying it.
 */
package br.com.obroro.iphost.record.dto;

import com.mongodb.client.gridfs.model.GridFSFile;

public class JGridResourceDTO {
    
    private GridFSFile metadata;
    private byte[] resource;

    public JGridResourceDTO(GridFSFile metadata, byte[] resource) {
        this.metadata = metadata;
        this.resource = resource;
    }
    
    public GridFSFile getMetadata() {
        return metadata;
    }

    public void setMetadata(GridFSFile metadata) {
        this.metadata = metadata;
    }

    public byte[] getResource() {
        return resource;
    }

    public void setResource(byte[] resource) {
        this.resource = resource;
    }

}
