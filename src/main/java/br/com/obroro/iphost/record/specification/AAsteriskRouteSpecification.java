/*
 * Builds JPA Criteria API filters over JAsteriskRoute rows for Spring Data repositories.
 * byCriteria reads a map keyed by AAsteriskRouteCriteria constants, turns each key it finds into
 * one predicate and joins them all with AND, while byUser and byType each give a single equality
 * filter. Each returned lambda is cast to an intersection with Serializable, so the Specification
 * object itself can be serialized. The captured map is read each time the predicate is built, so
 * its contents at that moment decide the filter.
 */
package br.com.obroro.iphost.record.specification;

import br.com.obroro.iphost.record.criteria.AAsteriskRouteCriteria;
import br.com.obroro.iphost.record.entity.JAsteriskRoute;
import br.com.obroro.iphost.record.entity.JAsteriskRoute_;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.springframework.data.jpa.domain.Specification;

public abstract class AAsteriskRouteSpecification {

    /**
     * Whether a key is present, not its value, turns a filter on: a key mapped to null asks for IS
     * NULL on user or parent, while an absent key adds nothing. For example, USER_EQ mapped to
     * null plus TYPE_NE mapped to "a" yields user IS NULL AND type <> 'a'. Values must have the
     * cast types, or a ClassCastException is thrown when the query is built.
     */
    public static Specification<JAsteriskRoute> byCriteria(Map<Integer, Object> criteria) {
        Specification<JAsteriskRoute> specification = (Serializable & Specification<JAsteriskRoute>)((root, cq, cb) -> {
            List<Predicate> predList = new LinkedList<Predicate>();
            if (criteria != null && !criteria.isEmpty()) {
                if (criteria.containsKey(AAsteriskRouteCriteria.USER_EQ)) {
                    String user = (String) criteria.get(AAsteriskRouteCriteria.USER_EQ);
                    if (user == null) {
                        predList.add(cb.isNull(root.get(JAsteriskRoute_.user)));
                    } else {
                        predList.add(cb.equal(root.get(JAsteriskRoute_.user), user));
                    }
                }

                if (criteria.containsKey(AAsteriskRouteCriteria.TYPE_EQ)) {
                    String type = (String) criteria.get(AAsteriskRouteCriteria.TYPE_EQ);
                    predList.add(cb.equal(root.get(JAsteriskRoute_.type), type));
                }

                if (criteria.containsKey(AAsteriskRouteCriteria.TYPE_NE)) {
                    String type = (String) criteria.get(AAsteriskRouteCriteria.TYPE_NE);
                    predList.add(cb.notEqual(root.get(JAsteriskRoute_.type), type));
                }

                if (criteria.containsKey(AAsteriskRouteCriteria.ASTERISK_ROUTE_PARENT_EQ)) {

                    Integer id = (Integer) criteria.get(AAsteriskRouteCriteria.ASTERISK_ROUTE_PARENT_EQ);
                    if (id == null) {
                        predList.add(cb.isNull(root.get(JAsteriskRoute_.asteriskRouteParent)));
                    } else {
                        // Navigates from the route to its parent's id, so the test compares the
                        // parent's key, not a parent entity.
                        predList.add(cb.equal(root.get(JAsteriskRoute_.asteriskRouteParent).get(JAsteriskRoute_.id), id));
                    }
                }

                if (criteria.containsKey(AAsteriskRouteCriteria.ASTERISK_ROUTE_PARENT_NE)) {

                    Integer id = (Integer) criteria.get(AAsteriskRouteCriteria.ASTERISK_ROUTE_PARENT_NE);
                    if (id == null) {
                        predList.add(cb.isNotNull(root.get(JAsteriskRoute_.asteriskRouteParent)));
                    } else {
                        // Rows whose parent is null never pass this test, because an SQL
                        // comparison with NULL is not true.
                        predList.add(cb.notEqual(root.get(JAsteriskRoute_.asteriskRouteParent).get(JAsteriskRoute_.id), id));
                    }
                }
            }

            Predicate[] predArray = new Predicate[predList.size()];
            // With a null or empty map the list stays empty, and cb.and over zero predicates is a
            // conjunction that is true, so every route matches.
            return cb.and(predList.toArray(predArray));
        });
        return specification;
    }

    public static Specification<JAsteriskRoute> byUser(String user) {
        Specification<JAsteriskRoute> specification = (Serializable & Specification<JAsteriskRoute>) (root, cq, cb)
                -> cb.equal(root.get(JAsteriskRoute_.user), user);
        return specification;
    }

    public static Specification<JAsteriskRoute> byType(String type) {
        Specification<JAsteriskRoute> specification = (Serializable & Specification<JAsteriskRoute>) (root, cq, cb)
                -> cb.equal(root.get(JAsteriskRoute_.type), type);
        return specification;
    }
}
