/*
 * Adds an optional group to the ip, port and credentials of a VoIP route; a request carries the
 * group as a nested object, not a bare id.
 */
package br.com.obroro.iphost.record.dto;

import br.com.obroro.iphost.record.entity.JGroup;

/**
 * A gateway route, which may belong to a group.
 */
public class JChipwayRouteDto extends JVoipRouteDto {

    private JGroup group;

    public JGroup getGroup() {
        return group;
    }

    public void setGroup(JGroup group) {
        this.group = group;
    }
}
