// Stand-in for the maker's commons library: direction of a call ticket.
package com.obroro.apphost.commons.entity.enums;

public enum ETicketType {
	RECEIVED, DIALED
}
