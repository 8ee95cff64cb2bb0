package br.com.obroro.iphost.record.controller;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.obroro.iphost.record.AIntegrationTest;
import br.com.obroro.iphost.record.schedule.JTrackerSchedule;
import br.com.obroro.iphost.record.services.IGridFsFileService;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The tracker imports from the CDR stand-in into GridFS; the recordings are then listed,
 * downloaded, streamed, mailed as links and deleted.
 */
class JRecordingControllerTest extends AIntegrationTest {

	/**
	 * Fixed spool path the tracker reads audio from, with files named <linkedId>.mp3 or .gsm.
	 */
	private static final Path SPOOL = Path.of("/var/spool/asterisk/recording");
	/**
	 * Ticket ids rise across all tests of the run, starting at 1001, so the checkpoint can be
	 * compared with the last id handed out.
	 */
	private static final AtomicLong TICKET_ID = new AtomicLong(1000);
	/**
	 * The ISO text of today's local date, which with a time forms the dateStart values checked
	 * below.
	 */
	private static final String TODAY = LocalDate.now().toString();

	@Autowired
	private JTrackerSchedule trackerSchedule;

	@Autowired
	private IGridFsFileService gridFsService;

	/**
	 * Files to delete after each test, collected by mp3 and by the gsm step.
	 */
	private final List<Path> audioFiles = new ArrayList<>();

	@AfterEach
	void removeAudio() throws Exception {
		for (Path file : audioFiles) {
			Files.deleteIfExists(file);
		}
	}

	private Map<String, Object> ticket(String linkedId, String type, String source, String destination, String start) {
		// Every ticket is answered and lasts 30 seconds. The end keeps the first six characters of
		// start, hours and minutes with a colon, and sets the seconds to 30, so 00:10:00 ends at
		// 00:10:30. peerDst is ramal unless a trace entry says otherwise.
		return Map.of("id", TICKET_ID.incrementAndGet(), "linkedId", linkedId, "ticketType", type, "source", source,
				"destination", destination, "peerDst", "ramal", "duration_ticket", 30, "disposition", "ANSWERED",
				"dateStart", TODAY + " " + start, "dateEnd", TODAY + " " + start.substring(0, 6) + "30");
	}

	private void cdrService(List<?> tickets, List<?> trace, String... traceErrors) throws Exception {
		Files.writeString(CDR_FILE, MAPPER.writeValueAsString(Map.of("tickets", tickets, "trace", trace, "traceErrors", traceErrors)));
	}

	private byte[] mp3(String linkedId, int size) throws Exception {
		// Random bytes seeded by size, so equal sizes give equal content. The byte comparisons
		// rely on the tracker storing the file as it is.
		byte[] audio = new byte[size];
		new java.util.Random(size).nextBytes(audio);
		// The spool directory is created on demand and the file is recorded for removal.
		audioFiles.add(Files.write(Files.createDirectories(SPOOL).resolve(linkedId + ".mp3"), audio));
		return audio;
	}

	/**
	 * One dialed call from extension 2001 with an mp3 of that size, imported by the tracker.
	 */
	private byte[] imported(String linkedId, int size, String start) throws Exception {
		byte[] audio = mp3(linkedId, size);
		cdrService(List.of(ticket(linkedId, "DIALED", "2001", "1140003000", start)), List.of());
		trackerSchedule.doTrackerSchedule();
		return audio;
	}

	private JsonNode list(String token, String query) throws Exception {
		var response = call("GET", "/api/v1/recording?" + query, token, null);
		assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
		return json(response).get("content");
	}

	private JsonNode recording(String linkedId, boolean tracked) throws Exception {
		JsonNode content = list(admin(), "linkedid=" + linkedId + "&onlyRecordingTrackedSuccessfully=" + tracked);
		// Null unless exactly one recording matches, so a duplicate import also shows as null.
		return content.size() == 1 ? content.get(0) : null;
	}

