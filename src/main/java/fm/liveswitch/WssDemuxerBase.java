/*
 * Splits binary frames arriving on a relay port into per-stream and per-connection events. A
 * subclass connects onReceived to the port through subscribe and unsubscribe. onReceived parses
 * each frame with the depacketizer, adds to per-stream byte and message counters, then routes the
 * packet by type to the matching raise method. Each event kind keeps two maps: a mutable receiver
 * list edited only under __lock, and an array snapshot rebuilt after every add or remove, which
 * the raise methods read without locking. Receivers run through ManagedThread.dispatch, each in
 * its own try/catch.
 */
package fm.liveswitch;

import java.util.ArrayList;

/**
 * Subclasses supply subscribe, unsubscribe and raiseEncodedFrameReceived; media frames are the
 * only packet type whose delivery is left to them.
 */
abstract class WssDemuxerBase
{
	public WssDemuxerBase(RelayPort port, WssDepacketizer depacketizer)
	{
		__relayPort = port;
		// subscribe is an abstract call made from the constructor, so it runs before
		// __depacketizer is assigned and before any subclass constructor body; onReceived ignores
		// frames while the depacketizer is still null.
		subscribe(__relayPort);
		__depacketizer = depacketizer;
	}

	public void addOnConnectionStateUpdate(String connectionId, IAction1<ConnectionState> callback)
	{
		synchronized (__lock)
		{
			// Records the id with the shared marker. raiseConnectionStateUpdate uses this to skip
			// its missing-listener warning, and neither removeOnConnectionStateUpdate nor close
			// erases it, so an id that ever had a listener stays silent afterwards.
			__connectionIds.addOrUpdate(connectionId, __marker);

			ArrayList<IAction1<ConnectionState>> value = null;

			final Holder<ArrayList<IAction1<ConnectionState>>> receiversHolder = new Holder<ArrayList<IAction1<ConnectionState>>>(null);

			// Get-or-create of the list for this id, done as two steps; every writer of the list
			// maps holds __lock.
			if (!__stateUpdateReceivers.tryGetValue(connectionId, receiversHolder))
			{
				final ArrayList<IAction1<ConnectionState>> connectionReceivers = new ArrayList<IAction1<ConnectionState>>();

				__stateUpdateReceivers.tryAdd(connectionId, connectionReceivers);
				value = connectionReceivers;
			}
			else
			{
				value = receiversHolder.getValue();
			}

			if (value != null)
			{
				// Adding the same callback twice keeps both entries, so it is dispatched twice per
				// event and needs two removals.
				value.add(callback);
				// Replaces the snapshot with a new array instead of changing the old one, so a
				// raise method already looping over the previous array is unaffected.
				__stateUpdateReceiversHash.addOrUpdate(connectionId, value.toArray(new IAction1[0]));
			}
			else
			{
				__stateUpdateReceiversHash.tryRemove(connectionId);
			}
		}
	}

	public void addOnKeyFrameRequestReceived(String streamId, IAction0 callback)
	{
		synchronized (__lock)
		{
			ArrayList<IAction0> value = null;

			final Holder<ArrayList<IAction0>> receiversHolder = new Holder<ArrayList<IAction0>>(null);

			// Same list-plus-snapshot scheme as addOnConnectionStateUpdate, keyed by the decimal
			// stream id string that onReceived builds (stream 7 becomes "7"), and without
			// recording the key in __connectionIds.
			if (!__keyFrameRequestReceivers.tryGetValue(streamId, receiversHolder))
			{
				final ArrayList<IAction0> streamReceivers = new ArrayList<IAction0>();

				__keyFrameRequestReceivers.tryAdd(streamId, streamReceivers);
				value = streamReceivers;
			}
			else
			{
				value = receiversHolder.getValue();
			}

			if (value != null)
			{
				value.add(callback);
				__keyFrameRequestReceiversHash.addOrUpdate(streamId, value.toArray(new IAction0[0]));
			}
			else
			{
				__keyFrameRequestReceiversHash.tryRemove(streamId);
			}
		}
	}

