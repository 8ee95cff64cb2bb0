/*
 * Drives the route, group, bind, incoming and extension REST endpoints over HTTP and checks the
 * JSON answers, reading the asterisk_route table straight through SQL where an answer doesn't show
 * a column. Each test first gets an admin token, and every call goes through that token. The post
 * helper checks the status and returns the parsed body, whose data or errors field the tests then
 * read. All tests share one database, so users, names and extensions carry RUN, and list checks
 * use contains rather than exact lists, because rows saved by the other tests here also show up.
 */
package br.com.obroro.iphost.record.controller;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.obroro.iphost.record.AIntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Routes of every type, groups, binds, the incoming route and the no-recording extensions, on
 * MariaDB.
 */
class JRoutesTest extends AIntegrationTest {

	/**
	 * Reads asterisk_route directly, for the stored type column and for row counts that the HTTP
	 * answers don't give.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Fails with the response body as the assertion message when the status differs, so an
	 * unexpected 500 shows its error text; on a match it returns the parsed body.
	 */
	private JsonNode post(String path, String token, Object body, int status) throws Exception {
		var response = call("POST", path, token, body);
		assertThat(response.statusCode()).as(response.body()).isEqualTo(status);
		return json(response);
	}

	/**
	 * Every route has the same ip, port and password and differs only by user. Since routes with
	 * other users are accepted, a refusal as a clash can only come from the user.
	 */
	private Map<String, Object> route(String user) {
		return Map.of("ip", "127.0.0.1", "port", 5060, "user", user, "password", "segredo");
	}

	/**
	 * Each row pairs the URL path with the value the type column must hold; for example, path pbx
	 * must store PBX.
	 */
	@ParameterizedTest
	@CsvSource({"chipway,CHIPWAY", "converte,CONVERTE", "pbx,PBX", "tokgate,TOKGATE", "voip,VOIP"})
	void routesAreSavedListedByTypeUpdatedAndDeleted(String path, String type) throws Exception {
		String token = admin();
		// The path goes into the user so the five rows don't clash with each other, since the
		// clash check spans route types (see the voip and tokgate posts against a pbx user below).
		String user = path + " " + RUN;
		// Both routes go in one list, and the test takes element 0 of data as the first route
		// sent.
		JsonNode saved = post("/api/v1/routes/" + path, token, List.of(route(user), route(user + "b")), 200).get("data");
		int id = saved.get(0).get("id").asInt();
		// The body sends no type, so the stored type must come from the path alone; the column is
		// read from the table to prove it.
		assertThat(jdbcTemplate.queryForObject("select type from asterisk_route where id = ?", String.class, id)).isEqualTo(type);

		JsonNode listed = json(call("GET", "/api/v1/routes/" + path, token, null)).get("data");
		// containsOnly requires every listed row to be of this type, while contains on users lets
		// rows from other tests through.
		assertThat(listed.findValuesAsText("type")).containsOnly(type);
		assertThat(listed.findValuesAsText("user")).contains(user, user + "b");

		// route returns an immutable Map.of, so it is copied into a HashMap before id and the new
		// password are put in.
		var update = new java.util.HashMap<>(route(user));
		update.put("id", id);
		update.put("password", "nova");
		// A body that carries an id goes to the same save endpoint and updates that row: reading
		// it back by id shows the new password.
		post("/api/v1/routes/" + path, token, List.of(update), 200);
		assertThat(json(call("GET", "/api/v1/routes/" + path + "/" + id, token, null)).at("/data/password").asText()).isEqualTo("nova");

		// Delete takes the id as a query parameter; afterwards, fetching by that id gives a null
		// data field.
		assertThat(call("DELETE", "/api/v1/routes/" + path + "?id=" + id, token, null).statusCode()).isEqualTo(200);
		assertThat(json(call("GET", "/api/v1/routes/" + path + "/" + id, token, null)).get("data").isNull()).isTrue();
	}

