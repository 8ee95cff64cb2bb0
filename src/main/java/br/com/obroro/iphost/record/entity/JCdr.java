/*
 * Call detail record mapped to the cdr table, keyed by linkedid and read through named JPQL
 * lookups, one per column. Its Bean Validation limits take effect only when a validator runs.
 * Equality and hashing rest solely on linkedid, so records sharing a linkedid collapse into one
 * entry in a set or map.
 */
package br.com.obroro.iphost.record.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "cdr")
@XmlRootElement
@NamedQueries({
    // Each named query matches one field exactly and takes a parameter named after that field; for
    // example, JCdr.findBySrc binds :src.
    @NamedQuery(name = "JCdr.findAll", query = "SELECT j FROM JCdr j"),
    @NamedQuery(name = "JCdr.findByCalldate", query = "SELECT j FROM JCdr j WHERE j.calldate = :calldate"),
    @NamedQuery(name = "JCdr.findByLinkedid", query = "SELECT j FROM JCdr j WHERE j.linkedid = :linkedid"),
    @NamedQuery(name = "JCdr.findByType", query = "SELECT j FROM JCdr j WHERE j.type = :type"),
    @NamedQuery(name = "JCdr.findByClid", query = "SELECT j FROM JCdr j WHERE j.clid = :clid"),
    @NamedQuery(name = "JCdr.findBySrc", query = "SELECT j FROM JCdr j WHERE j.src = :src"),
    @NamedQuery(name = "JCdr.findByDst", query = "SELECT j FROM JCdr j WHERE j.dst = :dst"),
    @NamedQuery(name = "JCdr.findByDcontext", query = "SELECT j FROM JCdr j WHERE j.dcontext = :dcontext"),
    @NamedQuery(name = "JCdr.findByPeerSrc", query = "SELECT j FROM JCdr j WHERE j.peerSrc = :peerSrc"),
    @NamedQuery(name = "JCdr.findByPeerDst", query = "SELECT j FROM JCdr j WHERE j.peerDst = :peerDst"),
    @NamedQuery(name = "JCdr.findByDuration", query = "SELECT j FROM JCdr j WHERE j.duration = :duration"),
    @NamedQuery(name = "JCdr.findByDisposition", query = "SELECT j FROM JCdr j WHERE j.disposition = :disposition")})
public class JCdr implements Serializable {

    private static final long serialVersionUID = 1L;
    @Basic(optional = false)
    @NotNull
    private Long calldate;
    @Id
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 150)
    private String linkedid;
    @Size(max = 20)
    private String type;
    @Size(max = 80)
    private String clid;
    @Size(max = 80)
    private String src;
    @Size(max = 80)
    private String dst;
    @Size(max = 20)
    private String dcontext;
    @Size(max = 80)
    @Column(name = "peer_src")
    private String peerSrc;
    @Size(max = 80) 
    @Column(name = "peer_dst")
    private String peerDst;
    // Boxed, so a record without a duration holds null rather than zero.
    private Integer duration;
    @Size(max = 45)
    private String disposition;
    // dateStart and dateEnd carry no mapping annotations, yet the JCdr_ metamodel lists both as
    // attributes.
    private String dateStart;
    private String dateEnd;

    public JCdr() {
    }

    // Leaves calldate null, so the instance fails the @NotNull check if it is validated before
    // calldate is set.
    public JCdr(String linkedid) {
        this.linkedid = linkedid;
    }

    public JCdr(String linkedid, Long date) {
        this.linkedid = linkedid;
        this.calldate = date;
    }

    public Long getCalldate() {
        return calldate;
    }

    public void setCalldate(Long calldate) {
        this.calldate = calldate;
    }

    public String getLinkedid() {
        return linkedid;
    }

    public void setLinkedid(String linkedid) {
        this.linkedid = linkedid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClid() {
        return clid;
    }

    public void setClid(String clid) {
        this.clid = clid;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public String getDcontext() {
        return dcontext;
    }

    public void setDcontext(String dcontext) {
        this.dcontext = dcontext;
    }

    public String getPeerSrc() {
        return peerSrc;
    }

    public void setPeerSrc(String peerSrc) {
        this.peerSrc = peerSrc;
    }

    public String getPeerDst() {
        return peerDst;
    }

    public void setPeerDst(String peerDst) {
        this.peerDst = peerDst;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    @Override
    public int hashCode() {
        // A null linkedid hashes to 0, which matches equals treating two null-keyed records as
        // equal.
        int hash = 0;
        hash += (linkedid != null ? linkedid.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // A null argument fails instanceof, so the method returns false.
        if (!(object instanceof JCdr)) {
            return false;
        }
        JCdr other = (JCdr) object;
        // Fails only when the keys differ: one is null and the other is not, or both are set with
        // different text. For example, two records with linkedid "a1" and different calldate
        // values are equal.
        if ((this.linkedid == null && other.linkedid != null) || (this.linkedid != null && !this.linkedid.equals(other.linkedid))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the key, the same field that equality uses.
        return "br.com.obroro.iphost.record.entity.JCdr[ linkedid=" + linkedid + " ]";
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }
}
