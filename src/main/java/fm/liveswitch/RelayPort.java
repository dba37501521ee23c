package fm.liveswitch;

import java.util.ArrayList;

/** One end of a WebSocketReceiverRelay: what is posted here reaches the other end's listeners. */
public class RelayPort {
    private final WebSocketReceiverRelay relay;
    private final ArrayList<IAction1<WebSocketReceiveArgs>> listeners = new ArrayList<IAction1<WebSocketReceiveArgs>>();

    public RelayPort(WebSocketReceiverRelay relay) {
        this.relay = relay;
    }

    public void addEventListener(IAction1<WebSocketReceiveArgs> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        relay.addEventListener(listener, this);
    }

    /** Removes the listener, or the registered delegate with the same id. */
    public void removeEventListener(IAction1<WebSocketReceiveArgs> listener) {
        synchronized (listeners) {
            if (listener instanceof IActionDelegate1) {
                IAction1<WebSocketReceiveArgs> found = Global.findIActionDelegate1WithId(listeners, ((IActionDelegate1<WebSocketReceiveArgs>) listener).getId());
                if (found != null) {
                    listener = found;
                }
            }
            listeners.remove(listener);
        }
        relay.removeEventListener(listener, this);
    }

    public void postMessage(WebSocketReceiveArgs e) {
        relay.postMessage(e, this);
    }
}
