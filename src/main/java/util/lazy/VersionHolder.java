package util.lazy;

import kotlin.KotlinVersion;

final class VersionHolder {
   public static final VersionHolder INSTANCE = new VersionHolder();

   private VersionHolder() {
   }

   /**
    * Each call returns a new KotlinVersion object with the same numbers, 2.0.21.
    */
   public static final KotlinVersion getCurrentVersion() {
      return new KotlinVersion(2, 0, 21);
   }
}
