package fm.liveswitch;

/** A data channel; WebSocket media connections carry none. */
public class DataChannel implements IDataChannel<DataChannel> {
    private final String label;

    public DataChannel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
