/*
 * Random identifier backed by java.util.UUID; toString gives the standard hyphenated text form.
 */
package fm.liveswitch;

import java.util.UUID;

public class Guid {
    private final UUID uuid;

    private Guid(UUID uuid) {
        this.uuid = uuid;
    }

    public static Guid newGuid() {
        return new Guid(UUID.randomUUID());
    }

    @Override
    public String toString() {
        return uuid.toString();
    }
}