	@Test
	void trackerStoresMp3AndConvertedGsmWithTheirCallRecordsOnce() throws Exception {
		String dialed = "trk" + RUN + "-1";
		String received = "trk" + RUN + "-2";
		byte[] audio = mp3(dialed, 2000);
		Path gsm = SPOOL.resolve(received + ".gsm");
		audioFiles.add(gsm);
		// Needs ffmpeg on the PATH: one second of a 440 Hz tone, 8000 Hz mono, encoded with libgsm
		// into <linkedId>.gsm.
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
				"-ar", "8000", "-ac", "1", "-c:a", "libgsm", gsm.toString()).inheritIO().start();
		assertThat(ffmpeg.waitFor()).isZero();
		// The trace entry for the dialed call starts five seconds later and names tronco1; it is a
		// copy so that its peerDst can be changed.
		Map<String, Object> pbxTicket = new java.util.HashMap<>(ticket(dialed, "DIALED", "2001", "1140001000", "00:10:05"));
		pbxTicket.put("peerDst", "tronco1");
		cdrService(List.of(ticket(dialed, "DIALED", "2001", "1140001000", "00:10:00"),
				ticket(received, "RECEIVED", "1140009999", "2002", "00:20:00")), List.of(pbxTicket));

		trackerSchedule.doTrackerSchedule();

		// The stored record takes peerDst from the trace entry but keeps the ticket's dateStart of
		// 00:10:00, and lenght is the stored size of 2000 bytes.
		JsonNode withTrace = recording(dialed, true);
		assertThat(withTrace.at("/metadata/cdrs/0/peerDst").asText()).isEqualTo("tronco1");
		assertThat(withTrace.at("/metadata/cdrs/0/dateStart").asText()).isEqualTo(TODAY + " 00:10:00");
		assertThat(withTrace.get("lenght").asLong()).isEqualTo(2000);
		assertThat(gridFsService.getOneMetadata(dialed).getMetadata().getString("_contentType")).isEqualTo("audio/mp3");
		assertThat(gridFsService.getFullResourceByName(dialed).getInputStream().readAllBytes()).isEqualTo(audio);

		// The received call has no trace entry, so its record keeps the ticket's source and type.
		JsonNode withoutTrace = recording(received, true);
		assertThat(withoutTrace.at("/metadata/cdrs/0/src").asText()).isEqualTo("1140009999");
		assertThat(withoutTrace.at("/metadata/cdrs/0/type").asText()).isEqualTo("RECEIVED");
		assertThat(gridFsService.getOneMetadata(received).getMetadata().getString("_contentType")).isEqualTo("audio/mp3");
		byte[] converted = gridFsService.getFullResourceByName(received).getInputStream().readAllBytes();
		// The gsm file is stored converted: its type is audio/mp3 and its data starts with an ID3
		// tag.
		assertThat(new String(converted, 0, 3, StandardCharsets.ISO_8859_1)).isEqualTo("ID3");