	public void addOnMediaChangeRequest(String streamId, IAction1<WssChangeMediaParametersRequest> callback)
	{
		synchronized (__lock)
		{
			ArrayList<IAction1<WssChangeMediaParametersRequest>> value = null;

			final Holder<ArrayList<IAction1<WssChangeMediaParametersRequest>>> receiversHolder = new Holder<ArrayList<IAction1<WssChangeMediaParametersRequest>>>(null);

			// Same scheme, keyed by decimal stream id; raiseMediaChangeRequest reads the resulting
			// snapshot.
			if (!__changeRequestReceivers.tryGetValue(streamId, receiversHolder))
			{
				final ArrayList<IAction1<WssChangeMediaParametersRequest>> streamReceivers = new ArrayList<IAction1<WssChangeMediaParametersRequest>>();

				__changeRequestReceivers.tryAdd(streamId, streamReceivers);
				value = streamReceivers;
			}
			else
			{
				value = receiversHolder.getValue();
			}

			if (value != null)
			{
				value.add(callback);
				__changeRequestReceiversHash.addOrUpdate(streamId, value.toArray(new IAction1[0]));
			}
			else
			{
				__changeRequestReceiversHash.tryRemove(streamId);
			}
		}
	}

	public void addOnMediaChangeResponse(String streamId, IAction1<WssChangeMediaParametersResponse> callback)
	{
		synchronized (__lock)
		{
			ArrayList<IAction1<WssChangeMediaParametersResponse>> value = null;

			final Holder<ArrayList<IAction1<WssChangeMediaParametersResponse>>> receiversHolder = new Holder<ArrayList<IAction1<WssChangeMediaParametersResponse>>>(null);

			// Same scheme, keyed by decimal stream id; raiseMediaChangeResponse reads the
			// resulting snapshot.
			if (!__changeResponseReceivers.tryGetValue(streamId, receiversHolder))
			{
				final ArrayList<IAction1<WssChangeMediaParametersResponse>> streamReceivers = new ArrayList<IAction1<WssChangeMediaParametersResponse>>();

				__changeResponseReceivers.tryAdd(streamId, streamReceivers);
				value = streamReceivers;
			}
			else
			{
				value = receiversHolder.getValue();
			}

			if (value != null)
			{
				value.add(callback);
				__changeResponseReceiversHash.addOrUpdate(streamId, value.toArray(new IAction1[0]));
			}
			else
			{
				__changeResponseReceiversHash.tryRemove(streamId);
			}
		}
	}

	public void addOnSignallingMessage(String connectionId, IAction1<Message> callback)
	{
		synchronized (__lock)
		{
			ArrayList<IAction1<Message>> value = null;

			final Holder<ArrayList<IAction1<Message>>> receiversHolder = new Holder<ArrayList<IAction1<Message>>>(null);

			// Keyed by connection id, which raiseSignallingMessage matches against the id carried
			// inside each Message.
			if (!__signallingMessageReceivers.tryGetValue(connectionId, receiversHolder))
			{
				final ArrayList<IAction1<Message>> connectionReceivers = new ArrayList<IAction1<Message>>();

				__signallingMessageReceivers.tryAdd(connectionId, connectionReceivers);
				value = connectionReceivers;
			}
			else
			{
				value = receiversHolder.getValue();
			}

			if (value != null)
			{
				value.add(callback);
				__signallingMessageReceiversHash.addOrUpdate(connectionId, value.toArray(new IAction1[0]));
			}
			else
			{
				__signallingMessageReceiversHash.tryRemove(connectionId);
			}
		}
	}

	/**
	 * Returns the running byte total trackStats has built for the stream, or 0 for a stream that
	 * has never received a frame; the AtomicLong put in the holder is only a placeholder replaced
	 * on a hit.
	 */
	public long bytesReceived(int streamId)
	{
		long value = 0;
		AtomicLong atomicLong = new AtomicLong();

		final Holder<AtomicLong> stats = new Holder<AtomicLong>(atomicLong);

		if (_bytesReceivedPerStream.tryGetValue(streamId, stats))
		{
			atomicLong = stats.getValue();
			value = atomicLong.getValue();
		}

		return value;
	}

