/*
 * Declares Spring beans for the token-validation service and the GridFS bucket. It also uses two
 * void @Bean methods to start the JOnceta component and the Asterisk connection while the context
 * is built. The injected onceta and connectAsterisk fields exist only for those start-up calls.
 */
package br.com.obroro.iphost.record.config;

import br.com.obroro.iphost.record.asterisk.IAsteriskService;
import br.com.obroro.iphost.record.onceta.JOnceta;

import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;

@Configuration
public class JBeanConfig {
  
  @Value("${iphost.auth.server}")
  private String server;
  
  @Autowired private JOnceta onceta;
  @Autowired private IAsteriskService connectAsterisk;

  
  @Bean
  public JAuthenticationService authenticationService() {
    // Builds the token service against the auth server URL from iphost.auth.server;
    // JWebSecurityConfig's JWT filter uses it to validate bearer tokens.
    return new JAuthAPI(server).getTokenService();
  }
  
  @Bean
  public GridFSBucket gridFsBucket(MongoDatabaseFactory mongoDatabaseFactory) {
    // Default "fs" bucket on the database that Spring Data's GridFsTemplate also uses.
    return GridFSBuckets.create(mongoDatabaseFactory.getMongoDatabase());
  }
  
  @Bean
  public void startOnceta() {
    // The call runs when Spring invokes this method while building the context, so onceta must
    // already be injected by then.
    onceta.start();
  }
  
  @Bean
  public void startAsterisk() {
    connectAsterisk.startConnectionAsterisk();
  }
  
}