		// A second run over the same tickets adds no second recording. The checkpoint under the
		// temporary home holds the highest ticket id served, the received call's.
		trackerSchedule.doTrackerSchedule();
		assertThat(list(admin(), "linkedid=" + dialed)).hasSize(1);
		Properties checkpoint = new Properties();
		checkpoint.load(Files.newInputStream(Path.of(System.getProperty("user.home"), ".obroro/recording/trackerCheckpoint.properties")));
		assertThat(checkpoint.getProperty("lastSeekedId")).isEqualTo(String.valueOf(TICKET_ID.get()));
	}

	@Test
	void pendingRecordingIsStoredAgainWithoutErrorsOnceTraceAnswers() throws Exception {
		String linkedId = "pen" + RUN;
		mp3(linkedId, 1000);
		Map<String, Object> asteriskTicket = ticket(linkedId, "DIALED", "2001", "1140002000", "00:30:00");
		// A trace error leaves the recording stored as not tracked successfully, with the error
		// text attached.
		cdrService(List.of(asteriskTicket), List.of(), "PABX indisponível");
		trackerSchedule.doTrackerSchedule();

		assertThat(recording(linkedId, true)).isNull();
		assertThat(recording(linkedId, false).at("/metadata/errors/0").asText()).isEqualTo("PABX indisponível");
		// A retry whose spool file is gone keeps the stored recording.
		Files.delete(SPOOL.resolve(linkedId + ".mp3"));
		assertThat(call("GET", "/api/v1/recording/reload", admin(), null).statusCode()).isEqualTo(200);
		assertThat(recording(linkedId, false)).isNotNull();
		// The spool file is written again for the retry that should succeed.
		mp3(linkedId, 1000);

		Map<String, Object> pbxTicket = new java.util.HashMap<>(ticket(linkedId, "DIALED", "2001", "1140002000", "00:30:02"));
		pbxTicket.put("peerDst", "tronco2");
		// The same CDR ticket, with the same id, is served again, now with a trace entry naming
		// tronco2.
		cdrService(List.of(asteriskTicket), List.of(pbxTicket));
		assertThat(call("GET", "/api/v1/recording/reload", admin(), null).statusCode()).isEqualTo(200);

		// After the reload the recording has left the failed list for the tracked one, with its
		// errors cleared.
		assertThat(recording(linkedId, false)).isNull();
		JsonNode stored = recording(linkedId, true);
		assertThat(stored.get("metadata").get("errors")).isEmpty();
		assertThat(stored.at("/metadata/cdrs/0/peerDst").asText()).isEqualTo("tronco2");
	}

	@Test
	void listingFiltersByDateNumbersOwnExtensionAndNoRecordingExtensions() throws Exception {
		String token = admin();
		// Numbers are built from RUN so the dst filter matches only this run's calls.
		String hidden = "6" + RUN;
		String own = "own" + RUN;
		String other = "oth" + RUN;
		String excluded = "exc" + RUN;
		for (String linkedId : List.of(own, other, excluded)) {
			mp3(linkedId, 500);
		}
		cdrService(List.of(ticket(own, "DIALED", "2001", "7" + RUN, "00:40:00"),
				ticket(other, "DIALED", "5" + RUN, "7" + RUN, "00:41:00"),
				ticket(excluded, "RECEIVED", "5" + RUN, hidden, "00:42:00")), List.of());
		// Marks the hidden number as a participant extension, so the call to it drops out of the
		// listing. The answer's data[0].id is kept for the cleanup.
		JsonNode extension = json(call("POST", "/api/v1/exten/add", token, List.of(Map.of("extension", hidden, "participant", true))));
		try {
			trackerSchedule.doTrackerSchedule();

			// dst alone matches two calls, adding src keeps only the one from 2001, and a page
			// size of 1 still reports totalElements 2.
			assertThat(list(token, "dst=7" + RUN).findValuesAsText("filename")).containsExactlyInAnyOrder(own, other);
			assertThat(list(token, "src=2001&dst=7" + RUN).findValuesAsText("filename")).containsExactly(own);
			assertThat(json(call("GET", "/api/v1/recording?pageSize=1&dst=7" + RUN, token, null)).get("totalElements").asInt()).isEqualTo(2);
			// The excluded call is absent from the listing even though it was imported.
			assertThat(list(token, "linkedid=" + excluded)).isEmpty();
			// A one-second window from the start of yesterday in the system zone holds none of
			// today's calls.
			long yesterday = LocalDate.now().minusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
			assertThat(list(token, "dst=7" + RUN + "&initialDate=" + yesterday + "&finalDate=" + (yesterday + 1000))).isEmpty();

			// A ROLE_BASIC user sees only the calls of extension 2001.
			List<String> basic = list(token("basico", "basico123"), "dst=7" + RUN).findValuesAsText("filename");
			assertThat(basic).containsExactly(own);
			// A ROLE_NORMAL user of extension 2002 reaches no recording of 2001 by its name either.
			String normal = token("normal", "normal123");
			// The download and the mail link both answer 404 for a recording outside the user's
			// reach.
			assertThat(call("GET", "/api/v1/recording/download?filename=" + own, normal, null).statusCode()).isEqualTo(404);
			assertThat(call("GET", "/api/v1/recording/" + own + "/send-download-link?targetEmail=ana@example.com&hostAddress=x",
					normal, null).statusCode()).isEqualTo(404);
		} finally {
			// Removes the extension by the id returned when it was created.
			call("POST", "/api/v1/exten/delete", token, List.of(Map.of("id", extension.at("/data/0/id").asLong())));
		}
		// The excluded recording is listed again, so the exclusion is applied when listing, not
		// when importing.
		assertThat(list(token, "linkedid=" + excluded)).hasSize(1);
	}

	@Test
	void downloadStreamOfOneChunkAndDelete() throws Exception {
		String token = admin();
		String linkedId = "dl" + RUN;
		// 300000 bytes, more than the 261120 that the stream below returns in one answer.
		byte[] audio = imported(linkedId, 300000, "00:50:00");

		HttpResponse<byte[]> download = send("GET", "/api/v1/recording/download?filename=" + linkedId, token, null,
				HttpResponse.BodyHandlers.ofByteArray());
		assertThat(download.statusCode()).isEqualTo(200);
		assertThat(download.headers().firstValue("Content-Length")).hasValue("300000");
		assertThat(download.body()).isEqualTo(audio);

		// Sent with no token, so streaming works without signing in. A range from byte 10 gets 206
		// and 261120 bytes, 255 × 1024, covering 10 to 261129 of 300000 rather than the whole
		// rest.
		HttpResponse<byte[]> stream = send("GET", "/api/v1/recording/" + linkedId + "/stream", null, null,
				HttpResponse.BodyHandlers.ofByteArray(), "Range", "bytes=10-");
		assertThat(stream.statusCode()).isEqualTo(206);
		assertThat(stream.headers().firstValue("Content-Range")).hasValue("bytes 10-261129/300000");
		assertThat(stream.body()).isEqualTo(Arrays.copyOfRange(audio, 10, 261130));

		// After the delete no metadata remains for the name.
		assertThat(call("DELETE", "/api/v1/recording/delete?filename=" + linkedId, token, null).statusCode()).isEqualTo(200);
		assertThat(gridFsService.getOneMetadata(linkedId)).isNull();
	}

	@Test
	void downloadLinkIsMailedAndWorksWithoutToken() throws Exception {
		String token = admin();
		String linkedId = "lnk" + RUN;
		byte[] audio = imported(linkedId, 1500, "00:55:00");

		// The host address is URL-encoded into the query; the mailed link is built from it and
		// ends in /download.
		String host = URLEncoder.encode("http://127.0.0.1:" + port + "/api/v1/recording/", StandardCharsets.UTF_8);
		assertThat(call("GET", "/api/v1/recording/" + linkedId + "/send-download-link?targetEmail=ana@example.com&hostAddress=" + host,
				token, null).statusCode()).isEqualTo(200);
		// Waits up to five seconds for the mail, then takes the last one received.
		assertThat(MAIL.waitForIncomingEmail(5000, 1)).isTrue();
		MimeMessage mail = MAIL.getReceivedMessages()[MAIL.getReceivedMessages().length - 1];
		assertThat(mail.getAllRecipients()[0].toString()).isEqualTo("ana@example.com");
		Matcher link = Pattern.compile("href='([^']+/download)'").matcher((String) mail.getContent());
		assertThat(link.find()).isTrue();

		// The link is followed as a full URL with no token and returns the stored bytes.
		HttpResponse<byte[]> download = send("GET", link.group(1), null, null, HttpResponse.BodyHandlers.ofByteArray());
		assertThat(download.statusCode()).isEqualTo(200);
		assertThat(download.body()).isEqualTo(audio);

		// The caller's address is written into the mail as HTML text.
		String query = URLEncoder.encode("http://127.0.0.1/?lang=pt&link=", StandardCharsets.UTF_8);
		// The count before the second mail, so the wait is for one more than already received.
		int received = MAIL.getReceivedMessages().length;
		assertThat(call("GET", "/api/v1/recording/" + linkedId + "/send-download-link?targetEmail=ana@example.com&hostAddress=" + query,
				token, null).statusCode()).isEqualTo(200);
		assertThat(MAIL.waitForIncomingEmail(5000, received + 1)).isTrue();
		MimeMessage escaped = MAIL.getReceivedMessages()[MAIL.getReceivedMessages().length - 1];
		// The & of the given address comes back as &amp; inside the href.
		assertThat((String) escaped.getContent()).contains("href='http://127.0.0.1/?lang=pt&amp;link=");

		// An unknown recording name answers 404.
		assertThat(call("GET", "/api/v1/recording/desconhecido/send-download-link?targetEmail=ana@example.com&hostAddress=" + host,
				token, null).statusCode()).isEqualTo(404);
	}
}
