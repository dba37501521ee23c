/*
 * Contract for a stream that exposes its data channels as an array.
 */
package fm.liveswitch;

public interface IDataStream<TDataChannel> {
    TDataChannel[] getChannels();
}
