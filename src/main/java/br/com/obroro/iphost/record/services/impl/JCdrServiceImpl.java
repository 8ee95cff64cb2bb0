/*
 * Answers paged JCdr queries by turning the criteria map into a JPA Specification and passing it,
 * with the page request, to the repository.
 */
package br.com.obroro.iphost.record.services.impl;

import br.com.obroro.iphost.record.entity.JCdr;
import br.com.obroro.iphost.record.repository.ICdrRepository;
import br.com.obroro.iphost.record.services.ICdrService;
import br.com.obroro.iphost.record.specification.ACdrSpecification;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class JCdrServiceImpl implements ICdrService {

	@Autowired
	private ICdrRepository cdrRepository;

	@Override
	public Page<JCdr> findByCriteria(Map<Integer, Object> criteria, Pageable page) {
		// The Specification filters rows, while the Pageable alone sets page number, size and
		// sort; the returned Page also carries the total match count.
		Specification<JCdr> spec = ACdrSpecification.byCriteria(criteria);
		return cdrRepository.findAll(spec, page);
	}

}
