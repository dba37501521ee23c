/*
 * Relays WebSocket receive events between two ports: a message posted on one port reaches only the
 * listeners registered on the other port. Each port owns its own listener list, and every add,
 * remove and dispatch locks that list. A port that is neither of the two created in the
 * constructor causes a RuntimeException.
 */
package fm.liveswitch;

import java.util.ArrayList;

public class WebSocketReceiverRelay {
	private ArrayList<IAction1<WebSocketReceiveArgs>> __port1Listeners = new ArrayList<IAction1<WebSocketReceiveArgs>>();
	private ArrayList<IAction1<WebSocketReceiveArgs>> __port2Listeners = new ArrayList<IAction1<WebSocketReceiveArgs>>();
	private RelayPort _port1;
	private RelayPort _port2;

	public WebSocketReceiverRelay() {
		// Both ports are created with a reference back to this relay, and they are the only ports
		// the lookups below accept.
		setPort1(new RelayPort(this));
		setPort2(new RelayPort(this));
	}

	/**
	 * Returns the port's own list, which is where add and remove act.
	 */
	private ArrayList<IAction1<WebSocketReceiveArgs>> getListeners(RelayPort port) {
		if (Global.equals(port, getPort1())) {
			return __port1Listeners;
		} else if (Global.equals(port, getPort2())) {
			return __port2Listeners;
		} else {
			throw new RuntimeException(new Exception("The port provided is neither Port1 or Port2"));
		}
	}

	/**
	 * Returns the opposite port's list, which makes the relay cross over: posting on Port1 invokes
	 * the Port2 listeners, and posting on Port2 invokes the Port1 listeners.
	 */
	private ArrayList<IAction1<WebSocketReceiveArgs>> getListenersToInvoke(RelayPort port) {
		if (Global.equals(port, getPort1())) {
			return __port2Listeners;
		} else if (Global.equals(port, getPort2())) {
			return __port1Listeners;
		} else {
			throw new RuntimeException(new Exception("The port provided is neither Port1 or Port2"));
		}
	}

	public void addEventListener(IAction1<WebSocketReceiveArgs> listener, RelayPort port) {
		ArrayList<IAction1<WebSocketReceiveArgs>> listeners = getListeners(port);
		synchronized (listeners) {
			// Adding the same listener twice leaves only one entry, so it is invoked once per
			// message.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public RelayPort getPort1() {
		return _port1;
	}

	public RelayPort getPort2() {
		return _port2;
	}

	public void postMessage(WebSocketReceiveArgs e, RelayPort port) {
		ArrayList<IAction1<WebSocketReceiveArgs>> listenersToInvoke = getListenersToInvoke(port);
		synchronized (listenersToInvoke) {
			// A copy is iterated so that a listener can add or remove listeners on the same thread
			// during dispatch without breaking the loop; other threads block on the lock until
			// dispatch ends.
			for (IAction1<WebSocketReceiveArgs> listener : new ArrayList<IAction1<WebSocketReceiveArgs>>(listenersToInvoke)) {
				try {
					listener.invoke(e);
				} catch (java.lang.Exception ex) {
					Log.error(StringExtensions.format("Listener invocation failed: {0}", ex.getMessage()));
				}
			}
		}
	}

	public void removeEventListener(IAction1<WebSocketReceiveArgs> listener, RelayPort port) {
		ArrayList<IAction1<WebSocketReceiveArgs>> listeners = getListeners(port);
		synchronized (listeners) {
			// Removing a listener that is not registered has no effect.
			listeners.remove(listener);
		}
	}

	protected void setPort1(RelayPort value) {
		_port1 = value;
	}

	protected void setPort2(RelayPort value) {
		_port2 = value;
	}
}
