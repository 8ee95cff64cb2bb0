/*
 * JPA static metamodel for JNoRecordingExtension, exposing typed handles on extension, a Long id
 * and a Boolean participant flag for Criteria queries.
 */
package br.com.obroro.iphost.record.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JNoRecordingExtension.class)
public class JNoRecordingExtension_ {
   public static volatile SingularAttribute<JNoRecordingExtension, String> extension;
   public static volatile SingularAttribute<JNoRecordingExtension, Long> id;
   public static volatile SingularAttribute<JNoRecordingExtension, Boolean> participant;
}
