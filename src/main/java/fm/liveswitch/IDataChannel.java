/*
 * Contract for a data channel, exposing only its label string.
 */
package fm.liveswitch;

public interface IDataChannel<TDataChannel> {
    String getLabel();
}
