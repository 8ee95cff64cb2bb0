/*
 * Serves call recordings kept in MongoDB GridFS: a filtered, paged listing, full download, ranged
 * streaming, deletion, and an emailed download link that carries an encrypted file name and date.
 * The listing builds one AND-ed Criteria from the request filters, the exclusion rules from
 * INoRecExtenService, the tracker error state and the caller's role, then pages JFile documents
 * through MongoTemplate. The direct download and the link email first check the file with
 * isVisibleTo. The link is read back by downloadResourceByEncryptJson with the same encryptor
 * settings, so the password and the hexadecimal output type must stay identical on both sides.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.dto.JGridResourceDTO;
import br.com.obroro.iphost.record.entity.JFile;
import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.IGridFsFileService;
import br.com.obroro.iphost.record.services.INoRecExtenService;
import br.com.obroro.iphost.record.services.ITrackerService;

import com.obroro.apphostauthclient.JUser;
import com.obroro.apphostlibmail.service.JEmailService;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.joda.time.DateTime;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.data.repository.support.PageableExecutionUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

@RestController
@RequestMapping("/api/v1/recording")
public class JRecordingController {

    private final Logger LOGGER = LoggerFactory.getLogger(JRecordingController.class);
    /**
     * The same key encrypts links when they are mailed and decrypts them on download; if it
     * changes, links already sent can no longer be read.
     */
    private final String ENCRYPT_DECRYPT_PASSWORD = "CHANGE_ME_ENCRYPTION_PASSWORD";
    /**
     * GridFS file field names used both for sorting pages and for lookups by file name.
     */
    private final String FILENAME_FIELD__INDEXED = "filename";
    private final String UPLOAD_DATE_FIELD__INDEXED = "uploadDate";

    @Autowired
    private IGridFsFileService gridFsService;

    @Autowired
    private INoRecExtenService extenService;

    @Autowired
    private MongoTemplate mongoTemplate;
    
    @Autowired
    private ITrackerService trackerService;


    /**
     * filename binds from the query string. A missing file and a file the caller may not see both
     * answer 404, and the GridFS metadata length fills Content-Length.
     */
    @GetMapping("/download")
    public ResponseEntity<InputStreamResource> download(String filename, Authentication authentication) throws IOException {
        GridFSFile resourceMetadata = this.gridFsService.getOneMetadata(filename);
        if (resourceMetadata == null || !this.isVisibleTo(filename, authentication)) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
        }
        GridFsResource resourceInGrid = this.gridFsService.getFullResourceByName(filename);

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Disposition", "attachment; filename=" +  resourceInGrid.getFilename());
        headers.add("Content-Type", "application/octet-stream");
        headers.add("Content-Length", "" +  resourceMetadata.getLength());

        InputStreamResource inputStreamResource = new InputStreamResource(resourceInGrid.getInputStream());

        return ResponseEntity
                .status(HttpStatus.OK)
                .headers(headers)
                .body(inputStreamResource);
    }

    @RequestMapping(value = "/{recordingName}/stream", method = RequestMethod.GET)
    public ResponseEntity<byte[]> getPartialResourceByName(@PathVariable String recordingName, @RequestHeader(value = "range") String rangeString) throws IOException {
        // Only the start of the requested range is used
        final long rangeInit = Long.valueOf( rangeString.replace("bytes=", "").split("-")[0] );

        // The service decides how many bytes to return starting at rangeInit. For example,
        // "bytes=1000-1999" and "bytes=1000-" both give rangeInit 1000.
        JGridResourceDTO partialResourceByName = this.gridFsService.getPartialResourceByName(recordingName, rangeInit);

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "audio/mpeg");
        headers.add("Content-Length", "" + partialResourceByName.getResource().length);
        headers.add("Accept-Ranges", "bytes");
        // The end in Content-Range is inclusive, hence the -1: a 500-byte chunk from offset 1000
        // of a 10000-byte file gives "bytes 1000-1499/10000".
        headers.add("Content-Range", "bytes " +
        		(rangeInit) + "-" + (rangeInit +  partialResourceByName.getResource().length - 1) + "/" + partialResourceByName.getMetadata().getLength());

        return ResponseEntity
                .status(HttpStatus.PARTIAL_CONTENT)
                .headers(headers)
                .body(partialResourceByName.getResource());

    }

    /**
     * targetEmail and hostAddress come as request parameters. The link is hostAddress followed by
     * the encrypted token and "/download", which matches the "/{encryptJson}/download" mapping, so
     * hostAddress must end just before that path segment.
     */
    @RequestMapping(value = "/{recordingName}/send-download-link", method = RequestMethod.GET)
    public ResponseEntity<?> sendEncryptedMetadataByNameToEmail(@PathVariable String recordingName, String targetEmail, String hostAddress,
                                                                Authentication authentication) throws IOException {
        ResponseEntity response;
        final GridFSFile metadata = this.gridFsService.getOneMetadata(recordingName);

        if (metadata != null && this.isVisibleTo(recordingName, authentication)) {
            JSONObject metadataJson = new JSONObject();
            // The creation time is cut to the start of the day, so the expiry check in
            // downloadResourceByEncryptJson counts whole days.
            metadataJson.put("date", new DateTime().withTimeAtStartOfDay().getMillis());
            metadataJson.put("name", recordingName);

            StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
            encryptor.setPassword(ENCRYPT_DECRYPT_PASSWORD);
            // Hexadecimal output keeps the token to hex digits, so it fits in a URL path segment
            // without any encoding.
            encryptor.setStringOutputType("hexadecimal");
            String urlEcrypted = encryptor.encrypt(metadataJson.toString());

            String htmlContent = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>" +
                    "<html xmlns:th='http://www.thymeleaf.org' xmlns='http://www.w3.org/1999/xhtml'>" +
                    "    <head>" +
                    "        <title></title>" +
                    "        <meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />" +
                    "        <meta name='viewport' content='width=device-width, initial-scale=1.0'/>" +
                    "        <link href='http://fonts.googleapis.com/css?family=Roboto' rel='stylesheet' type='text/css'/>" +
                    "        <style>" +
                    "            body {" +
                    "                font-family: 'Roboto', sans-serif;" +
                    "            }" +
                    "        </style>" +
                    "    </head>" +
                    "    <body style='margin: 0; padding: 0;'>" +
                    "        <table align='center' border='0' cellpadding='0' cellspacing='0' width='600' style='border-collapse: collapse;'>" +
                    "            <tr>" +
                    "                <td style='padding: 30px 30px 40px 30px;'>" +
                    "                    <a href='" + HtmlUtils.htmlEscape(hostAddress) + urlEcrypted + "/download'>Download Gravação</a>" +
                    "                </td>" +
                    "            </tr>" +
                    "            <tr>" +
                    "                <td bgcolor='#0082A8' color='white' style='padding: 30px 30px 30px 30px;border-radius: 5px 5px 5px 5px;'>" +
                    "                    <small style='color: white'>Gravador - Acme Voz</small>" +
                    "                </td>" +
                    "            </tr>" +
                    "        </table>" +
                    "    </body>" +
                    "</html>";

            try {
                // Only a MessagingException is turned into 500; any other failure propagates out
                // of the handler.
                JEmailService.getInstance()
                        .sendHtmlMessage(targetEmail, "Download da gravação (LINK)", htmlContent);
                response = ResponseEntity.ok().build();
            } catch (MessagingException ex) {
                response = ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
            }

        } else {
            // Answers 404 both for an unknown recording and for one the caller may not see.
            response = ResponseEntity.status(HttpStatus.NOT_FOUND).build();
        }

        return response;
    }

    /**
     * The handler takes no Authentication and does not call isVisibleTo; the file name comes only
     * from the decrypted token.
     */
    @RequestMapping(value = "/{encryptJson}/download", method = RequestMethod.GET)
    public void downloadResourceByEncryptJson(@PathVariable String encryptJson, HttpServletResponse response) throws IOException {
        StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword(ENCRYPT_DECRYPT_PASSWORD);
        encryptor.setStringOutputType("hexadecimal");
        String urlDecrypt = encryptor.decrypt(encryptJson);

        JSONObject metadataJson = new JSONObject(urlDecrypt);
        // org.json parses a number that fits an int as Integer, but start-of-day epoch
        // milliseconds are far above the int range, so the value parses as Long and the cast
        // holds.
        final long dateLinkCreated = (Long) metadataJson.get("date");
        final String fileName = (String) metadataJson.get("name");

        // Links are valid for 7 days
        if (new DateTime().minusDays(7).withTimeAtStartOfDay().getMillis() <= dateLinkCreated) {
            // A link created at the start of day D passes while today's start minus 7 days is
            // still at or before D, which holds through day D+7. Later, nothing is written and the
            // client gets an empty response with the default status.
            final GridFSFile resourceMetadata = this.gridFsService.getOneMetadata(fileName);
            final GridFsResource resourceInGrid = this.gridFsService.getFullResourceByName(fileName);

            response.setContentType("application/x-msdownload");
            response.setHeader("Content-Length", "" + resourceMetadata.getLength());
            response.setHeader("Content-Disposition", "attachment; filename=" +  resourceInGrid.getFilename());

            // The try-with-resources block closes the GridFS stream after copying; the servlet
            // output stream stays with the container.
            try (InputStream inputStream = resourceInGrid.getInputStream()) {
                IOUtils.copy(inputStream, response.getOutputStream());
            }
        }
    }

    /**
     * The file is deleted by name with no visibility check; any exception from the service is
     * answered with 500 and its message.
     */
    @DeleteMapping(value = "/delete", params = { "filename" })
    public ResponseEntity<JResponse<String>> deleteRecording(@RequestParam(required = true) String filename) {
        JResponse<String> response = new JResponse<>();

        try {
            this.gridFsService.delete(filename);
            response.setData("Delete successful!");
        } catch (Exception ex) {
            response.getErrors().add(ex.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }

        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    /**
     * Dates are epoch milliseconds compared against metadata.cdrs.calldate. With neither date
     * given, the range runs from 00:00:00.000 to 23:59:59.999 of the current day in the JVM's
     * default time zone.
     */
    @GetMapping
    public ResponseEntity<Page<JFile>> listRecordings(@RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                      @RequestParam(value = "initialDate", required = false) Long initialDate,
                                                      @RequestParam(value = "finalDate", required = false) Long finalDate,
                                                      @RequestParam(value = "src", required = false) String src,
                                                      @RequestParam(value = "dst", required = false) String dst,
                                                      @RequestParam(value = "linkedid", required = false) String linkedid,
                                                      @RequestParam(value = "dir", defaultValue = "DESC") String dir,
                                                      @RequestParam(value = "onlyRecordingTrackedSuccessfully",
                                                      		required = false, defaultValue = "true") boolean onlyRecordingTrackedSuccessfully,
                                                      @RequestParam(value = "pageSize", defaultValue = "20") int pageSize,
                                                      Authentication authentication) {
        if (initialDate == null) {
            initialDate = new DateTime().withTimeAtStartOfDay().getMillis();
        }

        if (finalDate == null) {
            finalDate = new DateTime().plusDays(1).withTimeAtStartOfDay().minusMillis(1).getMillis();
        }

        Criteria criteria = this.createCriteria(initialDate, finalDate, src, dst, linkedid, authentication, onlyRecordingTrackedSuccessfully);
        Query query = new Query(criteria);
        // Sort.Direction.fromString accepts only asc or desc, in any case, and throws
        // IllegalArgumentException for any other dir value.
        Pageable pageable = this.getPageableIndexed(Sort.Direction.fromString(dir), page, pageSize);
        Page<JFile> pageFile = this.findAllPageable(query, pageable);

        return ResponseEntity.status(HttpStatus.OK).body(pageFile);
    }
    
    @GetMapping(value = "/reload")
    public void reloadPendentTracked() throws IOException {
    	// Runs the tracker's pending job in the request thread; an IOException is logged and then
    	// rethrown to the caller.
    	try {
			this.trackerService.doPendentTracker();
		} catch (IOException ex) {
			LOGGER.error("", ex);
			throw ex;
		}
    }

    /**
     * Sorts by filename first and uses uploadDate to break ties, both in the same direction. Any
     * direction other than DESC gives ascending order.
     */
    private Pageable getPageableIndexed(Sort.Direction dir, int page, int pageSize) {
        Sort.Order sortByFilenameIndex = Sort.Order.desc(FILENAME_FIELD__INDEXED);
        Sort.Order sortByUploadDateIndex = Sort.Order.desc(UPLOAD_DATE_FIELD__INDEXED);

        if (!dir.equals(Sort.Direction.DESC)) {
            sortByFilenameIndex = Sort.Order.asc(FILENAME_FIELD__INDEXED);
            sortByUploadDateIndex = Sort.Order.asc(UPLOAD_DATE_FIELD__INDEXED);
        }

        Sort sort = Sort.by(sortByFilenameIndex, sortByUploadDateIndex);
        // Spring Data rejects a negative page or a pageSize below 1 with IllegalArgumentException.
        return PageRequest.of(page, pageSize, sort);
    }

    /**
     * Conditions are gathered in a list and AND-ed at the end. Blank src, dst and linkedid are
     * skipped just like null ones.
     */
    private Criteria createCriteria(Long dateInit, Long dateFinish, String source, String destination, String linkedid,
                                    Authentication authentication, boolean onlyRecordingTrackedSuccessfully) {
        List<Criteria> andOperatorsCriteria = new ArrayList<>();

        // cdrs is an array, so under MongoDB's array matching each date bound may be met by a
        // different call record of the same file.
        andOperatorsCriteria.add(Criteria.where("metadata.cdrs.calldate").gte(dateInit));
        andOperatorsCriteria.add(Criteria.where("metadata.cdrs.calldate").lte(dateFinish));

        if (source != null && !source.isEmpty()) {
            andOperatorsCriteria.add(Criteria.where("metadata.cdrs.src").is(source));
        }

        if (destination != null && !destination.isEmpty()) {
            andOperatorsCriteria.add(Criteria.where("metadata.cdrs.dst").is(destination));
        }

        // A linkedid value matches either a call record's linkedid or the file name itself.
        if (linkedid != null && !linkedid.isEmpty()) {
            List<Criteria> orOperatorsCriteria = new ArrayList<>();
            orOperatorsCriteria.add(Criteria.where("metadata.cdrs.linkedid").is(linkedid));
            orOperatorsCriteria.add(Criteria.where(this.FILENAME_FIELD__INDEXED).is(linkedid));

            Criteria[] orOperatorsCriteriaArray = new Criteria[orOperatorsCriteria.size()];
            orOperatorsCriteriaArray = orOperatorsCriteria.toArray(orOperatorsCriteriaArray);
            Criteria criteriaOrOperator = new Criteria();
            criteriaOrOperator.orOperator(orOperatorsCriteriaArray);
            andOperatorsCriteria.add(criteriaOrOperator);
        }

        // Regras pra segmentar os grupos de gravação
        this.extenService.findAll().forEach((recording) -> {
            // A $ne test on an array field matches only when no element equals the value. With
            // participant TRUE the extension is therefore excluded from any call record, otherwise
            // only from the first one (index 0). Extensions are trimmed, so "200 " excludes "200".
            if (recording.getParticipant() != null && recording.getParticipant().equals(Boolean.TRUE)) {
                andOperatorsCriteria.add(Criteria.where("metadata.cdrs.src").ne(recording.getExtension().trim()));
                andOperatorsCriteria.add(Criteria.where("metadata.cdrs.dst").ne(recording.getExtension().trim()));
            }else {
                andOperatorsCriteria.add(Criteria.where("metadata.cdrs.0.src").ne(recording.getExtension().trim()));
                andOperatorsCriteria.add(Criteria.where("metadata.cdrs.0.dst").ne(recording.getExtension().trim()));
            }
        });
        
        // Regras sobre sucesso e falha de tracker 
        if (!onlyRecordingTrackedSuccessfully) {
        	// $not with $size 0 also matches documents that have no metadata.errors field at all,
        	// while the branch below needs an empty errors array.
        	andOperatorsCriteria.add(Criteria.where("metadata.errors").not().size(0));
        } else {
        	andOperatorsCriteria.add(Criteria.where("metadata.errors").size(0));
        }
        
        // The principal must be a JUser. Users with neither ROLE_BASIC nor ROLE_NORMAL get no
        // extension filter and see every recording that passes the other conditions.
        JUser user = (JUser) authentication.getPrincipal();
        if (user.getUserRole().contains(JUser.Role.ROLE_BASIC) || user.getUserRole().contains(JUser.Role.ROLE_NORMAL)) {
            List<Criteria> orOperatorsCriteria = new ArrayList<>();
            orOperatorsCriteria.add(Criteria.where("metadata.cdrs.0.src").is(user.getExtension()));
            orOperatorsCriteria.add(Criteria.where("metadata.cdrs.0.dst").is(user.getExtension()));

            Criteria[] orOperatorsCriteriaArray = new Criteria[orOperatorsCriteria.size()];
            orOperatorsCriteriaArray = orOperatorsCriteria.toArray(orOperatorsCriteriaArray);
            Criteria criteriaOrOperator = new Criteria();
            criteriaOrOperator.orOperator(orOperatorsCriteriaArray);
            andOperatorsCriteria.add(criteriaOrOperator);
        }

        // The list always holds at least the two date bounds and the tracker condition, so the
        // $and is never empty.
        Criteria[] andOperatorsCriteriaArray = new Criteria[andOperatorsCriteria.size()];
        andOperatorsCriteriaArray = andOperatorsCriteria.toArray(andOperatorsCriteriaArray);
        Criteria criteria = new Criteria();
        criteria.andOperator(andOperatorsCriteriaArray);

        return criteria;
    }

    /**
     * The same extension rule as the listing: ROLE_BASIC and ROLE_NORMAL users reach only the
     * recordings whose first call record has their extension as source or destination.
     */
    private boolean isVisibleTo(String filename, Authentication authentication) {
        JUser user = (JUser) authentication.getPrincipal();
        Query query = new Query(Criteria.where(FILENAME_FIELD__INDEXED).is(filename));
        if (user.getUserRole().contains(JUser.Role.ROLE_BASIC) || user.getUserRole().contains(JUser.Role.ROLE_NORMAL)) {
            query.addCriteria(new Criteria().orOperator(Criteria.where("metadata.cdrs.0.src").is(user.getExtension()),
                    Criteria.where("metadata.cdrs.0.dst").is(user.getExtension())));
        }
        // Only the file name and the role rule are checked here; the exclusion and tracker rules
        // of the listing are not applied.
        return mongoTemplate.exists(query, JFile.class);
    }

    /**
     * query.with(pageable) changes the caller's query in place, adding skip, limit and sort: page
     * 2 with size 20 skips 40 and takes 20. PageableExecutionUtils runs the count only when the
     * page contents cannot give the total, such as a full page or a page after the first.
     */
    public Page<JFile> findAllPageable(Query query, Pageable pageable) {
        query.with(pageable);
        List<JFile> list = mongoTemplate.find(query, JFile.class);
        // The total counts every match, so the page's skip and limit are taken off the count query.
        return PageableExecutionUtils.getPage(list, pageable, () -> mongoTemplate.count(Query.of(query).skip(0).limit(0), JFile.class));
    }

}
