/*
 * An immutable capture-device entry: an id to select the device by and a name, which toString
 * returns for display.
 */
package fm.liveswitch;

/** A capture device a source can use. */
public class SourceInput {
    private final String id;
    private final String name;

    public SourceInput(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }

    @Override
    public String toString() {
        return name;
    }
}
