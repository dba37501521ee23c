package fm.liveswitch;

/** A media connection with its streams. */
public interface IConnection<TConnection, TStream, TAudioStream, TVideoStream, TDataStream> {
    String getId();
    ConnectionState getState();
    boolean close();
}
