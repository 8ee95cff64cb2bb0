/*
 * Declares a mongobee change log with one changeset, which mongobee runs once in the order "001"
 * and then records under its id.
 */
package br.com.obroro.iphost.record.config.mongodb.migration;

import com.github.mongobee.changeset.ChangeLog;
import com.github.mongobee.changeset.ChangeSet;
import com.mongodb.client.MongoDatabase;

@ChangeLog
public class JMongoMigration {

  @ChangeSet(order = "001", id = "initialDocuments", author = "Jordan")
  public void createInitialDocuments(MongoDatabase db) throws Exception {

  }
}
