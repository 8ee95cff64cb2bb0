package br.com.obroro.iphost.record.dto;

public class JNoRecExtenDto {

    private Long id;
    private String extension;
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