	public void close()
	{
		// Stops input first by unsubscribing and dropping the depacketizer, then clears every
		// receiver list and snapshot. Per-stream counters and __connectionIds are kept, so
		// bytesReceived and messagesReceived still report totals after close.
		synchronized (__lock)
		{
			unsubscribe(__relayPort);
			// onReceived reads this field once into a local, so a call that already holds the
			// depacketizer can still finish, finding the snapshots possibly already empty.
			__depacketizer = null;

			__keyFrameRequestReceivers.clear();
			__keyFrameRequestReceiversHash.clear();
			__stateUpdateReceivers.clear();
			__stateUpdateReceiversHash.clear();
			__signallingMessageReceivers.clear();
			__signallingMessageReceiversHash.clear();
			__changeRequestReceivers.clear();
			__changeRequestReceiversHash.clear();
			__changeResponseReceivers.clear();
			__changeResponseReceiversHash.clear();
		}
	}

	/**
	 * Counts frames, not bytes: after frames of 100 and 40 bytes on stream 3 this returns 2 while
	 * bytesReceived(3) returns 140.
	 */
	public long messagesReceived(int streamId)
	{
		long value = 0;
		AtomicLong atomicLong = new AtomicLong();

		final Holder<AtomicLong> stats = new Holder<AtomicLong>(atomicLong);

		if (_messagesReceivedPerStream.tryGetValue(streamId, stats))
		{
			atomicLong = stats.getValue();
			value = atomicLong.getValue();
		}

		return value;
	}

	/**
	 * Every parsed frame is counted by trackStats before its type is examined, so frames of an
	 * unknown type still appear in the statistics.
	 */
	protected void onReceived(WebSocketReceiveArgs e)
	{
		// Local copy, since close() may clear the field concurrently.
		WssDepacketizer depacketizer = __depacketizer;
		if (depacketizer != null)
		{
			WssPacket encodedPacket = depacketizer.processBytes(e.getBinaryMessage());

			trackStats(encodedPacket.getStreamId(), e);

			if (Global.equals(encodedPacket.getPacketType(), WssPacketType.WssMediaPacket))
			{
				WssMediaPacket mediaPacket = (WssMediaPacket)encodedPacket;
				// Receiver maps are keyed by strings, so the integer stream id is turned into its
				// decimal text here; subscribers must register with the same text.
				raiseEncodedFrameReceived(IntegerExtensions.toString(mediaPacket.getStreamId()), mediaPacket);
			}
			else if (Global.equals(encodedPacket.getPacketType(), WssPacketType.KeyFrameRequest))
			{
				raiseKeyFrameRequestReceived(IntegerExtensions.toString(encodedPacket.getStreamId()));
			}
			else if (Global.equals(encodedPacket.getPacketType(), WssPacketType.ConnectionStateUpdate))
			{
				WssConnectionStateUpdate connectionStateUpdate = (WssConnectionStateUpdate)encodedPacket;
				// Connection-state and signalling packets are routed by connection id rather than
				// by stream id.
				raiseConnectionStateUpdate(connectionStateUpdate.getConnectionId(), connectionStateUpdate.getState());
			}
			else if (Global.equals(encodedPacket.getPacketType(), WssPacketType.SignallingMessage))
			{
				WssSignallingMessage signallingMessage = (WssSignallingMessage)encodedPacket;
				raiseSignallingMessage(signallingMessage.getMessage());
			}
			else if (Global.equals(encodedPacket.getPacketType(), WssPacketType.ChangeMediaParametersRequest))
			{
				WssChangeMediaParametersRequest request = (WssChangeMediaParametersRequest)encodedPacket;
				raiseMediaChangeRequest(IntegerExtensions.toString(encodedPacket.getStreamId()), request);
			}
			else if (Global.equals(encodedPacket.getPacketType(), WssPacketType.ChangeMediaParametersResponse))
			{
				WssChangeMediaParametersResponse response = (WssChangeMediaParametersResponse)encodedPacket;
				raiseMediaChangeResponse(IntegerExtensions.toString(encodedPacket.getStreamId()), response);
			}
			else
			{
				// An unknown type is only logged; no receiver is notified.
				__log.warn(StringExtensions.format("Unexepcted packet type {0}", encodedPacket.getPacketType().toString()));
			}
		}
	}

