/*
 * Copies call recordings into Mongo GridFS together with their call tickets. doTracker reads a
 * checkpoint properties file under the user's home and asks a local CDR HTTP API for Asterisk
 * tickets after the stored id or date. For each call it asks the same API for matching PBX
 * tickets, stores the recording under its linkedId through IGridFsFileService, and rewrites the
 * checkpoint after every ticket. doPendentTracker retries stored files whose metadata holds
 * errors, rebuilding the Asterisk ticket from the first saved CDR. Both paths go through
 * saveMetadataAndResourceOnMongo, which falls back to the Asterisk ticket and records errors when
 * the PBX answer is missing or failed.
 */
package br.com.obroro.iphost.record.services.impl;

import br.com.obroro.iphost.record.entity.JCdr;
import br.com.obroro.iphost.record.entity.JCdrTracked;
import br.com.obroro.iphost.record.entity.JFile;
import br.com.obroro.iphost.record.enums.EProperty;
import br.com.obroro.iphost.record.repository.IFileMetadataRepository;
import br.com.obroro.iphost.record.responses.JResponse;
import br.com.obroro.iphost.record.services.IGridFsFileService;
import br.com.obroro.iphost.record.services.ITrackerService;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.obroro.apiclient.JAPIClient;
import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.commons.entity.enums.ETicketType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class JTrackerServiceImpl implements ITrackerService {
	
		private final Logger LOGGER = LoggerFactory.getLogger(JTrackerServiceImpl.class);
	
		@Autowired
		private IFileMetadataRepository fileMetadataRepository;
		
	    @Autowired
	    private MongoTemplate mongoTemplate;
	    
	    @Autowired 
	    private IGridFsFileService gridFSFileService;

		private final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
		
		/**
		 * Parses ticket dates from the API and a hand-set resetTrackerToDate. The pattern has no
		 * zone, so Joda reads the text in the JVM default zone before turning it into epoch
		 * millis.
		 */
		private final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern(DATE_TIME_FORMAT);
		
	    /**
	     * Checkpoint location is a fixed folder under the running user's home; the read and write
	     * helpers create the folder and file when needed.
	     */
	    private final String APP_CONF_DIR = System.getProperty("user.home")+"/.obroro/recording/";
	    private final String FILE_NAME = "trackerCheckpoint.properties";
	    private final String PROPERTIE_LAST_SEEKED_ID = "lastSeekedId";
	    private final String PROPERTIE_RESET_TRACKER_TO_DATE = "resetTrackerToDate";
	    /**
	     * "0" means no last id or no reset date, and it replaces missing or blank checkpoint
	     * entries.
	     */
	    private final String DEFAULT_VALUE_PROPERTIE = "0";
	    
	    /**
	     * Target of every CDR API call. getBaseURL leaves out the port when PROD_ENV is true.
	     */
	    private final String host = "localhost"; 
		private final String port = "8685"; 
		private final boolean httpSecure = false;
		private final String initialPath = "/cdr/api/v1";
		
	    @Value("${iphost.production.environment}")
	    private boolean PROD_ENV;

	@Override
	public void doTracker() throws IOException {
		
		Type type = new TypeToken<JResponse<List<JCDRDto>>>(){}.getType();
		// readLastSeekedIdOnFile runs twice, once per query parameter, and each call re-reads the
		// file. dateTime is therefore sent either as epoch millis or as "0".
		JResponse<List<JCDRDto>> listFromAsterisk = new JAPIClient(getBaseURL() + "/cdr_asterisk/ticket?dateTime=" + readLastSeekedIdOnFile().getProperty(PROPERTIE_RESET_TRACKER_TO_DATE) + "&id=" + readLastSeekedIdOnFile().getProperty(PROPERTIE_LAST_SEEKED_ID)).get().sync().readEntity(type);
		
		// A null response or one with errors ends the run without touching the checkpoint, so the
		// same tickets are asked for again next time.
		if(!isCdrListOk(listFromAsterisk)){
			return;
		}
		
		if(listFromAsterisk.getData() != null && !listFromAsterisk.getData().isEmpty()){
			List<JCDRDto> listDataFromAsterisk = listFromAsterisk.getData();
			int countNewFilesAddedOnMongo = 0;
			for (JCDRDto dataFromAsterisk : listDataFromAsterisk) {
			
				// Start and end are turned from DATE_TIME_FORMAT text into epoch millis strings
				// for the PBX trace query, so a badly formatted date throws here.
				String dateStartMillisString = String.valueOf(DATE_TIME_FORMATTER.parseDateTime(dataFromAsterisk.getDateStart()).getMillis());
				String dateEndMillisString = String.valueOf(DATE_TIME_FORMATTER.parseDateTime(dataFromAsterisk.getDateEnd()).getMillis());
				

				// Received calls are traced by source number and all other calls by destination,
				// as dstOrSrc decides.
				JResponse<List<JCDRDto>> listFromPBX = new JAPIClient(getBaseURL() + "/cdr_pbx/trace?cdrDstSrc=" + dstOrSrc(dataFromAsterisk)+ "&cdrStart="+dateStartMillisString+"&cdrEnd="+dateEndMillisString+"&cdrType="+dataFromAsterisk.getTicketType().name()).get().sync().readEntity(type);
				
				// Recordings are stored with the linkedId as filename, so an existing file with
				// that name means the call was already copied.
				boolean metadataAlreadyExistOnMongo = fileMetadataRepository.findOneByFilename(dataFromAsterisk.getLinkedId()).isPresent();
				
				// Because of the short-circuit, no save is attempted at all for a linkedId that is
				// already stored.
				if(!metadataAlreadyExistOnMongo && saveMetadataAndResourceOnMongo(listFromPBX, dataFromAsterisk)){
					countNewFilesAddedOnMongo++;
				}
				// The checkpoint moves past each ticket whether or not the save succeeded, so this
				// method does not retry a failed insert. It also clears resetTrackerToDate to "0".
				updateLastSeekedIdOnProperties(dataFromAsterisk.getId());
				
			}
			LOGGER.info("Total de aúdios válidos (com metadados) inseridos no Mongo: " + countNewFilesAddedOnMongo);
		}
	}

	@Override
	public void doPendentTracker() throws IOException {
		
		Type type = new TypeToken<JResponse<List<JCDRDto>>>(){}.getType();
		
		Criteria criteria = createCriteria();
		Query query = new Query(criteria);
		// Only documents whose metadata.errors array is not empty are loaded. Because $not also
		// matches documents that lack the field, those come back too.
		List<JFile> listPendentRecording = mongoTemplate.find(query, JFile.class);
		int countNewPendentResolved = 0;
		for (JFile dataFromAsterisk : listPendentRecording) {
			
			// The retry uses only the first stored CDR, so each loaded file needs at least one
			// entry in metadata.cdrs.
			String dateStartMillisString = String.valueOf(DATE_TIME_FORMATTER.parseDateTime(dataFromAsterisk.getMetadata().getCdrs().get(0).getDateStart()).getMillis());
			String dateEndMillisString = String.valueOf(DATE_TIME_FORMATTER.parseDateTime(dataFromAsterisk.getMetadata().getCdrs().get(0).getDateEnd()).getMillis());

			JResponse<List<JCDRDto>> listFromPBX = new JAPIClient(getBaseURL() + "/cdr_pbx/trace?cdrDstSrc=" + dstOrSrc(dataFromAsterisk.getMetadata().getCdrs().get(0))+ "&cdrStart="+dateStartMillisString+"&cdrEnd="+dateEndMillisString+"&cdrType="+dataFromAsterisk.getMetadata().getCdrs().get(0).getType()).get().sync().readEntity(type);
			
			// Found before the retry saves a new file under the same linkedId name, so this still
			// refers to the old document that may be deleted below.
			Optional<JFile> findOneByFilename = fileMetadataRepository.findOneByFilename(dataFromAsterisk.getFilename());		
			
			// The Asterisk ticket is rebuilt from the stored CDR so that the shared save path can
			// be reused. ETicketType.valueOf throws if the stored type is not a constant name.
			JCDRDto cdrDTO = new JCDRDto();
			
			cdrDTO.setLinkedId(dataFromAsterisk.getMetadata().getCdrs().get(0).getLinkedid());
			cdrDTO.setTicketType(ETicketType.valueOf(dataFromAsterisk.getMetadata().getCdrs().get(0).getType()));
			cdrDTO.setClid(dataFromAsterisk.getMetadata().getCdrs().get(0).getClid());
			cdrDTO.setSource(dataFromAsterisk.getMetadata().getCdrs().get(0).getSrc());
			cdrDTO.setDestination(dataFromAsterisk.getMetadata().getCdrs().get(0).getDst());
			cdrDTO.setContext(dataFromAsterisk.getMetadata().getCdrs().get(0).getDcontext());
			cdrDTO.setPeerSrc(dataFromAsterisk.getMetadata().getCdrs().get(0).getPeerSrc());
			cdrDTO.setPeerDst(dataFromAsterisk.getMetadata().getCdrs().get(0).getPeerDst());
			cdrDTO.setDuration_ticket(dataFromAsterisk.getMetadata().getCdrs().get(0).getDuration());
			cdrDTO.setDisposition(dataFromAsterisk.getMetadata().getCdrs().get(0).getDisposition());
			cdrDTO.setDateStart(dataFromAsterisk.getMetadata().getCdrs().get(0).getDateStart());
			cdrDTO.setDateEnd(dataFromAsterisk.getMetadata().getCdrs().get(0).getDateEnd());
			
			// Counts only the retries that were saved again. The old file is removed only once it
			// is saved again under the same linkedId name, so a failed retry keeps it.
			if(saveMetadataAndResourceOnMongo(listFromPBX, cdrDTO)){
				countNewPendentResolved++;
				if(findOneByFilename.isPresent()){
					fileMetadataRepository.delete(findOneByFilename.get());
					LOGGER.debug("delete: " + findOneByFilename.get().getFilename());
				}
			}
		}
		LOGGER.info("Total de aúdios pendentes tratados e inseridos no Mongo: " + countNewPendentResolved);
	}	
	
    /**
     * Overwrites the whole checkpoint with the given id and a reset date of "0". Errors are logged
     * rather than thrown, so the tracking loop carries on.
     */
    private void updateLastSeekedIdOnProperties(Long id){
		//criando/sobrescrevendo o arquivo de propriedades.
		Properties prop = new Properties();
		OutputStream output = null;

		try {

			File serverFile = new File(APP_CONF_DIR + FILE_NAME);
			// mkdirs and createNewFile do nothing when the folder or file already exists.
			serverFile.getParentFile().mkdirs();
			serverFile.createNewFile();
			
			output = new FileOutputStream(serverFile);

			// set the properties value
			prop.setProperty(PROPERTIE_LAST_SEEKED_ID, id+"");
			prop.setProperty(PROPERTIE_RESET_TRACKER_TO_DATE, DEFAULT_VALUE_PROPERTIE); // deve ser zerada após a atualização.

			// save properties to the checkpoint file
			prop.store(output, null);

		} catch (IOException io) {
			LOGGER.error(io.getMessage());
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					LOGGER.error(e.getMessage());
				}
			}

		}
	}
	
	/**
	 * When loading succeeds, the result has both keys, and missing or blank values become "0". A
	 * non-zero resetTrackerToDate in DATE_TIME_FORMAT is turned into epoch millis only in the
	 * returned copy, not in the file. A value in another format makes parseDateTime throw, and
	 * that exception is not caught here. If an IOException occurs, the keys may be absent.
	 */
	private Properties readLastSeekedIdOnFile(){
		File serverFile = new File(APP_CONF_DIR + FILE_NAME);
		Properties prop = new Properties();
		 
		InputStream inputStream = null;
 
		try {
			serverFile.getParentFile().mkdirs();
			serverFile.createNewFile();
			
			inputStream = new FileInputStream(serverFile);

			// load a properties file
			prop.load(inputStream);
			
			preventPropertieError(prop);
			
			/*
			 * convertendo resetTrackerToDate de data formatada para milissegundos.
			 * */
			String dateTimeMillisString = prop.getProperty(PROPERTIE_RESET_TRACKER_TO_DATE);
			if(!dateTimeMillisString.equals(DEFAULT_VALUE_PROPERTIE)){
				DateTime dateTime = DATE_TIME_FORMATTER.parseDateTime(dateTimeMillisString);
				dateTimeMillisString = String.valueOf(dateTime.getMillis());
			}
		
			prop.setProperty(PROPERTIE_RESET_TRACKER_TO_DATE, dateTimeMillisString);

		} catch (IOException io) {
			LOGGER.error(io.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOGGER.error(e.getMessage());
				}
			}
		}
		return prop;
	}    	
	    
    private Criteria createCriteria(){
		
		List<Criteria> andOperatorsCriteria = new ArrayList<>();
		// The single condition is still wrapped in an $and through andOperator.
		andOperatorsCriteria.add(Criteria.where("metadata.errors").not().size(0)); 
		Criteria[] andOperatorsCriteriaArray = new Criteria[andOperatorsCriteria.size()];
		andOperatorsCriteriaArray = andOperatorsCriteria.toArray(andOperatorsCriteriaArray);
		Criteria criteria = new Criteria();
		criteria.andOperator(andOperatorsCriteriaArray);
		
		return criteria;
	}
    
	/**
	 * Both overloads apply the same rule, one to a stored JCdr with a string type and one to a
	 * fresh JCDRDto with an enum type. RECEIVED uses the source; any other type, including null,
	 * uses the destination.
	 */
	private String dstOrSrc(JCdr cdr){
		return (cdr.getType() != null && cdr.getType().equals(ETicketType.RECEIVED.name())) ? cdr.getSrc() : cdr.getDst();
	}
	
	private String dstOrSrc(JCDRDto dataFromAsterisk) {
		return (dataFromAsterisk.getTicketType() != null && dataFromAsterisk.getTicketType().equals(ETicketType.RECEIVED)) ? dataFromAsterisk.getSource() : dataFromAsterisk.getDestination();
	} 
	
	/**
	 * Both forms use plain http on host with initialPath appended. Only the non-production form
	 * adds ":" and port.
	 */
	private String getBaseURL() {
		
		String url = "";
		
		if(PROD_ENV){
			url = "http://"+host+initialPath;
		}else{
			url = "http://"+host+":" + port+initialPath;
		}
		LOGGER.debug("request: " + url);
		return  url;
	}
	
	/**
	 * Persiste o áudio com os bilhetes do PABX; sem eles, usa o bilhete do Asterisk.
	 */
	private boolean saveMetadataAndResourceOnMongo(JResponse<List<JCDRDto>> listFromPBX, JCDRDto dataFromAsterisk){
	    List<JCdr> listCdr = new ArrayList<JCdr>();
		JCdrTracked cdrTracked;
		
		// With PBX tickets, each ticket becomes a CDR that carries the Asterisk start date. With a
		// null response or null or empty data, the Asterisk ticket itself is the only CDR.
		if(listFromPBX != null && listFromPBX.getData() != null && !listFromPBX.getData().isEmpty()){
			
			listCdr = convertDtoPBXListToCdrList(listFromPBX.getData(), dataFromAsterisk);
			cdrTracked = makeCdrTrackedFromPBXReponse(listFromPBX, listCdr);
			LOGGER.info(cdrTracked.toString());
		}else{
			
			JCdr cdrFromAsterisk = bindDtoToJCdr(dataFromAsterisk);
			listCdr.add(cdrFromAsterisk);
			// The response here may be null or failed, and then errors are recorded. An ok
			// response with an empty list gives a tracked entry with no errors.
			cdrTracked = makeCdrTrackedFromPBXReponse(listFromPBX, listCdr);
		}
		
	    // The linkedId is the filename, which the duplicate check in doTracker relies on. The
	    // source path is EProperty's default recording path plus the linkedId, not a value read
	    // from the property repository.
	    return gridFSFileService.insertAudioResource(dataFromAsterisk.getLinkedId(), cdrTracked, EProperty.RECORDING_PATH.getDefaultValue() + dataFromAsterisk.getLinkedId());
			
	}
	
	/**
	 * An ok response gives a tracked entry with only the CDRs; otherwise the entry also carries
	 * the response errors. A null response is replaced by one holding a single fixed error
	 * message.
	 */
	private JCdrTracked makeCdrTrackedFromPBXReponse(JResponse<List<JCDRDto>> responseListFromPBX, List<JCdr> listCdr){
		JCdrTracked cdrTracked;
		if(isCdrListOk(responseListFromPBX)){
			cdrTracked = new JCdrTracked(listCdr);
		}else{
			if(responseListFromPBX == null){
				responseListFromPBX = new JResponse<>();
				responseListFromPBX.setErrors(Lists.newArrayList("Erro: Lista de bilhetes do PABX nula ou inválida."));
			}
			cdrTracked = new JCdrTracked(responseListFromPBX.getErrors(), listCdr);
		}
		return cdrTracked;
	}
    
	/**
	 * Each PBX ticket is merged and then bound, and the merge changes the PBX DTO in place.
	 */
	private List<JCdr> convertDtoPBXListToCdrList(List<JCDRDto> listCdrDto, JCDRDto dataFromAsterisk){
		List<JCdr> listCdr = new ArrayList<JCdr>();
		listCdrDto.forEach(jCDRDto -> {
			JCDRDto asteriskAndPBXMerged = mergeAsteriskAndPBX(jCDRDto, dataFromAsterisk);
			listCdr.add(bindDtoToJCdr(asteriskAndPBXMerged)); 
		});		
		return listCdr;
	}
    
    /**
     * Trims the stored value. For example, " 42 " becomes "42", while a blank or missing value
     * becomes "0".
     */
    private void preventPropertieError(Properties properties, String propertieName){
    	String propertieValue = properties.getProperty(propertieName);
    	if(propertieValue != null){
    		propertieValue = propertieValue.trim();
    		if(propertieValue.isEmpty()){
    			properties.setProperty(propertieName, DEFAULT_VALUE_PROPERTIE);
    		}else{
    			properties.setProperty(propertieName, propertieValue);
    		}
    	}else{
    		properties.put(propertieName, DEFAULT_VALUE_PROPERTIE);
    	}
    }
    
    private void preventPropertieError(Properties properties){
    	preventPropertieError(properties, PROPERTIE_LAST_SEEKED_ID);
    	preventPropertieError(properties, PROPERTIE_RESET_TRACKER_TO_DATE);
    }
    
    /**
     * Throws if the ticket type is null or the start date does not match DATE_TIME_FORMAT.
     * calldate is the start in epoch millis, and clid and context are not copied.
     */
    private JCdr bindDtoToJCdr(JCDRDto cdrDtoAsterisk){
		
		JCdr cdr = new JCdr();
		
		cdr.setCalldate(DATE_TIME_FORMATTER.parseDateTime(cdrDtoAsterisk.getDateStart()).getMillis());
		cdr.setType(cdrDtoAsterisk.getTicketType().name());
		cdr.setLinkedid(cdrDtoAsterisk.getLinkedId());
		cdr.setSrc(cdrDtoAsterisk.getSource());
		cdr.setDst(cdrDtoAsterisk.getDestination());
		cdr.setPeerDst(cdrDtoAsterisk.getPeerDst());
		cdr.setPeerSrc(cdrDtoAsterisk.getPeerSrc());
		cdr.setDisposition(cdrDtoAsterisk.getDisposition());
		cdr.setDuration(cdrDtoAsterisk.getDuration_ticket());
		cdr.setDateStart(cdrDtoAsterisk.getDateStart());
		cdr.setDateEnd(cdrDtoAsterisk.getDateEnd());
		
		return cdr;
	}
    
    /**
     * Only the start date comes from Asterisk; every other PBX field, including the end date, is
     * kept.
     */
    private JCDRDto mergeAsteriskAndPBX(JCDRDto cdrDtoPBX, JCDRDto cdrDtoAsterisk){
    	cdrDtoPBX.setDateStart(cdrDtoAsterisk.getDateStart()); // mantém a data de início do Asterisk
    	return cdrDtoPBX;
    }
    
    /**
     * Ok means a non-null response with an empty errors list, while its data may still be null or
     * empty.
     */
    private boolean isCdrListOk(JResponse<List<JCDRDto>> listFromPBX){
    	return (listFromPBX != null && listFromPBX.getErrors().isEmpty()); //se errors OK
    }
}
