package br.com.obroro.iphost.record.entity;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * Mapeamento para a colecao 'fs.files'.
 */
@Document(collection = "fs.files")
public class JFile implements Serializable {

    /**
     * Spring Data maps the document _id here, holding an ObjectId as its hex string.
     */
    @Id
    private String id;
    private String filename;
    /**
     * GridFS writes the size under the document key "length".
     */
    @Field("length")
    private Long lenght;
    private String chunkSize;
    private Date uploadDate;
    /**
     * Document metadata is read into JCdrTracked, so it carries the CDR list and error messages.
     */
    private JCdrTracked metadata;

    /**
     * Construtor.
     */
    public JFile() {
    }

    /**
     * Retorna filename.
     *
     * @return Valor do filename.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Seta filename.
     *
     * @param filename Param filename a ser setado.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @return the chunkSize
     */
    public String getChunkSize() {
        return chunkSize;
    }

    /**
     * @param chunkSize the chunkSize to set
     */
    public void setChunkSize(String chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the lenght
     */
    public Long getLenght() {
        return lenght;
    }

    /**
     * @param lenght the lenght to set
     */
    public void setLenght(Long lenght) {
        this.lenght = lenght;
    }

    /**
     * @return the uploadDate
     */
    public Date getUploadDate() {
        return uploadDate;
    }

    /**
     * @param uploadDate the uploadDate to set
     */
    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    /**
     * @return the metadata
     */
    public JCdrTracked getMetadata() {
        return metadata;
    }

    /**
     * @param metadata the metadata to set
     */
    public void setMetadata(JCdrTracked metadata) {
        this.metadata = metadata;
    }
}
