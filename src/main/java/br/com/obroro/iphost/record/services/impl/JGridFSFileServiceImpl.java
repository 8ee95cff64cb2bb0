/*
 * Reads and writes audio files in MongoDB GridFS by filename. Reads find the file document with
 * GridFsTemplate and then open a GridFSBucket download stream by its ObjectId, either wrapping the
 * whole stream in a GridFsResource or copying at most one chunk from an offset.
 * insertAudioResource stores '<aux>.mp3' with the JCdrTracked as metadata. If that file is
 * missing, it converts '<aux>.gsm' with an external ffmpeg process in a temp directory, or stores
 * the raw GSM file as a last step, and deletes the temp copies afterwards.
 */
package br.com.obroro.iphost.record.services.impl;

import br.com.obroro.iphost.record.dto.JGridResourceDTO;
import br.com.obroro.iphost.record.entity.JCdrTracked;
import br.com.obroro.iphost.record.services.IGridFsFileService;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSDownloadStream;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.stereotype.Service;

@Service
public class JGridFSFileServiceImpl implements IGridFsFileService {
	
	private final Logger LOGGER = LoggerFactory.getLogger(JGridFSFileServiceImpl.class);

	@Autowired
	private GridFsTemplate gridFsTemplate;

	@Autowired
	private GridFSBucket gridFsBucket;

	@Override
	public GridFsResource getFullResourceByName(String name) {
		GridFSFile file = gridFsTemplate.findOne(Query.query(Criteria.where("filename").is(name)));
		// The stream stays open inside the returned resource; whoever reads the resource must
		// close it.
		GridFSDownloadStream downloadStream = gridFsBucket.openDownloadStream(file.getObjectId());
		return new GridFsResource(file, downloadStream);
	}

	@Override
	public JGridResourceDTO getPartialResourceByName(String name, long bytesToSkip) {
		GridFSFile file = gridFsTemplate.findOne(Query.query(Criteria.where("filename").is(name)));
		GridFSDownloadStream downloadStream = gridFsBucket.openDownloadStream(file.getObjectId());
		int byteReaded;
		int pos = 0;
		byte[] resourceInByteArray = new byte[downloadStream.getGridFSFile().getChunkSize()];
		// Skipping past the end leaves nothing to read, so the loop ends at once and the result is
		// an empty array.
		downloadStream.skip(bytesToSkip);
		// Bytes are copied one at a time until the buffer is full or the stream ends, and only the
		// end-of-stream case trims the array. For example, with a chunk size of 261120, a file
		// length of 300000 and an offset of 100000, 200000 bytes remain, so read returns -1 at pos
		// 200000 and the array is cut to 200000. At offset 0 the loop stops at pos 261120 and the
		// full buffer is returned untrimmed.
		do {
			byteReaded = downloadStream.read();
			if (byteReaded == -1) {
				resourceInByteArray = Arrays.copyOfRange(resourceInByteArray, 0, pos);
			} else {
				resourceInByteArray[pos] = (byte) byteReaded;
				pos++;
			}
		} while (byteReaded != -1 && pos < downloadStream.getGridFSFile().getChunkSize());
		// The stream is closed here because the bytes are already copied; the DTO holds only the
		// file document and the array.
		downloadStream.close();
		return new JGridResourceDTO(file, resourceInByteArray);
	}

	@Override
	public GridFSFile getOneMetadata(String name) {
		return gridFsTemplate.findOne(Query.query(Criteria.where("filename").is(name)));
	}

	@Override
	public void delete(String name) {
		// Deletes every stored file whose filename matches, not just the first.
		gridFsTemplate.delete(Query.query(Criteria.where("filename").is(name)));
	}

	@Override
	public boolean insertAudioResource(String fileName, JCdrTracked cdrTracked, String auxFileName) {
		boolean insertResult = false;
		FileInputStream inputstream = null;
		try {
			// The MP3 is expected at auxFileName plus '.mp3'; store returns the new file's id, so
			// a non-null result means the upload happened.
			inputstream = new FileInputStream(auxFileName + ".mp3");
			if (gridFsTemplate.store(inputstream, fileName, "audio/mp3", cdrTracked) != null) {
				insertResult = true;
			}
		} catch (FileNotFoundException ex) {
			// Only a missing MP3 triggers the GSM fallback; any runtime failure from store
			// propagates to the caller.
			insertResult = lastTryConvertionGSMToMP3AndSaveOnMongo(auxFileName, fileName, cdrTracked);
		} finally {
			if (inputstream != null) {
				try {
					inputstream.close();
				} catch (IOException ex) {
					LOGGER.warn("Não foi possível fechar o arquivo de áudio.", ex);
				}
			}
		}
		return insertResult;
	}

