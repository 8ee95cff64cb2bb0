// Starts every stand-in server of this service in one foreground process (see README):
// the MongoDB stand-in (mongo-java-server, memory backend) on 127.0.0.1:27017, the Asterisk
// manager stand-in on 5038, the CDR service stand-in on 8685 and the Chipway and Converte device
// stand-ins on 65000 and 65001. Arguments: [cdr data file] [devices data file].
package stubs;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Path;

import org.slf4j.LoggerFactory;

public class JStubRun {

	public static void main(String[] args) throws Exception {
		((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
		Path cdrFile = Path.of(args.length > 0 ? args[0] : "stubs/cdr.json");
		Path devicesFile = Path.of(args.length > 1 ? args[1] : "stubs/devices.json");

		// Data lives only in memory and is lost on exit, unlike a MongoDB server, which keeps it
		// on disk.
		new MongoServer(new MemoryBackend()).bind("127.0.0.1", 27017);
		System.out.println("[mongo] MongoDB stand-in on 127.0.0.1:27017");
		new JAmiStub(5038).start();
		new JCdrStub(8685, cdrFile).start();
		JDeviceStub.fromFile(devicesFile, "chipway", "ChipwayIP", 65000).start();
		JDeviceStub.fromFile(devicesFile, "converte", "ConverteIP", 65001).start();
		Thread.currentThread().join();
	}
}
