/*
 * Builds a JPA Criteria API filter over JCdr call records from a map keyed by ACdrCriteria
 * constants. Each key present in the map adds one predicate, and all predicates are combined with
 * AND, so every extra key narrows the result. The lambda is cast to a Serializable Specification
 * and reads the map each time the predicate is built.
 */
package br.com.obroro.iphost.record.specification;

import br.com.obroro.iphost.record.criteria.ACdrCriteria;
import br.com.obroro.iphost.record.entity.JCdr;
import br.com.obroro.iphost.record.entity.JCdr_;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.springframework.data.jpa.domain.Specification;

public abstract class ACdrSpecification {

    /**
     * Present keys with non-null values add comparisons, and present keys with null values add an
     * IS NULL test on the matching column. DATE_GT mapped to 100 with DATE_LT mapped to 200 gives
     * calldate > 100 AND calldate < 200, an open range that excludes both ends.
     */
    public static Specification<JCdr> byCriteria(Map<Integer, Object> criteria) {
        Specification<JCdr> specification = (Serializable & Specification<JCdr>)((root, cq, cb) -> {
            List<Predicate> predList = new LinkedList<Predicate>();
            if (criteria != null && !criteria.isEmpty()) {
	            if (criteria.containsKey(ACdrCriteria.DATE_GT)) {
	                Long dateTime = (Long) criteria.get(ACdrCriteria.DATE_GT);
	                if (dateTime == null) {
	                    // A null bound does not drop the filter but switches to calldate IS NULL,
	                    // and DATE_LT does the same, so either null bound limits results to rows
	                    // without a call date.
	                    predList.add(cb.isNull(root.get(JCdr_.calldate)));
	                } else {
	                    predList.add(cb.greaterThan(root.get(JCdr_.calldate), dateTime));
	                }
	            }
	
	            if (criteria.containsKey(ACdrCriteria.DATE_LT)) {
	                Long dateTime = (Long) criteria.get(ACdrCriteria.DATE_LT);
	                if (dateTime == null) {
	                    predList.add(cb.isNull(root.get(JCdr_.calldate)));
	                } else {
	                    predList.add(cb.lessThan(root.get(JCdr_.calldate), dateTime));
	                }
	            }
	
	            if (criteria.containsKey(ACdrCriteria.SRC_EQ)) {
	                String src = (String) criteria.get(ACdrCriteria.SRC_EQ);
	                if (src == null) {
	                    predList.add(cb.isNull(root.get(JCdr_.src)));
	                } else {
	                    predList.add(cb.equal(root.get(JCdr_.src), src));
	                }
	            }
	
	            if (criteria.containsKey(ACdrCriteria.DST_EQ)) {
	                String dst = (String) criteria.get(ACdrCriteria.DST_EQ);
	                if (dst == null) {
	                    predList.add(cb.isNull(root.get(JCdr_.dst)));
	                } else {
	                    predList.add(cb.equal(root.get(JCdr_.dst), dst));
	                }
	            }
	            
	            if (criteria.containsKey(ACdrCriteria.LINKEDID_EQ)) {
	                String linkedid = (String) criteria.get(ACdrCriteria.LINKEDID_EQ);
	                if (linkedid == null) {
	                    predList.add(cb.isNull(root.get(JCdr_.linkedid)));
	                } else {
	                    predList.add(cb.equal(root.get(JCdr_.linkedid), linkedid));
	                }
	            }
	            
	            if (criteria.containsKey(ACdrCriteria.DISPOSITION_EQ)) {
	                String disposition = (String) criteria.get(ACdrCriteria.DISPOSITION_EQ);
	                if (disposition == null) {
	                    predList.add(cb.isNull(root.get(JCdr_.disposition)));
	                } else {
	                    predList.add(cb.equal(root.get(JCdr_.disposition), disposition));
	                }
	            }
            }
            
            Predicate[] predArray = new Predicate[predList.size()];
            // A null or empty map leaves no predicates, and the empty conjunction matches every
            // record.
            return cb.and(predList.toArray(predArray));
        });
        return specification;
    }
}
