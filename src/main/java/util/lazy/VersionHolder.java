package util.lazy;

final class VersionHolder {
   public static final VersionHolder INSTANCE = new VersionHolder();

   private VersionHolder() {
   }

   /**
    * Each call returns a new Version object with the same numbers, 2.0.21.
    */
   public static final Version getCurrentVersion() {
      return new Version(2, 0, 21);
   }
}