	@Test
	void secondRouteOrGroupWithSameKeyIsRefused() throws Exception {
		String token = admin();
		post("/api/v1/routes/pbx", token, List.of(route("dup" + RUN)), 200);
		for (String path : List.of("voip", "tokgate")) {
			// The clash refuses the whole list: the new route before it is not kept either.
			assertThat(post("/api/v1/routes/" + path, token, List.of(route(path + " new " + RUN), route("dup" + RUN)), 500).get("errors").get(0).asText())
					.isEqualTo("Can't create route with same user");
			// This post only passes if the refused list left no row for the new user, because a
			// kept row would clash in its turn.
			assertThat(post("/api/v1/routes/" + path, token, List.of(route(path + " new " + RUN)), 200).get("data")).hasSize(1);
		}

		Map<String, String> group = Map.of("name", "Dup " + RUN, "type", "CHIPWAY");
		post("/api/v1/routes/group", token, List.of(group), 200);
		// A refusal answers 500 with the message as the first entry of an errors array.
		assertThat(post("/api/v1/routes/group", token, List.of(group), 500).get("errors").get(0).asText())
				.isEqualTo("Can't create group with same name");
		// The same name under another type is another group.
		post("/api/v1/routes/group", token, List.of(Map.of("name", "Dup " + RUN, "type", "CONVERTE")), 200);
	}

	@Test
	void groupsAreSavedListedByTypeAndDeleted() throws Exception {
		String token = admin();
		JsonNode saved = post("/api/v1/routes/group", token,
				List.of(Map.of("name", "G1 " + RUN, "type", "CONVERTE"), Map.of("name", "G2 " + RUN, "type", "CONVERTE")), 200).get("data");
		int id = saved.get(0).get("id").asInt();

		// Groups are filtered by a type query parameter, not by a path segment as routes are.
		JsonNode listed = json(call("GET", "/api/v1/routes/group?type=CONVERTE", token, null)).get("data");
		assertThat(listed.findValuesAsText("type")).containsOnly("CONVERTE");
		assertThat(listed.findValuesAsText("name")).contains("G1 " + RUN, "G2 " + RUN);
		assertThat(json(call("GET", "/api/v1/routes/group/" + id, token, null)).at("/data/name").asText()).isEqualTo("G1 " + RUN);

		assertThat(call("DELETE", "/api/v1/routes/group?id=" + id, token, null).statusCode()).isEqualTo(200);
		assertThat(json(call("GET", "/api/v1/routes/group/" + id, token, null)).get("data").isNull()).isTrue();
	}

	@Test
	void bindGivesChipwayAGroupParentAndOthersARouteParentAndUnbindKeepsRoute() throws Exception {
		String token = admin();
		// The JSON Pointer /data/0/id reads the id of the first saved group.
		int group = post("/api/v1/routes/group", token, List.of(Map.of("name", "Bind " + RUN, "type", "CHIPWAY")), 200).at("/data/0/id").asInt();
		Map<String, Object> chipwayRoute = new java.util.HashMap<>(route("bindchip" + RUN));
		// A route names its group through an object holding only the id.
		chipwayRoute.put("group", Map.of("id", group));
		int chipway = post("/api/v1/routes/chipway", token, List.of(chipwayRoute), 200).at("/data/0/id").asInt();
		JsonNode pbx = post("/api/v1/routes/pbx", token, List.of(route("bindpbx1" + RUN), route("bindpbx2" + RUN)), 200).get("data");
		int pbx1 = pbx.get(0).get("id").asInt();
		int pbx2 = pbx.get(1).get("id").asInt();

		// For CHIPWAY the parent is a group id; for PBX it is another route's id, as the
		// groupParent and asteriskRouteParent checks below show.
		post("/api/v1/bind", token, Map.of("id", chipway, "type", "CHIPWAY", "parent", group), 200);
		post("/api/v1/bind", token, Map.of("id", pbx1, "type", "PBX", "parent", pbx2), 200);
		// A cycle of parents must still serialize.
		post("/api/v1/bind", token, Map.of("id", pbx2, "type", "PBX", "parent", pbx1), 200);

		JsonNode bound = json(call("GET", "/api/v1/bind", token, null)).get("data");
		// findValuesAsText searches the whole tree, nested parents included, so this checks only
		// that each user appears somewhere.
		assertThat(bound.findValuesAsText("user")).contains("bindchip" + RUN, "bindpbx1" + RUN, "bindpbx2" + RUN);
		JsonNode chip = json(call("GET", "/api/v1/bind/" + chipway, token, null)).get("data");
		assertThat(chip.at("/groupParent/name").asText()).isEqualTo("Bind " + RUN);
		// Binding sets groupParent, while group, set when the route was saved, still names the
		// same group.
		assertThat(chip.at("/group/name").asText()).isEqualTo("Bind " + RUN);
		assertThat(json(call("GET", "/api/v1/bind/" + pbx1, token, null)).at("/data/asteriskRouteParent/user").asText())
				.isEqualTo("bindpbx2" + RUN);

		// Unbinding clears the parent but keeps the route, which is read back through the routes
		// endpoint.
		assertThat(call("DELETE", "/api/v1/bind?id=" + pbx1, token, null).statusCode()).isEqualTo(200);
		JsonNode unbound = json(call("GET", "/api/v1/routes/pbx/" + pbx1, token, null)).get("data");
		assertThat(unbound.get("user").asText()).isEqualTo("bindpbx1" + RUN);
		assertThat(unbound.get("asteriskRouteParent").isNull()).isTrue();
	}

