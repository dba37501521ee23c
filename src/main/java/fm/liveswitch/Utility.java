package fm.liveswitch;

public class Utility {
    /** A new random id: 32 hex digits. */
    public static String generateId() {
        return Guid.newGuid().toString().replace("-", "");
    }
}
