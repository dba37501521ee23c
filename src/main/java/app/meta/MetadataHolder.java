/*
 * Exposes two shared constants through static getters: the Kotlin Metadata annotation class and
 * one lock object.
 */
package app.meta;

import kotlin.Metadata;

public abstract class MetadataHolder {
   private static final Class metadataClass = Metadata.class;
   private static final Object lock = new Object();

   public static final Object getLock() {
      return lock;
   }

   public static final Class getMetadataClass() {
      return metadataClass;
   }
}