	/**
	 * Sends the same state to every non-null receiver in the current snapshot, one dispatched task
	 * each.
	 */
	protected void raiseConnectionStateUpdate(String connectionId, ConnectionState state)
	{
		__log.debug(StringExtensions.concat("Receiving state update for connection ", connectionId, " to state ", state.toString(), "."));

		IAction1<ConnectionState>[] connectionStateUpdateReceivers = null;

		final Holder<IAction1<ConnectionState>[]> receiversHolder = new Holder<IAction1<ConnectionState>[]>(connectionStateUpdateReceivers);

		if (__stateUpdateReceiversHash.tryGetValue(connectionId, receiversHolder))
		{
			connectionStateUpdateReceivers = receiversHolder.getValue();

			if (connectionStateUpdateReceivers != null)
			{
				for (final IAction1 receiver : connectionStateUpdateReceivers)
				{
					if (receiver != null)
					{
						final ConnectionState finalState = state;

						ManagedThread.dispatch(new IAction0()
						{
							public void invoke()
							{
								try
								{
									// An exception from a receiver is caught and logged inside its
									// own task and never reaches onReceived.
									receiver.invoke(finalState);
								}
								catch (java.lang.Exception e)
								{
									__log.error("Exception dispatching connection state.", e);
								}
							}
						});
					}
				}
			}
		}
		else
		{
			Object value = null;
			final Holder<Object> connectionIdsHolder = new Holder<Object>(value);

			// Without a snapshot, the warning is logged only for an id never passed to
			// addOnConnectionStateUpdate; ids that had listeners earlier are skipped silently.
			if (!__connectionIds.tryGetValue(connectionId, connectionIdsHolder))
			{
				__log.warn(StringExtensions.concat("Cannot find a listener for the connection state update for connection Id ", connectionId, "."));
			}
		}
	}

	protected abstract void raiseEncodedFrameReceived(String streamId, WssMediaPacket packet);

	protected void raiseKeyFrameRequestReceived(String streamId)
	{
		__log.debug(StringExtensions.concat("Receiving keyframe request for stream Id ", streamId, "."));

		IAction0[] keyFrameRequestReceivers = null;

		final Holder<IAction0[]> keyFrameRequestReceiversHolder = new Holder<IAction0[]>(keyFrameRequestReceivers);

		// A stream with no snapshot entry returns without logging; the warning below is reached
		// only when an entry exists but holds a null array.
		if (__keyFrameRequestReceiversHash.tryGetValue(streamId, keyFrameRequestReceiversHolder))
		{
			keyFrameRequestReceivers = keyFrameRequestReceiversHolder.getValue();

			if (keyFrameRequestReceivers != null)
			{
				for (final IAction0 receiver : keyFrameRequestReceivers)
				{
					if (receiver != null)
					{
						ManagedThread.dispatch(new IAction0()
						{
							public void invoke()
							{
								try
								{
									receiver.invoke();
								}
								catch (java.lang.Exception e)
								{
									__log.error(StringExtensions.concat("Exception raising key frame request for stream Id", streamId, "."), e);
								}
							}
						});
					}
				}
			}
			else
			{
				__log.warn(StringExtensions.concat("Cannot find a listener for the keyframe request for stream Id ", streamId, "."));
			}
		}
	}

