/*
 * Serves JGroup records by passing each call to the group repository, with lookup predicates built
 * by AGroupSpecification.
 */
package br.com.obroro.iphost.record.services.impl;

import br.com.obroro.iphost.record.entity.JGroup;
import br.com.obroro.iphost.record.repository.IGroupRepository;
import br.com.obroro.iphost.record.services.IGroupService;
import br.com.obroro.iphost.record.specification.AGroupSpecification;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class JGroupServiceImpl implements IGroupService {

	private final Logger LOGGER = LoggerFactory.getLogger(JGroupServiceImpl.class);
	
	@Autowired
	private IGroupRepository asteriskRouteRepository;

	@Override
	public Optional<JGroup> findById(int id) {
		return asteriskRouteRepository.findById(id);
	}

	@Override
	public Optional<JGroup> findByName(String name) {
		Specification<JGroup> spec = AGroupSpecification.byName(name);
		// findOne(Specification) returns empty when no group matches and throws
		// IncorrectResultSizeDataAccessException when several share the name.
		return asteriskRouteRepository.findOne(spec);
	}

	@Override
	public Optional<JGroup> findByCriteria(Map<Integer, Object> criteria) {
		Specification<JGroup> spec = AGroupSpecification.byCriteria(criteria);
		// Same single-match rule as findByName, applied to the predicate built from the criteria
		// map.
		return asteriskRouteRepository.findOne(spec);
	}
	
	@Override
	public Iterable<JGroup> findAllByType(String type) {
		Specification<JGroup> spec = AGroupSpecification.byType(type);
		// Unlike the single lookups above, any number of matching groups is returned, possibly
		// none.
		return asteriskRouteRepository.findAll(spec);
	}

	@Override
	public Iterable<JGroup> findAll() {
		return asteriskRouteRepository.findAll();
	}

	@Override
	public JGroup save(JGroup asteriskRoute) {
		// Spring Data save inserts or updates depending on whether the entity is new, and returns
		// the managed instance, which may differ from the argument.
		return asteriskRouteRepository.save(asteriskRoute);
	}

	@Override
	public void deleteById(int id) {
		asteriskRouteRepository.deleteById(id);
	}
}
