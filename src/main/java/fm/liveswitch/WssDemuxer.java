/*
 * Routes received media frames to handlers registered per stream id. Registration and removal run
 * under the inherited __lock and keep two maps in step: a mutable handler list per stream, and an
 * array snapshot rebuilt from that list on every change. raiseEncodedFrameReceived reads only the
 * snapshot map, without the lock, so dispatch walks a fixed array even while handlers are added or
 * removed. subscribe attaches onReceived to the relay port, and close clears both maps after the
 * base class closes.
 */
package fm.liveswitch;

import java.util.ArrayList;

class WssDemuxer extends WssDemuxerBase {

    private static ILog __log = Log.getLogger(WssDemuxer.class);
    /**
     * Mutable handler lists, changed only while holding __lock.
     */
    ManagedConcurrentDictionary<String, ArrayList<IAction1<WssMediaPacket>>> __mediaReceivers = new ManagedConcurrentDictionary<String, ArrayList<IAction1<WssMediaPacket>>>();
    /**
     * Array copies of the lists above, replaced as a whole on each change and read by dispatch.
     */
    ManagedConcurrentDictionary<String, fm.liveswitch.IAction1<fm.liveswitch.WssMediaPacket>[]> __mediaReceiversArrayHash = new ManagedConcurrentDictionary<String, fm.liveswitch.IAction1<fm.liveswitch.WssMediaPacket>[]>();

    public WssDemuxer(RelayPort relayPort, WssDepacketizer depacketizer) {
        super(relayPort, depacketizer);
    }

    /**
     * Creates the list on a stream's first handler, appends the handler, then republishes the
     * array; the same handler added twice is stored and invoked twice.
     */
    public void addOnEncodedFrameReceived(String streamId, IAction1<WssMediaPacket> handler) {
        synchronized (__lock) {
            ArrayList<IAction1<WssMediaPacket>> handlers = null;
            Holder<ArrayList<IAction1<WssMediaPacket>>> handlersHolder = new Holder<ArrayList<IAction1<WssMediaPacket>>>(null);
            boolean handlersHolder_found = __mediaReceivers.tryGetValue(streamId, handlersHolder);
            handlers = handlersHolder.getValue();

            if (!handlersHolder_found) {
                handlers = new ArrayList<IAction1<WssMediaPacket>>();
                __mediaReceivers.tryAdd(streamId, handlers);
            }
            if (handlers != null) {
                handlers.add(handler);
                __mediaReceiversArrayHash.addOrUpdate(streamId, handlers.toArray((IAction1<WssMediaPacket>[]) new IAction1[0]));
            } else {
                __mediaReceiversArrayHash.tryRemove(streamId);
            }
        }
    }

    @Override
    public void close() {
        synchronized (__lock) {
            // Base close runs first, then both maps are cleared, all under __lock so no
            // registration interleaves.
            super.close();

            __mediaReceivers.clear();
            __mediaReceiversArrayHash.clear();
        }
    }

    @Override
    protected void raiseEncodedFrameReceived(String streamId, WssMediaPacket packet) {
        Holder<IAction1<WssMediaPacket>[]> handlersHolder = new Holder<IAction1<WssMediaPacket>[]>(null);
        boolean handlersFound = __mediaReceiversArrayHash.tryGetValue(streamId, handlersHolder);
        IAction1<WssMediaPacket>[] handlers = handlersHolder.getValue();

        if (handlersFound) {
            if (handlers != null) {
                // synchronously notify each registered handler
                for (IAction1<WssMediaPacket> handler : handlers) {
                    if (handler != null) {
                        try {
                            handler.invoke(packet);
                        } catch (Exception ex) {
                            __log.error("Exception dispatching frame.", ex);
                        }
                    }
                }
            } else {
                __log.warn(StringExtensions.concat("Cannot find a listener for the media frame for stream Id ", streamId, "."));
            }
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a handler added twice needs two
     * removals; when the list empties both map entries go, and a stream id never registered is
     * ignored.
     */
    public void removeOnEncodedFrameReceived(String streamId, IAction1<WssMediaPacket> handler) {
        synchronized (__lock) {
            Holder<ArrayList<IAction1<WssMediaPacket>>> handlersHolder = new Holder<ArrayList<IAction1<WssMediaPacket>>>(null);
            boolean handlersHolder_found = __mediaReceivers.tryGetValue(streamId, handlersHolder);
            ArrayList<IAction1<WssMediaPacket>> handlers = handlersHolder.getValue();

            if (handlersHolder_found) {
                handlers.remove(handler);

                if (ArrayListExtensions.getCount(handlers) == 0) {
                    // remove the key from the list
                    __mediaReceivers.tryRemove(streamId);
                    // remove from the hash
                    __mediaReceiversArrayHash.tryRemove(streamId);
                } else {
                    __mediaReceiversArrayHash.addOrUpdate(streamId, handlers.toArray((IAction1<WssMediaPacket>[]) new IAction1[0]));
                }
            }
        }
    }

    @Override
    public void subscribe(RelayPort relayPort) {
        IAction1<WebSocketReceiveArgs> action = new IActionDelegate1<WebSocketReceiveArgs>() {
            public void invoke(WebSocketReceiveArgs args) {
                WssDemuxer.this.onReceived(args);
            }

            public String getId() {
                return "fm.liveswitch.WssDemuxerBase.onReceived";
            }
        };
        __relayPort.addEventListener(action);
    }

    @Override
    public void unsubscribe(RelayPort relayPort) {
        // A null port does nothing. The delegate built here is a new instance, but its getId
        // returns the same string as the one added in subscribe.
        if (relayPort != null) {
            IAction1<WebSocketReceiveArgs> action = new IActionDelegate1<WebSocketReceiveArgs>() {
                 public void invoke(WebSocketReceiveArgs args) {
                     WssDemuxer.this.onReceived(args);
                 }
                 public String getId() {
                    return "fm.liveswitch.WssDemuxerBase.onReceived";
                 }
            };
            relayPort.removeEventListener(action);
        }
    }

}