	@Test
	void bindAndUnbindOfUnknownRouteAnswer500() throws Exception {
		String token = admin();
		// 987654321 is used as an id that no route has; bind and unbind both answer 500 with a
		// message naming it.
		assertThat(post("/api/v1/bind", token, Map.of("id", 987654321, "type", "PBX", "parent", 1), 500).get("errors").get(0).asText())
				.isEqualTo("Route id 987654321 not found!");
		var unbind = call("DELETE", "/api/v1/bind?id=987654321", token, null);
		assertThat(unbind.statusCode()).isEqualTo(500);
		assertThat(json(unbind).get("errors").get(0).asText()).isEqualTo("Route id 987654321 not found!");
	}

	@Test
	void secondIncomingRouteUpdatesTheStoredOne() throws Exception {
		String token = admin();
		// Only one ISION route is kept. The second post returns the first id and replaces the
		// port, so the count stays 1 and GET answers 5080.
		int first = post("/api/v1/incoming", token, Map.of("ip", "127.0.0.1", "port", 5070), 200).at("/data/id").asInt();
		int second = post("/api/v1/incoming", token, Map.of("ip", "127.0.0.1", "port", 5080), 200).at("/data/id").asInt();
		assertThat(second).isEqualTo(first);
		assertThat(jdbcTemplate.queryForObject("select count(*) from asterisk_route where type = 'ISION'", Integer.class)).isEqualTo(1);
		assertThat(json(call("GET", "/api/v1/incoming", token, null)).at("/data/port").asInt()).isEqualTo(5080);
	}

	@Test
	void noRecordingExtensionsAreAddedListedAndDeleted() throws Exception {
		String token = admin();
		// The prefixes 8 and 9 keep the two extensions apart within one run.
		String first = "8" + RUN;
		String second = "9" + RUN;
		JsonNode added = post("/api/v1/exten/add", token, List.of(Map.of("extension", first, "participant", true),
				Map.of("extension", second, "participant", false)), 200).get("data");
		assertThat(json(call("GET", "/api/v1/exten/all", token, null)).get("data").findValuesAsText("extension")).contains(first, second);

		// Adding an extension that already exists answers 500, and the message comes wrapped in
		// square brackets.
		assertThat(post("/api/v1/exten/add", token, List.of(Map.of("extension", first)), 500).get("errors").get(0).asText())
				.isEqualTo("[Extension " + first + " already exists!]");

		long id = added.get(0).get("id").asLong();
		post("/api/v1/exten/delete", token, List.of(Map.of("id", id)), 200);
		assertThat(json(call("GET", "/api/v1/exten/all", token, null)).get("data").findValuesAsText("extension")).doesNotContain(first);
		// Deleting an id that is already gone answers 500 instead of being ignored.
		assertThat(post("/api/v1/exten/delete", token, List.of(Map.of("id", id)), 500).get("errors").get(0).asText())
				.isEqualTo("[Can't remove extension by id:" + id + "]");
		// The second extension is removed as well, so no row from this test stays in the table.
		post("/api/v1/exten/delete", token, List.of(Map.of("id", added.get(1).get("id").asLong())), 200);
	}
}
