/*
 * Serves Asterisk route records from a JPA repository and regenerates a configuration file from
 * them. Lookups wrap a criterion from AAsteriskRouteSpecification in a Specification and hand it
 * to the repository, while findAllBinded loads every route and filters in memory. generateRoutes
 * empties the file, builds its whole text in memory from a header template plus one section per
 * route type, ending with the single incoming route, writes it in one step, and only then asks the
 * Asterisk service to reload PJSIP and the dialplan.
 */
package br.com.obroro.iphost.record.services.impl;

import br.com.obroro.iphost.record.asterisk.IAsteriskService;
import br.com.obroro.iphost.record.entity.JAsteriskRoute;
import br.com.obroro.iphost.record.enums.EProperty;
import br.com.obroro.iphost.record.enums.EType;
import br.com.obroro.iphost.record.repository.IAsteriskRouteRepository;
import br.com.obroro.iphost.record.services.IAsteriskRouteService;
import br.com.obroro.iphost.record.specification.AAsteriskRouteSpecification;
import br.com.obroro.iphost.record.utils.JTemplateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class JAsteriskRouteServiceImpl implements IAsteriskRouteService {

	private final Logger LOGGER = LoggerFactory.getLogger(JAsteriskRouteServiceImpl.class);
	
	@Autowired
	private IAsteriskRouteRepository asteriskRouteRepository;

	@Autowired
	private IAsteriskService asteriskService;

	@Override
	public Optional<JAsteriskRoute> findById(int id) {
		return asteriskRouteRepository.findById(id);
	}

	@Override
	public Optional<JAsteriskRoute> findByUser(String user) {
		Specification<JAsteriskRoute> spec = AAsteriskRouteSpecification.byUser(user);
		// Spring Data's findOne(Specification) gives an empty Optional on no match and throws
		// IncorrectResultSizeDataAccessException when more than one route matches.
		return asteriskRouteRepository.findOne(spec);
	}

	@Override
	public Optional<JAsteriskRoute> findByCriteria(Map<Integer, Object> criteria) {
		Specification<JAsteriskRoute> spec = AAsteriskRouteSpecification.byCriteria(criteria);
		// The criteria map becomes a predicate in AAsteriskRouteSpecification.byCriteria; several
		// matches throw, as in findByUser.
		return asteriskRouteRepository.findOne(spec);
	}

	@Override
	public Iterable<JAsteriskRoute> findAllByCriteria(Map<Integer, Object> criteria) {
		Specification<JAsteriskRoute> spec = AAsteriskRouteSpecification.byCriteria(criteria);
		return asteriskRouteRepository.findAll(spec);
	}
	
	@Override
	public Iterable<JAsteriskRoute> findAllBinded() {
		// Filtering happens after loading every route, so the cost grows with the whole table
		// rather than with the matches.
		List<JAsteriskRoute> list = new ArrayList<>();
		asteriskRouteRepository.findAll().forEach(route -> {
			// A route counts as bound when it has a parent route, a parent group, or both; one
			// with neither is left out.
			if(route.getAsteriskRouteParent() != null || route.getGroupParent() != null){
				list.add(route);
			}
		});
		return list;
	}

	@Override
	public Optional<JAsteriskRoute> findOne(String type) {
		// generateRoutes calls this for the INCOMING type, so at most one route of that type may
		// exist or the lookup throws.
		Specification<JAsteriskRoute> spec = AAsteriskRouteSpecification.byType(type);
		return asteriskRouteRepository.findOne(spec);
	}

	@Override
	public Iterable<JAsteriskRoute> findAll(String type) {
		Specification<JAsteriskRoute> spec = AAsteriskRouteSpecification.byType(type);
		return asteriskRouteRepository.findAll(spec);
	}

	@Override
	public Iterable<JAsteriskRoute> findAll() {
		return asteriskRouteRepository.findAll();
	}

	@Override
	public JAsteriskRoute save(JAsteriskRoute asteriskRoute) {
		return asteriskRouteRepository.save(asteriskRoute);
	}

	@Override
	public void deleteById(int id) {
		asteriskRouteRepository.deleteById(id);
	}

	@Override
	public void generateRoutes() throws IOException {
		LOGGER.info("Generating routes...");
		// The path is a plain concatenation of the two properties' default values, not of any
		// saved setting: "/dir/" + "name.conf" gives "/dir/name.conf", but "/dir" would give
		// "/dirname.conf".
		File file = new File(EProperty.PJSIP_PATH.getDefaultValue() + EProperty.PJSIP_NAME.getDefaultValue());
		// Empties the file first; if it cannot be opened, the error is logged and the method goes
		// on to the write below, which then fails too.
		try (PrintWriter writer = new PrintWriter(file)) {
			writer.print("");
			writer.close();
		} catch (FileNotFoundException ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
		}

		try (RandomAccessFile fileStream = new RandomAccessFile(file, "rw")) {
			FileChannel fileChannel = fileStream.getChannel();

			StringBuilder sb = new StringBuilder();

			// The header template comes first; each section below opens with a ';' comment banner,
			// which is written even when a type has no routes.
			sb.append(JTemplateUtils.buildTemplate());

			sb.append(";===============EXTENSIONS CHIPWAY===================\n");
			// Routes appear in whatever order the repository returns them; no sort is applied
			// here.
			findAll(EType.CHIPWAY_ROUTE.value).forEach(route -> {
				sb.append(JTemplateUtils.buildChipwayRoute(route));
			});

			sb.append(";===============EXTENSIONS CONVERTE==================\n");
			findAll(EType.CONVERTE_ROUTE.value).forEach(route -> {
				sb.append(JTemplateUtils.buildConverteRoute(route));
			});

			sb.append(";===============EXTENSIONS PBX======================\n");
			findAll(EType.PBX_ROUTE.value).forEach(route -> {
				sb.append(JTemplateUtils.buildPbxRoute(route));
			});

			sb.append(";===============EXTENSIONS TOKGATE======================\n");
			findAll(EType.TOKGATE_ROUTE.value).forEach(route -> {
				sb.append(JTemplateUtils.buildTokgateRoute(route));
			});

			sb.append(";===============EXTENSIONS VOIP======================\n");
			// VoIP routes are rendered on the endpoint-basic-voip template.
			findAll(EType.VOIP_ROUTE.value).forEach(route -> {
				sb.append(JTemplateUtils.buildVoipRoute(route));
			});

			sb.append(";===============EXTENSIONS ISION =======================\n");
			// When no incoming route exists, the section holds only its banner.
			findOne(EType.INCOMING.value).ifPresent(route -> {
				sb.append(JTemplateUtils.buildIncoming(route));
			});

			// getBytes() uses the JVM's default charset, so any non-ASCII text in route fields is
			// encoded according to that setting.
			byte[] strBytes = sb.toString().getBytes();

			// Files.write opens the path on its own and replaces the whole content, so the file
			// ends up holding exactly the built text.
			Files.write(file.toPath(), strBytes);
			fileStream.close();
			fileChannel.close();

			// Reloads run only after a successful write; an IOException skips both and reaches the
			// caller.
			asteriskService.pjsipReload();
			asteriskService.dialplanReload();

		} catch (IOException ex) {
			LOGGER.error(ex.getLocalizedMessage(), ex);
			throw ex;
		}
	}

}
