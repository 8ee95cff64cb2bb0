// Stand-in for the maker's commons library: a call ticket as the CDR service sends it in JSON,
// dates as "yyyy-MM-dd HH:mm:ss".
package com.obroro.apphost.commons.entity.dto;

import com.obroro.apphost.commons.entity.enums.ETicketType;

public class JCDRDto {

	private Long id;
	private String linkedId;
	private ETicketType ticketType;
	private String clid;
	private String source;
	private String destination;
	private String context;
	private String peerSrc;
	private String peerDst;
	private Integer duration_ticket;
	private String disposition;
	private String dateStart;
	private String dateEnd;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLinkedId() {
		return linkedId;
	}

	public void setLinkedId(String linkedId) {
		this.linkedId = linkedId;
	}

	public ETicketType getTicketType() {
		return ticketType;
	}

	public void setTicketType(ETicketType ticketType) {
		this.ticketType = ticketType;
	}

	public String getClid() {
		return clid;
	}

	public void setClid(String clid) {
		this.clid = clid;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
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

	public Integer getDuration_ticket() {
		return duration_ticket;
	}

	public void setDuration_ticket(Integer duration_ticket) {
		this.duration_ticket = duration_ticket;
	}

	public String getDisposition() {
		return disposition;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition;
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
