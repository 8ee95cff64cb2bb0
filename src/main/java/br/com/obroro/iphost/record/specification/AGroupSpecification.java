/*
 * Builds JPA Criteria API filters over JGroup rows: byName and byType each match one column
 * exactly, while byCriteria combines any NAME_EQ and TYPE_EQ keys from a map with AND. All three
 * results are cast to Serializable Specifications.
 */
package br.com.obroro.iphost.record.specification;

import br.com.obroro.iphost.record.criteria.AGroupCriteria;
import br.com.obroro.iphost.record.entity.JGroup;
import br.com.obroro.iphost.record.entity.JGroup_;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.springframework.data.jpa.domain.Specification;

public abstract class AGroupSpecification {

    public static Specification<JGroup> byName(String name) {
        Specification<JGroup> specification = (Serializable & Specification<JGroup>) (root, cq, cb)
                -> cb.equal(root.get(JGroup_.name), name);
        return specification;
    }

    public static Specification<JGroup> byType(String type) {
        Specification<JGroup> specification = (Serializable & Specification<JGroup>) (root, cq, cb)
                -> cb.equal(root.get(JGroup_.type), type);
        return specification;
    }

    /**
     * NAME_EQ mapped to null tests name IS NULL, while an absent key adds no name filter; for
     * example, a map holding only TYPE_EQ mapped to "a" yields type = 'a'.
     */
    public static Specification<JGroup> byCriteria(Map<Integer, Object> criteria) {
        Specification<JGroup> specification = (Serializable & Specification<JGroup>)((root, cq, cb) -> {
            List<Predicate> predList = new LinkedList<Predicate>();
            if (criteria != null && !criteria.isEmpty()) {
                if (criteria.containsKey(AGroupCriteria.NAME_EQ)) {
                    String name = (String) criteria.get(AGroupCriteria.NAME_EQ);
                    if (name == null) {
                        predList.add(cb.isNull(root.get(JGroup_.name)));
                    } else {
                        predList.add(cb.equal(root.get(JGroup_.name), name));
                    }
                }
                
                if (criteria.containsKey(AGroupCriteria.TYPE_EQ)) {
                    String type = (String) criteria.get(AGroupCriteria.TYPE_EQ);
                    predList.add(cb.equal(root.get(JGroup_.type), type));
                }
            }
            
            Predicate[] predArray = new Predicate[predList.size()];
            // No matching keys means an empty AND, which the query treats as true, so all groups
            // are returned.
            return cb.and(predList.toArray(predArray));
        });
        return specification;
    }
}
