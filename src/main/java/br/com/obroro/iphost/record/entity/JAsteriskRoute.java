/*
 * JPA entity for one row of asterisk_route, holding the ip, port, credentials and type text of a
 * SIP route plus its links to other rows: a parent route, the routes naming it as parent, a parent
 * group and a group. The two group links are separate foreign keys that can point at different
 * route_group rows. The child list is the inverse side of the parent link and is left out of JSON,
 * so a serialized route never lists its children.
 */
package br.com.obroro.iphost.record.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * SIP route of any EType. A route binds to at most one parent: a group (CHIPWAY) or another route.
 */
@Entity
@Table(name = "asterisk_route")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class JAsteriskRoute implements Serializable {

    private static final long serialVersionUID = 1L;

    // IDENTITY generation: the database assigns the key on insert, so a new instance carries a
    // null id until it is saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String ip;
    private Integer port;
    private String user;
    private String password;
    // Kept as free text; nothing in this class limits it to the EType names.
    private String type;
    // Only the parent's own fields are written out, so a bind cycle cannot recurse.
    @ManyToOne
    @JoinColumn(name = "asterisk_route_parent_id")
    @JsonIgnoreProperties({"asteriskRouteParent", "hibernateLazyInitializer", "handler"})
    private JAsteriskRoute asteriskRouteParent;
    // Inverse side of asteriskRouteParent, filled from the children's asterisk_route_parent_id.
    // Adding a route to this list alone writes nothing; the child's own parent field must be set.
    @OneToMany(mappedBy = "asteriskRouteParent")
    private List<JAsteriskRoute> jAsteriskRouteList;
    // The foreign key is group_parent_id, separate from group_id below; each may be null.
    @ManyToOne
    @JoinColumn(name = "group_parent_id")
    private JGroup groupParent;
    @ManyToOne
    @JoinColumn(name = "group_id")
    private JGroup group;

    // No-argument constructor JPA needs to build instances from rows.
    public JAsteriskRoute() {
    }

    // Gives an instance holding only the key, for setting as another route's parent where just the
    // id matters.
    public JAsteriskRoute(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JAsteriskRoute getAsteriskRouteParent() {
        return asteriskRouteParent;
    }

    public void setAsteriskRouteParent(JAsteriskRoute asteriskRouteParent) {
        this.asteriskRouteParent = asteriskRouteParent;
    }

    // Hidden from JSON so a route's answer never walks into its children and the child list is not
    // read while writing it.
    @JsonIgnore
    public List<JAsteriskRoute> getJAsteriskRouteList() {
        return jAsteriskRouteList;
    }

    public void setJAsteriskRouteList(List<JAsteriskRoute> jAsteriskRouteList) {
        this.jAsteriskRouteList = jAsteriskRouteList;
    }

    public JGroup getGroupParent() {
        return groupParent;
    }

    public void setGroupParent(JGroup groupParent) {
        this.groupParent = groupParent;
    }

    public JGroup getGroup() {
        return group;
    }

    public void setGroup(JGroup group) {
        this.group = group;
    }
}