	/**
	 * Fallback for a missing MP3. It copies '<aux>.gsm' to a temp file, converts the copy with
	 * ffmpeg into the same directory and stores the MP3; if no MP3 appears, it stores the original
	 * GSM as 'audio/gsm'. It returns true only when something was stored.
	 */
	private boolean lastTryConvertionGSMToMP3AndSaveOnMongo(String auxFileName, String fileName, JCdrTracked cdrTracked) {
		boolean result = false;
		File source = new File(auxFileName + ".gsm");
		if (source.exists()) {
			File tempDest = null;
			try {
				// createTempFile needs a prefix of at least three characters, so a shorter
				// fileName throws IllegalArgumentException, which none of the catches here handle.
				tempDest = File.createTempFile(fileName, ".gsm");
				FileUtils.copyFile(source, tempDest);
				String absolutePath = tempDest.getAbsolutePath();
				// This is the directory of the temp copy, such as '/tmp' for
				// '/tmp/call123456.gsm'; ffmpeg writes '<fileName>.mp3' there.
				String tempFilePath = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator));
				FileInputStream inputstream = null;
				// Arguments go as an array, so no shell parses them; ffmpeg must be on the PATH. Its
				// output is discarded, so a full pipe never blocks it.
				Process process = new ProcessBuilder("ffmpeg", "-i", absolutePath, "-acodec",
						"libmp3lame", tempFilePath + "/" + fileName + ".mp3").redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				// Aguarda execução do comando no sistema operacional
				int waitFor = process.waitFor();
				// A zero exit code leads to opening the MP3; the catch below still handles the
				// case where no MP3 was produced.
				if (waitFor == 0) {
					try {
						inputstream = new FileInputStream(tempFilePath + "/" + fileName + ".mp3");
						if (gridFsTemplate.store(inputstream, fileName, "audio/mp3", cdrTracked) != null) {
							LOGGER.info("Arquivo '" + fileName + ".gsm' convertido para '.mp3' e salvo no Mongo.");
							result = true;
						} else {
							LOGGER.error("Arquivo '" + fileName + ".gsm' convertido para '.mp3' mas ocorreu um problema no momento de salvar o registro no Mongo.");
						}
					} catch (FileNotFoundException ex) {
						try {
							inputstream = new FileInputStream(source.getAbsolutePath());
							if (gridFsTemplate.store(inputstream, fileName, "audio/gsm", cdrTracked) != null) {
								LOGGER.info("Arquivo '" + fileName + ".gsm' salvo diretamente no banco pois não foi possível realizar a conversão para 'mp3'.");
								result = true;
							} else {
								LOGGER.error("Arquivo '" + fileName + ".gsm' não foi possível realizar a conversão para 'mp3'e ocorreu um problema ao tentar inserir o arquivo '.gsm.' no Mongo.", ex);
							}
						} catch (FileNotFoundException ex1) {
							LOGGER.error("Arquivo '" + fileName + ".gsm' não encontrado, nada será salvo no Mongo.", ex1);
						}
					} finally {
						try {
							// Holds whichever stream was opened, MP3 or GSM; each call opens at
							// most one of them.
							if (inputstream != null) {
								inputstream.close();
							}
						} catch (IOException ex) {
							LOGGER.error("Erro ao fechar InputStream.");
						}
						// Both temporary files are deleted whether or not storing succeeded; on a failed
						// conversion the outer finally deletes them.
						try {
							Files.deleteIfExists(Paths.get(tempFilePath + "/" + fileName + ".mp3"));
							Files.deleteIfExists(Paths.get(tempDest.getAbsolutePath()));
						} catch (IOException ex) {
							LOGGER.info("Falha ao tentar apagar arquivos temporários.", ex);
						}
					}
				} else {
					LOGGER.error("Falha durante tentativa de conversão do arquivo " + fileName);
				}
			} catch (IOException ex) {
				LOGGER.error("Falha durante processo de conversão para '.mp3'. Gravação no mongo não será realizada.", ex);
			} catch (InterruptedException ex) {
				LOGGER.error("Falha durante tentativa de conversão do arquivo " + fileName, ex);
			} finally {
				// tempDest is null only if createTempFile failed; otherwise the copy and any MP3
				// beside it are removed, which covers the non-zero exit and exception paths.
				if (tempDest != null) {
					new File(tempDest.getParent(), fileName + ".mp3").delete();
					tempDest.delete();
				}
			}
		} else {
			LOGGER.error("Arquivo '" + fileName + ".gsm' não encontrado, nada será salvo no Mongo.");
		}
		return result;
	}
}