	/**
	 * Hands the same request object to each receiver of the stream; nothing is logged when the
	 * stream has no receivers.
	 */
	protected void raiseMediaChangeRequest(String streamId, WssChangeMediaParametersRequest request)
	{
		IAction1<WssChangeMediaParametersRequest>[] receivers = null;

		final Holder<IAction1<WssChangeMediaParametersRequest>[]> receiversHolder = new Holder<IAction1<WssChangeMediaParametersRequest>[]>(receivers);

		if (__changeRequestReceiversHash.tryGetValue(streamId, receiversHolder))
		{
			receivers = receiversHolder.getValue();

			if (receivers != null)
			{
				for (final IAction1 receiver : receivers)
				{
					if (receiver != null)
					{
						final WssChangeMediaParametersRequest finalRequest = request;

						ManagedThread.dispatch(new IAction0()
						{
							public void invoke()
							{
								try
								{
									receiver.invoke(finalRequest);
								}
								catch (java.lang.Exception e)
								{
									__log.error("Exception dispatching signalling message.", e);
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Same delivery as raiseMediaChangeRequest, for responses.
	 */
	protected void raiseMediaChangeResponse(String streamId, WssChangeMediaParametersResponse response)
	{
		IAction1<WssChangeMediaParametersResponse>[] receivers = null;

		final Holder<IAction1<WssChangeMediaParametersResponse>[]> receiversHolder = new Holder<IAction1<WssChangeMediaParametersResponse>[]>(receivers);

		if (__changeResponseReceiversHash.tryGetValue(streamId, receiversHolder))
		{
			receivers = receiversHolder.getValue();

			if (receivers != null)
			{
				for (final IAction1 receiver : receivers)
				{
					if (receiver != null)
					{
						final WssChangeMediaParametersResponse finalResponse = response;

						ManagedThread.dispatch(new IAction0()
						{
							public void invoke()
							{
								try
								{
									receiver.invoke(finalResponse);
								}
								catch (java.lang.Exception e)
								{
									__log.error("Exception dispatching signalling message.", e);
								}
							}
						});
					}
				}
			}
		}
	}

	protected void raiseSignallingMessage(Message message)
	{
		IAction1<Message>[] receivers = null;

		final Holder<IAction1<Message>[]> receiversHolder = new Holder<IAction1<Message>[]>(receivers);

		// Routed by the message's own connection id, so the stream id of the packet that carried
		// it plays no part.
		if (__signallingMessageReceiversHash.tryGetValue(message.getConnectionId(), receiversHolder))
		{
			receivers = receiversHolder.getValue();

			if (receivers != null)
			{
				for (final IAction1 receiver : receivers)
				{
					if (receiver != null)
					{
						final Message finalMessage = message;

						ManagedThread.dispatch(new IAction0()
						{
							public void invoke()
							{
								try
								{
									receiver.invoke(finalMessage);
								}
								catch (java.lang.Exception e)
								{
									__log.error("Exception dispatching signalling message.", e);
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Removes the first equal callback only, as ArrayList.remove does; an unknown id does nothing.
	 * When the list empties, both maps drop the id so a later add starts a new list; otherwise the
	 * snapshot is rebuilt from what remains.
	 */
	public void removeOnConnectionStateUpdate(String connectionId, IAction1<ConnectionState> callback)
	{
		synchronized (__lock)
		{
			ArrayList<IAction1<ConnectionState>> value = null;

			final Holder<ArrayList<IAction1<ConnectionState>>> receiversHolder = new Holder<ArrayList<IAction1<ConnectionState>>>(null);

			if (__stateUpdateReceivers.tryGetValue(connectionId, receiversHolder))
			{
				value = receiversHolder.getValue();
				value.remove(callback);

				if (ArrayListExtensions.getCount(value) == 0)
				{
					__stateUpdateReceivers.tryRemove(connectionId);
					__stateUpdateReceiversHash.tryRemove(connectionId);
				}
				else
				{
					__stateUpdateReceiversHash.addOrUpdate(connectionId, value.toArray(new IAction1[0]));
				}
			}
		}
	}

	/**
	 * Same removal rule as removeOnConnectionStateUpdate: the first equal callback goes, and the
	 * id leaves both maps once its list is empty.
	 */
	public void removeOnKeyFrameRequestReceived(String streamId, IAction0 callback)
	{
		synchronized (__lock)
		{
			ArrayList<IAction0> value = null;

			final Holder<ArrayList<IAction0>> receiversHolder = new Holder<ArrayList<IAction0>>(null);

			if (__keyFrameRequestReceivers.tryGetValue(streamId, receiversHolder))
			{
				value = receiversHolder.getValue();
				value.remove(callback);

				if (ArrayListExtensions.getCount(value) == 0)
				{
					__keyFrameRequestReceivers.tryRemove(streamId);
					__keyFrameRequestReceiversHash.tryRemove(streamId);
				}
				else
				{
					__keyFrameRequestReceiversHash.addOrUpdate(streamId, value.toArray(new IAction0[0]));
				}
			}
		}
	}

	/**
	 * Same removal rule, applied to media change request receivers keyed by stream id.
	 */
	public void removeOnMediaChangeRequest(String streamId, IAction1<WssChangeMediaParametersRequest> callback)
	{
		synchronized (__lock)
		{
			ArrayList<IAction1<WssChangeMediaParametersRequest>> value = null;

			final Holder<ArrayList<IAction1<WssChangeMediaParametersRequest>>> receiversHolder = new Holder<ArrayList<IAction1<WssChangeMediaParametersRequest>>>(null);

			if (__changeRequestReceivers.tryGetValue(streamId, receiversHolder))
			{
				value = receiversHolder.getValue();
				value.remove(callback);

				if (ArrayListExtensions.getCount(value) == 0)
				{
					__changeRequestReceivers.tryRemove(streamId);
					__changeRequestReceiversHash.tryRemove(streamId);
				}
				else
				{
					__changeRequestReceiversHash.addOrUpdate(streamId, value.toArray(new IAction1[0]));
				}
			}
		}
	}

	/**
	 * Same removal rule, applied to media change response receivers keyed by stream id.
	 */
	public void removeOnMediaChangeResponse(String streamId, IAction1<WssChangeMediaParametersResponse> callback)
	{
		synchronized (__lock)
		{
			ArrayList<IAction1<WssChangeMediaParametersResponse>> value = null;

			final Holder<ArrayList<IAction1<WssChangeMediaParametersResponse>>> receiversHolder = new Holder<ArrayList<IAction1<WssChangeMediaParametersResponse>>>(null);

			if (__changeResponseReceivers.tryGetValue(streamId, receiversHolder))
			{
				value = receiversHolder.getValue();
				value.remove(callback);

				if (ArrayListExtensions.getCount(value) == 0)
				{
					__changeResponseReceivers.tryRemove(streamId);
					__changeResponseReceiversHash.tryRemove(streamId);
				}
				else
				{
					__changeResponseReceiversHash.addOrUpdate(streamId, value.toArray(new IAction1[0]));
				}
			}
		}
	}

	/**
	 * Same removal rule, applied to signalling receivers keyed by connection id.
	 */
	public void removeOnSignallingMessage(String connectionId, IAction1<Message> callback)
	{
		synchronized (__lock)
		{
			ArrayList<IAction1<Message>> value = null;

			final Holder<ArrayList<IAction1<Message>>> receiversHolder = new Holder<ArrayList<IAction1<Message>>>(null);

			if (__signallingMessageReceivers.tryGetValue(connectionId, receiversHolder))
			{
				value = receiversHolder.getValue();
				value.remove(callback);

				if (ArrayListExtensions.getCount(value) == 0)
				{
					__signallingMessageReceivers.tryRemove(connectionId);
					__signallingMessageReceiversHash.tryRemove(connectionId);
				}
				else
				{
					__signallingMessageReceiversHash.addOrUpdate(connectionId, value.toArray(new IAction1[0]));
				}
			}
		}
	}

	public abstract void subscribe(RelayPort device);

	/**
	 * Runs without __lock; each of the two per-stream counters is fetched, or created and added
	 * with tryAdd, and then updated.
	 */
	protected void trackStats(int streamId, WebSocketReceiveArgs e)
	{
		AtomicLong atomicLong = new AtomicLong();

		final Holder<AtomicLong> bytesReceivedHolder = new Holder<AtomicLong>(atomicLong);

		if (!_bytesReceivedPerStream.tryGetValue(streamId, bytesReceivedHolder))
		{
			atomicLong = new AtomicLong();

			_bytesReceivedPerStream.tryAdd(streamId, atomicLong);
		}
		else
		{
			atomicLong = bytesReceivedHolder.getValue();
		}
		// Adds the byte count reported by the receive args, not the size of the parsed packet.
		atomicLong.add(e.getByteCount());

		// A fresh placeholder so the message-counter lookup does not start from the byte counter.
		atomicLong = new AtomicLong();

		final Holder<AtomicLong> messagesReceivedHolder = new Holder<AtomicLong>(atomicLong);
		if (!_messagesReceivedPerStream.tryGetValue(streamId, messagesReceivedHolder))
		{
			atomicLong = new AtomicLong();

			_messagesReceivedPerStream.tryAdd(streamId, atomicLong);
		}
		else
		{
			atomicLong = messagesReceivedHolder.getValue();
		}
		// One per frame, whatever its size.
		atomicLong.increment();
	}

	public abstract void unsubscribe(RelayPort device);

	private static ILog __log = Log.getLogger(WssDemuxerBase.class);

	/**
	 * Shared placeholder value; only whether a key exists in __connectionIds matters.
	 */
	static Object __marker = new Object();

	/**
	 * Guards edits of the receiver lists and snapshots; the raise methods and trackStats do not
	 * take it.
	 */
	Object __lock = new Object();
	/**
	 * Each event kind pairs a list map edited under __lock with a ...Hash map holding an array
	 * copy of that list, which is what the raise methods loop over.
	 */
	ManagedConcurrentDictionary<String, ArrayList<IAction0>> __keyFrameRequestReceivers = new ManagedConcurrentDictionary<String, ArrayList<IAction0>>();
	ManagedConcurrentDictionary<String, IAction0[]> __keyFrameRequestReceiversHash = new ManagedConcurrentDictionary<String, IAction0[]>();
	ManagedConcurrentDictionary<String, ArrayList<IAction1<ConnectionState>>> __stateUpdateReceivers = new ManagedConcurrentDictionary<String, ArrayList<IAction1<ConnectionState>>>();
	ManagedConcurrentDictionary<String, IAction1<ConnectionState>[]> __stateUpdateReceiversHash = new ManagedConcurrentDictionary<String, IAction1<ConnectionState>[]>();
	ManagedConcurrentDictionary<String, ArrayList<IAction1<Message>>> __signallingMessageReceivers = new ManagedConcurrentDictionary<String, ArrayList<IAction1<Message>>>();
	ManagedConcurrentDictionary<String, IAction1<Message>[]> __signallingMessageReceiversHash = new ManagedConcurrentDictionary<String, IAction1<Message>[]>();
	ManagedConcurrentDictionary<String, ArrayList<IAction1<WssChangeMediaParametersRequest>>> __changeRequestReceivers = new ManagedConcurrentDictionary<String, ArrayList<IAction1<WssChangeMediaParametersRequest>>>();
	ManagedConcurrentDictionary<String, IAction1<WssChangeMediaParametersRequest>[]> __changeRequestReceiversHash = new ManagedConcurrentDictionary<String, IAction1<WssChangeMediaParametersRequest>[]>();
	ManagedConcurrentDictionary<String, ArrayList<IAction1<WssChangeMediaParametersResponse>>> __changeResponseReceivers = new ManagedConcurrentDictionary<String, ArrayList<IAction1<WssChangeMediaParametersResponse>>>();
	ManagedConcurrentDictionary<String, IAction1<WssChangeMediaParametersResponse>[]> __changeResponseReceiversHash = new ManagedConcurrentDictionary<String, IAction1<WssChangeMediaParametersResponse>[]>();
	ManagedConcurrentDictionary<String, Object> __connectionIds = new ManagedConcurrentDictionary<String, Object>();
	/**
	 * Keyed by integer stream id, unlike the receiver maps, which use its decimal string.
	 */
	ManagedConcurrentDictionary<Integer, AtomicLong> _bytesReceivedPerStream = new ManagedConcurrentDictionary<Integer, AtomicLong>();
	ManagedConcurrentDictionary<Integer, AtomicLong> _messagesReceivedPerStream = new ManagedConcurrentDictionary<Integer, AtomicLong>();
	RelayPort __relayPort;
	/**
	 * close sets this to null so onReceived stops parsing further frames.
	 */
	WssDepacketizer __depacketizer;
}
