/*
 * JPA entity for one row of no_recording_extension, also used as the request body of the exten
 * endpoint through its DTO. The recording listing drops matching calls only while the row exists:
 * the listing test sees a hidden call come back after the row is deleted. The id comes from an
 * identity column and stays null until saving.
 */
package br.com.obroro.iphost.record.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Extension whose calls are left out of the recording list. participant true hides every call it
 * takes part in, false only the calls where it is the first record's source or destination.
 */
@Entity
@Table(name = "no_recording_extension")
public class JNoRecordingExtension implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String extension;
    /**
     * Boxed, so a body that leaves it out stores null rather than false.
     */
    private Boolean participant;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Boolean getParticipant() {
        return participant;
    }

    public void setParticipant(Boolean participant) {
        this.participant = participant;
    }
}
