// Stand-in for the maker's CDR service (it can't be had here). Serves /cdr/api/v1 from a JSON data
// file, read again on every request so that it can be edited while running:
//   {"tickets": [ticket...], "trace": [ticket...], "traceErrors": ["..."]}
// /cdr_asterisk/ticket?dateTime=&id= answers the tickets whose id is above id (and whose dateStart
// is not before dateTime, in epoch ms, when dateTime is not 0). /cdr_pbx/trace?cdrDstSrc=&cdrStart=
// &cdrEnd=&cdrType= answers the trace tickets of that type whose source or destination is cdrDstSrc
// and whose dateStart lies in [cdrStart, cdrEnd], or traceErrors when that list is not empty.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class JCdrStub {

	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer server;
	private final Path dataFile;

	public JCdrStub(int port, Path dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cdr/api/v1/", this::handle);
		System.out.println("[cdr] CDR service stand-in on 127.0.0.1:" + port + "/cdr/api/v1, data " + dataFile);
	}

	public void start() {
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		System.out.println("[cdr] GET " + exchange.getRequestURI());
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
		JsonObject answer = new JsonObject();
		answer.add("errors", new JsonArray());
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		if (path.endsWith("/cdr_asterisk/ticket")) {
			long id = Long.parseLong(query.getOrDefault("id", "0"));
			long dateTime = Long.parseLong(query.getOrDefault("dateTime", "0"));
			answer.add("data", select(data.getAsJsonArray("tickets"),
					t -> t.get("id").getAsLong() > id && (dateTime == 0 || millis(t) >= dateTime)));
		} else if (path.endsWith("/cdr_pbx/trace")) {
			JsonArray errors = data.getAsJsonArray("traceErrors");
			if (errors != null && errors.size() > 0) {
				answer.add("errors", errors);
			} else {
				String number = query.get("cdrDstSrc");
				long start = Long.parseLong(query.get("cdrStart"));
				long end = Long.parseLong(query.get("cdrEnd"));
				answer.add("data", select(data.getAsJsonArray("trace"),
						t -> t.get("ticketType").getAsString().equals(query.get("cdrType"))
								&& (number.equals(text(t, "source")) || number.equals(text(t, "destination")))
								&& millis(t) >= start && millis(t) <= end));
			}
		} else {
			status = 404;
		}
		byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JsonArray select(JsonArray tickets, Predicate<JsonObject> filter) {
		JsonArray selected = new JsonArray();
		for (JsonElement ticket : tickets == null ? new JsonArray() : tickets) {
			if (filter.test(ticket.getAsJsonObject())) {
				selected.add(ticket);
			}
		}
		return selected;
	}

	private static String text(JsonObject ticket, String field) {
		return ticket.has(field) && !ticket.get(field).isJsonNull() ? ticket.get(field).getAsString() : null;
	}

	private static long millis(JsonObject ticket) {
		return LocalDateTime.parse(text(ticket, "dateStart"), DATE_TIME_FORMATTER).atZone(ZoneId.systemDefault())
				.toInstant().toEpochMilli();
	}
}
