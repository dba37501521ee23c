/*
 * Implements a media connection that carries its audio, video and data streams over a WebSocket
 * through a WssManager. It exposes the same connection interface as WebRTC connections but throws
 * on WebRTC-only operations such as offers, answers, descriptions, candidates and ICE servers.
 * Construction sorts the given streams into audio, video and data lists, marks each one to use WSS
 * for media, and sets default timeouts and an id. addToWebSocketConnection then builds the manager
 * through the subclass and moves to Connecting; streamOverWebSocket starts media,
 * updateWebSocketConnection pushes mute and disable changes, and the stats getters read the
 * manager's counters. close and fail both run terminate, whose transitions pass through setState,
 * a guarded state machine that reports each applied change to state-change listeners.
 */
package fm.liveswitch;

import java.util.ArrayList;

/**
 * TConnection is meant to be the concrete subclass itself, so events can hand listeners the
 * subclass type. The unchecked cast in raiseStateChange assumes each subclass binds TConnection to
 * its own class. Subclasses supply the manager, the stream arrays, the overall stats and whether
 * the connection sends or receives.
 */
abstract class WssWebSocketConnectionBase<TConnection extends fm.liveswitch.WssWebSocketConnectionBase<TConnection, TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel>, TStream extends fm.liveswitch.StreamBase, TAudioStream extends fm.liveswitch.IAudioStream, TVideoStream extends fm.liveswitch.IVideoStream, TDataStream extends fm.liveswitch.IDataStream<TDataChannel>, TDataChannel extends fm.liveswitch.IDataChannel<TDataChannel>> extends fm.liveswitch.Dynamic implements fm.liveswitch.IConnection<TConnection, TStream, TAudioStream, TVideoStream, TDataStream> {
	/**
	 * Shared by all instances; each entry is tagged with the connection id from getId.
	 */
	private static fm.liveswitch.ILog __log = fm.liveswitch.Log.getLogger(fm.liveswitch.WssWebSocketConnection.class);

	/**
	 * Uses the caller's id. A null id falls back to a generated one in initilizeProperties, the
	 * same as with the id-less constructor below.
	 */
	public WssWebSocketConnectionBase(java.lang.String id, fm.liveswitch.LocalMedia localMediaForAudio, fm.liveswitch.LocalMedia localMediaForVideo, fm.liveswitch.RemoteMedia remoteMedia, TStream[] streams) {
		initilizeProperties(id, localMediaForAudio, localMediaForVideo, remoteMedia, streams);
	}

	/**
	 * Returns the first element of the subclass's audio array, or null when that array is null or
	 * empty. getHasAudio, streamOverWebSocket and updateWebSocketConnection read a null here as
	 * "no audio". The array comes from the abstract getter, not the protected list, so the
	 * subclass decides what counts.
	 */
	public TAudioStream getAudioStream() {
		TAudioStream[] audioStreams = getAudioStreams();
		if (audioStreams != null && fm.liveswitch.ArrayExtensions.getLength(audioStreams) > 0) {
			return audioStreams[0];
		} else {
			return (TAudioStream)(java.lang.Object)null;
		}
	}

	/**
	 * Same first-element-or-null rule as getAudioStream, applied to data streams; getHasData is
	 * true exactly when this is non-null.
	 */
	public TDataStream getDataStream() {
		TDataStream[] dataStreams = getDataStreams();
		if (dataStreams != null && fm.liveswitch.ArrayExtensions.getLength(dataStreams) > 0) {
			return dataStreams[0];
		} else {
			return (TDataStream)(java.lang.Object)null;
		}
	}

	/**
	 * First video stream or null. A null here makes streamOverWebSocket keep the default video
	 * bitrate and makes updateWebSocketConnection skip every video comparison.
	 */
	public TVideoStream getVideoStream() {
		TVideoStream[] videoStreams = getVideoStreams();
		if (videoStreams != null && fm.liveswitch.ArrayExtensions.getLength(videoStreams) > 0) {
			return videoStreams[0];
		} else {
			return (TVideoStream)(java.lang.Object)null;
		}
	}

	/**
	 * Passes a null id, so initilizeProperties generates one.
	 */
	public WssWebSocketConnectionBase(fm.liveswitch.LocalMedia localMediaForAudio, fm.liveswitch.LocalMedia localMediaForVideo, fm.liveswitch.RemoteMedia remoteMedia, TStream[] streams) {
		initilizeProperties(null, localMediaForAudio, localMediaForVideo, remoteMedia, streams);
	}

	/**
	 * Routes one stream by the type it reports: Application goes to the data list, and Audio and
	 * Video go to their own lists. Each cast to the stream interface is checked at run time, so a
	 * stream whose reported type does not match its class fails here with a ClassCastException.
	 */
	private void addStreamInternal(TStream stream) {
		if (fm.liveswitch.Global.equals(stream.getType(), fm.liveswitch.StreamType.Application)) {
			__dataStreams.add((TDataStream)(fm.liveswitch.IDataStream<TDataChannel>)(java.lang.Object)stream);
		} else if (fm.liveswitch.Global.equals(stream.getType(), fm.liveswitch.StreamType.Audio)) {
			__audioStreams.add((TAudioStream)(fm.liveswitch.IAudioStream)(java.lang.Object)stream);
		} else if (fm.liveswitch.Global.equals(stream.getType(), fm.liveswitch.StreamType.Video)) {
			__videoStreams.add((TVideoStream)(fm.liveswitch.IVideoStream)(java.lang.Object)stream);
		} else {
			// Any other stream type throws a RuntimeException that wraps the message, and this
			// aborts construction of the whole connection.
			throw new java.lang.RuntimeException(new java.lang.Exception("Unsupported stream type."));
		}
	}

	/**
	 * Runs once, during construction. streams must not be null, because the enhanced for loop
	 * dereferences the array; an empty array leaves all three lists empty.
	 */
	private void addStreamsInternal(TStream[] streams) {
		for (TStream stream : streams)
		{
			// The WSS flag is set before the stream is sorted, so a stream that then throws for an
			// unsupported type has still been flagged.
			stream.setUseWssForMedia(true);
			addStreamInternal(stream);
		}
	}

	/**
	 * One listener list per event. Each add method appends here and each remove method deletes
	 * from here. Duplicates are kept because ArrayList.add does not check for them, so a listener
	 * added twice runs twice per event, and one remove deletes only the first copy.
	 */
	private java.util.List<fm.liveswitch.IAction2<java.lang.String, java.lang.String>> __onExternalIdChange = new java.util.ArrayList<fm.liveswitch.IAction2<java.lang.String, java.lang.String>>();
	private java.util.List<fm.liveswitch.IAction1<TConnection>> __onGatheringStateChange = new java.util.ArrayList<fm.liveswitch.IAction1<TConnection>>();
	private java.util.List<fm.liveswitch.IAction1<TConnection>> __onIceConnectionStateChange = new java.util.ArrayList<fm.liveswitch.IAction1<TConnection>>();
	private java.util.List<fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate>> __onLocalCandidate = new java.util.ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate>>();
	private java.util.List<fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription>> __onLocalDescription = new java.util.ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription>>();
	private java.util.List<fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate>> __onRemoteCandidate = new java.util.ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate>>();
	private java.util.List<fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription>> __onRemoteDescription = new java.util.ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription>>();
	private java.util.List<fm.liveswitch.IAction1<java.lang.Integer>> __onRoundTripTime = new java.util.ArrayList<fm.liveswitch.IAction1<java.lang.Integer>>();
	private java.util.List<fm.liveswitch.IAction1<TConnection>> __onSignallingStateChange = new java.util.ArrayList<fm.liveswitch.IAction1<TConnection>>();
	private java.util.List<fm.liveswitch.IAction1<TConnection>> __onStateChange = new java.util.ArrayList<fm.liveswitch.IAction1<TConnection>>();

	/**
	 * One dispatcher per event. The first add creates it, and a remove that empties the matching
	 * list sets it back to null. Raise code treats null as "no listeners", so these fields must
	 * stay in step with the lists above.
	 */
	private fm.liveswitch.IAction2<java.lang.String, java.lang.String> _onExternalIdChange = null;
	private fm.liveswitch.IAction1<TConnection> _onGatheringStateChange = null;
	private fm.liveswitch.IAction1<TConnection> _onIceConnectionStateChange = null;
	private fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> _onLocalCandidate = null;
	private fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> _onLocalDescription = null;
	private fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> _onRemoteCandidate = null;
	private fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> _onRemoteDescription = null;
	private fm.liveswitch.IAction1<java.lang.Integer> _onRoundTripTime = null;
	private fm.liveswitch.IAction1<TConnection> _onSignallingStateChange = null;
	private fm.liveswitch.IAction1<TConnection> _onStateChange = null;

	/**
	 * Receives round-trip times from the manager's event, which addToWebSocketConnection
	 * subscribes to. The dispatcher is copied into a local first, so a removal that nulls the
	 * field between the check and the call cannot cause a NullPointerException.
	 */
	private void handleRoundTripTime(int value) {
		fm.liveswitch.IAction1<java.lang.Integer> handler = _onRoundTripTime;
		if (handler != null) {
			handler.invoke(value);
		}
	}

	/**
	 * Shared body of both constructors. The media references are kept for streamOverWebSocket.
	 * Streams are added before the timeouts and the id are set, so an unsupported stream type
	 * throws before any default is applied.
	 */
	private void initilizeProperties(java.lang.String id, fm.liveswitch.LocalMedia localMediaForAudio, fm.liveswitch.LocalMedia localMediaForVideo, fm.liveswitch.RemoteMedia remoteMedia, TStream[] streams) {
		__localMediaForAudio = localMediaForAudio;
		__localMediaForVideo = localMediaForVideo;
		__remoteMedia = remoteMedia;
		addStreamsInternal(streams);

		// Defaults applied on every construction: legacy timeout on, timeout 30000 and dead-stream
		// timeout 1. Each can be changed afterwards through its public setter.
		setLegacyTimeout(true);
		setTimeout(30000);
		setDeadStreamTimeout(1);
		// A caller-supplied id wins; only null triggers Utility.generateId.
		__id = id != null ? id : fm.liveswitch.Utility.generateId();
	}

	/**
	 * Set at construction and changeable afterwards only through the protected setId. Log lines in
	 * this class are tagged with it through getId.
	 */
	private java.lang.String __id;
	/**
	 * Package-private, so other classes in fm.liveswitch can see them. They are stored at
	 * construction and handed to the manager only when streamOverWebSocket runs.
	 */
	fm.liveswitch.LocalMedia __localMediaForAudio;
	fm.liveswitch.LocalMedia __localMediaForVideo;
	fm.liveswitch.RemoteMedia __remoteMedia;
	/**
	 * Filled only by addStreamInternal during construction, and protected, so subclasses can read
	 * them. The getters in this class read the abstract arrays instead of these lists.
	 */
	protected java.util.ArrayList<TAudioStream> __audioStreams = new java.util.ArrayList<TAudioStream>();
	protected java.util.ArrayList<TVideoStream> __videoStreams = new java.util.ArrayList<TVideoStream>();
	protected java.util.ArrayList<TDataStream> __dataStreams = new java.util.ArrayList<TDataStream>();

	/**
	 * Calls the state-change dispatcher with this connection, cast to the subclass type. It is
	 * called only from setState, always after __state has been assigned, so listeners see the new
	 * value through getState.
	 */
	private void raiseStateChange() {
		fm.liveswitch.IAction1<TConnection> handler = _onStateChange;
		if (handler != null) {
			handler.invoke((TConnection)(fm.liveswitch.WssWebSocketConnectionBase<TConnection, TStream, TAudioStream, TVideoStream, TDataStream, TDataChannel>)(java.lang.Object)this);

		}
	}

	/**
	 * Null until addToWebSocketConnection runs. With it unset, terminate skips the stop step,
	 * while the stats, streaming and update methods dereference it directly and so need it set
	 * first.
	 */
	private fm.liveswitch.WssManager __manager;
	/**
	 * Starts at New and is changed only inside setState.
	 */
	private fm.liveswitch.ConnectionState __state = fm.liveswitch.ConnectionState.New;
	/**
	 * Set by the first terminate call that passes its guard and never cleared, so a connection is
	 * closed or failed at most once.
	 */
	private boolean __terminating = false;

	/**
	 * Starts a close or a failure. It moves to the transition state at once, detaches from the
	 * manager, and moves to the final state once the manager has stopped. It returns true only if
	 * this call started termination. Example: close() right after addToWebSocketConnection sets
	 * Closing and raises one event, then sets Closed and raises another when stop() completes; a
	 * later fail() finds __terminating set and returns false.
	 */
	private boolean terminate(fm.liveswitch.ConnectionState transitionState, fm.liveswitch.ConnectionState closedFailedState) {
		// Only Failed and Closed count as finished here. A connection already Closing or Failing
		// is held back by __terminating instead.
		if (!__terminating && !fm.liveswitch.Global.equals(getState(), fm.liveswitch.ConnectionState.Failed) && !fm.liveswitch.Global.equals(getState(), fm.liveswitch.ConnectionState.Closed)) {
			__terminating = true;
			// Set before the manager is stopped, so listeners see Closing or Failing before any
			// Closed or Failed.
			setState(transitionState);
			if (__manager != null) {
				// This is a new delegate object, so only a match by id, like the one this class's
				// own remove methods use, can tie it to the delegate added in
				// addToWebSocketConnection. Keep the two id strings identical.
				__manager.removeOnRoundTripTime(new fm.liveswitch.IActionDelegate1<java.lang.Integer>() {
					@Override
					public void invoke(java.lang.Integer value) {
						handleRoundTripTime(value);
					}

					@Override
					public java.lang.String getId() {
						return "fm.liveswitch.WssWebSocketConnectionBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.handleRoundTripTime";
					}
				});
				// Runs when the manager's stop future completes and requests the final state.
				// setState settles that request against whatever the state is by then.
				fm.liveswitch.IAction1 onClosed = new fm.liveswitch.IAction1<fm.liveswitch.WebSocketCloseCompleteArgs>() {
					@Override
					public void invoke(fm.liveswitch.WebSocketCloseCompleteArgs args) {
						setState(closedFailedState);
					}
				};
				// The final state is reached asynchronously; until stop completes, getState
				// reports Closing or Failing.
				__manager.stop().then(onClosed);
			} else {
				// With no manager there is nothing to stop, so the final state follows the
				// transition state at once, and listeners get two state-change events back to
				// back.
				setState(closedFailedState);
			}
			return true;
		} else {
			return false;
		}
	}

	private void unnecessaryInvocations() {
		fm.liveswitch.IAction1<TConnection> connectionHandler;
		fm.liveswitch.IAction2<java.lang.String, java.lang.String> externalIdHandler;
		fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> descriptionHandler;
		fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> candidateHandler;
		connectionHandler = _onIceConnectionStateChange;
		if (connectionHandler != null) {
			connectionHandler.invoke((TConnection)(java.lang.Object)null);
		}
		connectionHandler = _onGatheringStateChange;
		if (connectionHandler != null) {
			connectionHandler.invoke((TConnection)(java.lang.Object)null);
		}
		externalIdHandler = _onExternalIdChange;
		if (externalIdHandler != null) {
			externalIdHandler.invoke((java.lang.String)null, (java.lang.String)null);
		}
		descriptionHandler = _onLocalDescription;
		if (descriptionHandler != null) {
			descriptionHandler.invoke((TConnection)(java.lang.Object)null, (fm.liveswitch.SessionDescription)null);
		}
		descriptionHandler = _onRemoteDescription;
		if (descriptionHandler != null) {
			descriptionHandler.invoke((TConnection)(java.lang.Object)null, (fm.liveswitch.SessionDescription)null);
		}
		candidateHandler = _onLocalCandidate;
		if (candidateHandler != null) {
			candidateHandler.invoke((TConnection)(java.lang.Object)null, (fm.liveswitch.Candidate)null);
		}
		candidateHandler = _onRemoteCandidate;
		if (candidateHandler != null) {
			candidateHandler.invoke((TConnection)(java.lang.Object)null, (fm.liveswitch.Candidate)null);
		}
		connectionHandler = _onSignallingStateChange;
		if (connectionHandler != null) {
			connectionHandler.invoke((TConnection)(java.lang.Object)null);
		}
	}

	/**
	 * This method and the other WebRTC-only members throw a RuntimeException that wraps an
	 * Exception with the message, instead of doing nothing. getMediaProtocol returns WebSockets
	 * for this class, which lets a caller tell the connection kinds apart before making these
	 * calls.
	 */
	public void addIceServer(fm.liveswitch.IceServer iceServer) {
		throw new java.lang.RuntimeException(new java.lang.Exception("AddIceServer is not supported for WSS Media Connections. Only use on WebRTC connections."));
	}
	public void addIceServers(fm.liveswitch.IceServer[] iceServers) {
		throw new java.lang.RuntimeException(new java.lang.Exception("AddIceServers is not supported for WSS Media Connections. Only use on WebRTC connections."));
	}
	/**
	 * Registers a listener and ignores null. The first registration creates the dispatcher, which
	 * fans each event out to every listed listener; later registrations only append to the list.
	 */
	public void addOnExternalIdChange(fm.liveswitch.IAction2<java.lang.String, java.lang.String> value) {
		if (value != null) {
			if (_onExternalIdChange == null) {
				_onExternalIdChange = new fm.liveswitch.IAction2<java.lang.String, java.lang.String>() {
					@Override
					public void invoke(java.lang.String oldValue, java.lang.String newValue) {
						// Copies the list before iterating. A listener that adds or removes
						// listeners during dispatch therefore affects the next event, not this
						// loop, and no ConcurrentModificationException can arise.
						ArrayList<fm.liveswitch.IAction2<java.lang.String, java.lang.String>> handlers = new java.util.ArrayList<fm.liveswitch.IAction2<java.lang.String, java.lang.String>>(__onExternalIdChange);
						for (fm.liveswitch.IAction2<java.lang.String, java.lang.String> handler : handlers)
						{
							handler.invoke(oldValue, newValue);
						}
					}
				};
			}

			// An exception from add is logged and swallowed. In that case the dispatcher can exist
			// while the list stays empty.
			try {
				__onExternalIdChange.add(value);
			} catch (java.lang.Exception __ex) {
				fm.liveswitch.Log.error("Could not attach event listener.", __ex);
			}
		}
	}
	/**
	 * Same lazily created dispatcher and list scheme as addOnExternalIdChange, here for
	 * gathering-state listeners.
	 */
	public void addOnGatheringStateChange(fm.liveswitch.IAction1<TConnection> value) {
		if (value != null) {
			if (_onGatheringStateChange == null) {
				_onGatheringStateChange = new fm.liveswitch.IAction1<TConnection>() {
					@Override
					public void invoke(TConnection connection) {
						ArrayList<fm.liveswitch.IAction1<TConnection>> handlers = new java.util.ArrayList<fm.liveswitch.IAction1<TConnection>>(__onGatheringStateChange);
						for (fm.liveswitch.IAction1<TConnection> handler : handlers)
						{
							handler.invoke(connection);
						}
					}
				};
			}

			try {
				__onGatheringStateChange.add(value);
			} catch (java.lang.Exception __ex) {
				fm.liveswitch.Log.error("Could not attach event listener.", __ex);
			}
		}
	}
	/**
	 * Same registration scheme, for ICE connection-state listeners.
	 */
	public void addOnIceConnectionStateChange(fm.liveswitch.IAction1<TConnection> value) {
		if (value != null) {
			if (_onIceConnectionStateChange == null) {
				_onIceConnectionStateChange = new fm.liveswitch.IAction1<TConnection>() {
					@Override
					public void invoke(TConnection connection) {
						ArrayList<fm.liveswitch.IAction1<TConnection>> handlers = new java.util.ArrayList<fm.liveswitch.IAction1<TConnection>>(__onIceConnectionStateChange);
						for (fm.liveswitch.IAction1<TConnection> handler : handlers)
						{
							handler.invoke(connection);
						}
					}
				};
			}

			try {
				__onIceConnectionStateChange.add(value);
			} catch (java.lang.Exception __ex) {
				fm.liveswitch.Log.error("Could not attach event listener.", __ex);
			}
		}
	}
	/**
	 * Same registration scheme, for local-candidate listeners that take the connection and a
	 * candidate.
	 */
	public void addOnLocalCandidate(fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> value) {
		if (value != null) {
			if (_onLocalCandidate == null) {
				_onLocalCandidate = new fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate>() {
					@Override
					public void invoke(TConnection connection, fm.liveswitch.Candidate candidate) {
						ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate>> handlers = new java.util.ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate>>(__onLocalCandidate);
						for (fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> handler : handlers)
						{
							handler.invoke(connection, candidate);
						}
					}
				};
			}

			try {
				__onLocalCandidate.add(value);
			} catch (java.lang.Exception __ex) {
				fm.liveswitch.Log.error("Could not attach event listener.", __ex);
			}
		}
	}
	/**
	 * Same registration scheme, for local-description listeners.
	 */
	public void addOnLocalDescription(fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> value) {
		if (value != null) {
			if (_onLocalDescription == null) {
				_onLocalDescription = new fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription>() {
					@Override
					public void invoke(TConnection connection, fm.liveswitch.SessionDescription description) {
						ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription>> handlers = new java.util.ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription>>(__onLocalDescription);
						for (fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> handler : handlers)
						{
							handler.invoke(connection, description);
						}
					}
				};
			}

			try {
				__onLocalDescription.add(value);
			} catch (java.lang.Exception __ex) {
				fm.liveswitch.Log.error("Could not attach event listener.", __ex);
			}
		}
	}
	/**
	 * Same registration scheme, for remote-candidate listeners.
	 */
	public void addOnRemoteCandidate(fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> value) {
		if (value != null) {
			if (_onRemoteCandidate == null) {
				_onRemoteCandidate = new fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate>() {
					@Override
					public void invoke(TConnection connection, fm.liveswitch.Candidate candidate) {
						ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate>> handlers = new java.util.ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate>>(__onRemoteCandidate);
						for (fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> handler : handlers)
						{
							handler.invoke(connection, candidate);
						}
					}
				};
			}

			try {
				__onRemoteCandidate.add(value);
			} catch (java.lang.Exception __ex) {
				fm.liveswitch.Log.error("Could not attach event listener.", __ex);
			}
		}
	}
	/**
	 * Same registration scheme, for remote-description listeners.
	 */
	public void addOnRemoteDescription(fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> value) {
		if (value != null) {
			if (_onRemoteDescription == null) {
				_onRemoteDescription = new fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription>() {
					@Override
					public void invoke(TConnection connection, fm.liveswitch.SessionDescription description) {
						ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription>> handlers = new java.util.ArrayList<fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription>>(__onRemoteDescription);
						for (fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> handler : handlers)
						{
							handler.invoke(connection, description);
						}
					}
				};
			}

			try {
				__onRemoteDescription.add(value);
			} catch (java.lang.Exception __ex) {
				fm.liveswitch.Log.error("Could not attach event listener.", __ex);
			}
		}
	}
	/**
	 * These listeners receive the round-trip times that the manager reports through
	 * handleRoundTripTime. Nothing arrives before addToWebSocketConnection subscribes to the
	 * manager.
	 */
	public void addOnRoundTripTime(fm.liveswitch.IAction1<java.lang.Integer> value) {
		if (value != null) {
			if (_onRoundTripTime == null) {
				_onRoundTripTime = new fm.liveswitch.IAction1<java.lang.Integer>() {
					@Override
					public void invoke(java.lang.Integer roundTripTime) {
						ArrayList<fm.liveswitch.IAction1<java.lang.Integer>> handlers = new java.util.ArrayList<fm.liveswitch.IAction1<java.lang.Integer>>(__onRoundTripTime);
						for (fm.liveswitch.IAction1<java.lang.Integer> handler : handlers)
						{
							handler.invoke(roundTripTime);
						}
					}
				};
			}

			try {
				__onRoundTripTime.add(value);
			} catch (java.lang.Exception __ex) {
				fm.liveswitch.Log.error("Could not attach event listener.", __ex);
			}
		}
	}
	/**
	 * Same registration scheme, for signalling-state listeners.
	 */
	public void addOnSignallingStateChange(fm.liveswitch.IAction1<TConnection> value) {
		if (value != null) {
			if (_onSignallingStateChange == null) {
				_onSignallingStateChange = new fm.liveswitch.IAction1<TConnection>() {
					@Override
					public void invoke(TConnection connection) {
						ArrayList<fm.liveswitch.IAction1<TConnection>> handlers = new java.util.ArrayList<fm.liveswitch.IAction1<TConnection>>(__onSignallingStateChange);
						for (fm.liveswitch.IAction1<TConnection> handler : handlers)
						{
							handler.invoke(connection);
						}
					}
				};
			}

			try {
				__onSignallingStateChange.add(value);
			} catch (java.lang.Exception __ex) {
				fm.liveswitch.Log.error("Could not attach event listener.", __ex);
			}
		}
	}
	/**
	 * Listeners added here are called through raiseStateChange for every change setState applies,
	 * including the redirected Closing-to-Closed and Failing-to-Failed landings.
	 */
	public void addOnStateChange(fm.liveswitch.IAction1<TConnection> value) {
		if (value != null) {
			if (_onStateChange == null) {
				_onStateChange = new fm.liveswitch.IAction1<TConnection>() {
					@Override
					public void invoke(TConnection connection) {
						ArrayList<fm.liveswitch.IAction1<TConnection>> handlers = new java.util.ArrayList<fm.liveswitch.IAction1<TConnection>>(__onStateChange);
						for (fm.liveswitch.IAction1<TConnection> handler : handlers)
						{
							handler.invoke(connection);
						}
					}
				};
			}

			try {
				__onStateChange.add(value);
			} catch (java.lang.Exception __ex) {
				fm.liveswitch.Log.error("Could not attach event listener.", __ex);
			}
		}
	}
	public fm.liveswitch.Future<fm.liveswitch.Candidate> addRemoteCandidate(fm.liveswitch.Candidate candidate) { throw new java.lang.RuntimeException(new java.lang.Exception("AddRemoteCandidate is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	/**
	 * Attaches this connection to a WebSocket. It sets Connecting, asks the subclass for a manager
	 * built from args, and then subscribes to the manager's round-trip-time event. It must run
	 * before streamOverWebSocket, updateWebSocketConnection and the stats methods, all of which
	 * use the manager.
	 */
	public void addToWebSocketConnection(fm.liveswitch.WssServiceOpenArgs args) {
		__log.debug(getId(), fm.liveswitch.StringExtensions.concat("Creating WssManager and opening the WebSocket for connection ", getId(), "."));

		// The state changes before the new manager is stored, so state-change listeners fired here
		// still get the previous value from getWssManager, which is null on the first call.
		setState(fm.liveswitch.ConnectionState.Connecting);
		__manager = createWssManager(args);
		// terminate later uses this fixed id string to unsubscribe the delegate.
		__manager.addOnRoundTripTime(new fm.liveswitch.IActionDelegate1<java.lang.Integer>() {
			@Override
			public void invoke(java.lang.Integer value) {
				handleRoundTripTime(value);
			}

			@Override
			public java.lang.String getId() {
				return "fm.liveswitch.WssWebSocketConnectionBase<TConnection,TStream,TAudioStream,TVideoStream,TDataStream,TDataChannel>.handleRoundTripTime";
			}
		});
	}
	/**
	 * Returns terminate's result: true only for the call that starts closing, false once closing
	 * or failing has begun or finished.
	 */
	public boolean close() { 
		return terminate(fm.liveswitch.ConnectionState.Closing, fm.liveswitch.ConnectionState.Closed); 
	}
	public fm.liveswitch.Future<fm.liveswitch.SessionDescription> createAnswer() { throw new java.lang.RuntimeException(new java.lang.Exception("CreateAnswer is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public fm.liveswitch.Future<fm.liveswitch.SessionDescription> createOffer() { throw new java.lang.RuntimeException(new java.lang.Exception("CreateOffer is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	/**
	 * Subclass hook that builds the manager; it is called once per addToWebSocketConnection.
	 */
	protected abstract fm.liveswitch.WssManager createWssManager(fm.liveswitch.WssServiceOpenArgs args);
	/**
	 * The error is stored before terminate checks its guard. A fail after close, or after an
	 * earlier fail, still replaces the value getError returns, while the state stays where it was.
	 */
	public void fail(fm.liveswitch.Error error) {
		setError(error);
		terminate(fm.liveswitch.ConnectionState.Failing, fm.liveswitch.ConnectionState.Failed);
	}
	public abstract TAudioStream[] getAudioStreams();
	/**
	 * Logs and returns MaxBundle no matter what setBundlePolicy was given, since that setter only
	 * logs.
	 */
	public fm.liveswitch.BundlePolicy getBundlePolicy() {
		__log.info(getId(), "BundlePolicy is not supported for WSS Media Connections. Only use on WebRTC connections.");

		return fm.liveswitch.BundlePolicy.MaxBundle;
	}
	public java.lang.String getCanonicalName() { throw new java.lang.RuntimeException(new java.lang.Exception("CanonicalName is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public abstract TDataStream[] getDataStreams();
	private int _deadStreamTimeout;
	public int getDeadStreamTimeout() { return _deadStreamTimeout; }
	private fm.liveswitch.Error _error;
	public fm.liveswitch.Error getError() { return _error; }
	public java.lang.String getExternalId() { throw new java.lang.RuntimeException(new java.lang.Exception("ExternalId is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public fm.liveswitch.IceGatheringState getGatheringState() { throw new java.lang.RuntimeException(new java.lang.Exception("GatheringState is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	/**
	 * True when getAudioStream finds a first audio stream; the data and video checks below follow
	 * the same pattern.
	 */
	public boolean getHasAudio() {
		return getAudioStream() != null;
	}
	public boolean getHasData() {
		return getDataStream() != null;
	}
	public boolean getHasVideo() {
		return getVideoStream() != null;
	}
	public fm.liveswitch.IceConnectionState getIceConnectionState() { throw new java.lang.RuntimeException(new java.lang.Exception("IceConnectionState is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public fm.liveswitch.IceGatherPolicy getIceGatherPolicy() { throw new java.lang.RuntimeException(new java.lang.Exception("IceGatherPolicy is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public fm.liveswitch.IceServer getIceServer() { throw new java.lang.RuntimeException(new java.lang.Exception("IceServer is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public fm.liveswitch.IceServer[] getIceServers() { throw new java.lang.RuntimeException(new java.lang.Exception("IceServers is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	/**
	 * Returns the id chosen at construction, or the one set later through setId.
	 */
	public java.lang.String getId() { return __id; }
	private boolean _legacyTimeout;
	public boolean getLegacyTimeout() { return _legacyTimeout; }
	public fm.liveswitch.SessionDescription getLocalDescription() { throw new java.lang.RuntimeException(new java.lang.Exception("LocalDescription is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	/**
	 * Always WebSockets for this class.
	 */
	public fm.liveswitch.MediaProtocol getMediaProtocol() {
		return fm.liveswitch.MediaProtocol.WebSockets;
	}
	/**
	 * Builds receiver stats stamped with the current time and the manager's current round-trip
	 * time. For Audio or Video it asks the manager to process them, and the returned promise
	 * resolves once that processing finishes. The manager is read before the stream type is
	 * checked, so it must already exist.
	 */
	protected fm.liveswitch.Future<fm.liveswitch.MediaReceiverStats> getReceiverStats(fm.liveswitch.StreamType streamType) {
		final fm.liveswitch.Promise<fm.liveswitch.MediaReceiverStats> outerPromise = new fm.liveswitch.Promise<fm.liveswitch.MediaReceiverStats>();
		final fm.liveswitch.MediaReceiverStats receiverStats = new fm.liveswitch.MediaReceiverStats();
		receiverStats.setTimestamp(fm.liveswitch.DateExtensions.getUtcNow());
		fm.liveswitch.MediaTrackStats trackStats = new fm.liveswitch.MediaTrackStats();
		trackStats.setTimestamp(fm.liveswitch.DateExtensions.getUtcNow());
		receiverStats.setRoundTripTime(getWssManager().getRoundTripTime());
		receiverStats.setTrack(trackStats);
		if (fm.liveswitch.Global.equals(streamType, fm.liveswitch.StreamType.Audio)) {
			fm.liveswitch.IAction1 onProcessed = new fm.liveswitch.IAction1<java.lang.Object>() {
				@Override
				public void invoke(java.lang.Object __result) {
					outerPromise.resolve(receiverStats);
				}
			};
			// The callback ignores the manager's result and resolves with the receiverStats object
			// it passed in.
			getWssManager().processReceiverAudioStats(receiverStats).then(onProcessed);
		} else if (fm.liveswitch.Global.equals(streamType, fm.liveswitch.StreamType.Video)) { 
			fm.liveswitch.IAction1 onProcessed = new fm.liveswitch.IAction1<java.lang.Object>() {
				@Override
				public void invoke(java.lang.Object __result) {
					outerPromise.resolve(receiverStats);
				}
			};

			getWssManager().processReceiverVideoStats(receiverStats).then(onProcessed);
		}
		return outerPromise;
	}
	public fm.liveswitch.SessionDescription getRemoteDescription() { throw new java.lang.RuntimeException(new java.lang.Exception("RemoteDescription is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	/**
	 * Builds sender stats synchronously from the manager's per-stream counters. Example: for Audio
	 * with a manager stream id of 3, bytes and packets come from the counters for stream 3, plus
	 * the current round-trip time. If the id is 0 or less, those three fields stay unset and only
	 * the timestamp and the track stats are filled.
	 */
	protected fm.liveswitch.MediaSenderStats getSenderStats(fm.liveswitch.StreamType streamType) {
		fm.liveswitch.MediaSenderStats senderStats = new fm.liveswitch.MediaSenderStats();
		senderStats.setTimestamp(fm.liveswitch.DateExtensions.getUtcNow());
		// -1 means no stream. The check below treats any id that is not above zero as absent, so
		// an id of 0 also skips the counters.
		int streamId = -1;
		if (fm.liveswitch.Global.equals(streamType, fm.liveswitch.StreamType.Audio)) {
			streamId = getWssManager().getAudioStreamId();
		} else if (fm.liveswitch.Global.equals(streamType, fm.liveswitch.StreamType.Video)) {
			// The PLI count is set for video even when the stream-id check below fails.
			senderStats.setPliCount(getWssManager().getPlisReceived());
			streamId = getWssManager().getVideoStreamId();
		}
		if (streamId > 0) {
			senderStats.setBytesSent(getWssManager().bytesSentForStream(streamId));
			senderStats.setPacketsSent(getWssManager().messagesSentForStream(streamId));
			senderStats.setRoundTripTime(getWssManager().getRoundTripTime());
		}
		// Video and audio take the manager's track stats; any other stream type gets a null track,
		// and its byte, packet and round-trip fields also stay unset.
		fm.liveswitch.MediaTrackStats trackStats = fm.liveswitch.Global.equals(streamType, fm.liveswitch.StreamType.Video) ? getWssManager().getVideoTrackStats() : fm.liveswitch.Global.equals(streamType, fm.liveswitch.StreamType.Audio) ? getWssManager().getAudioTrackStats() : null;

		senderStats.setTrack(trackStats);
		return senderStats;
	}
	public fm.liveswitch.SignallingState getSignallingState() { throw new java.lang.RuntimeException(new java.lang.Exception("SignallingState is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public fm.liveswitch.ConnectionState getState() { return __state; }
	public abstract fm.liveswitch.Future<fm.liveswitch.ConnectionStats> getStats();
	public abstract TStream[] getStreams();
	public java.lang.String getTieBreaker() { throw new java.lang.RuntimeException(new java.lang.Exception("TieBreaker is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	private int _timeout;
	public int getTimeout() { return _timeout; }
	/**
	 * Totals for the whole WebSocket, not per stream, identified by the manager's service
	 * connection id. The manager must exist.
	 */
	protected fm.liveswitch.TransportStats getTransportStats() {
		fm.liveswitch.TransportStats stats = new fm.liveswitch.TransportStats();
		stats.setId(getWssManager().getServiceConnectionId());
		stats.setTimestamp(fm.liveswitch.DateExtensions.getUtcNow());
		stats.setBytesReceived(getWssManager().getBytesReceived());
		stats.setBytesSent(getWssManager().getBytesSent());
		return stats;
	}
	public fm.liveswitch.TrickleIcePolicy getTrickleIcePolicy() { throw new java.lang.RuntimeException(new java.lang.Exception("TrickleIcePolicy is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public abstract TVideoStream[] getVideoStreams();
	/**
	 * Null before addToWebSocketConnection; the stats methods call this without a null check.
	 */
	public fm.liveswitch.WssManager getWssManager() {
		return __manager;
	}
	/**
	 * The subclass's answers decide whether streamOverWebSocket starts local media, remote media
	 * or both, and which comparisons updateWebSocketConnection makes.
	 */
	protected abstract boolean isCapableOfReceiving();
	protected abstract boolean isCapableOfSending();
	/**
	 * True in any of Closing, Closed, Failing and Failed. It reads __state directly, unlike
	 * terminate's guard, which leaves Closing and Failing to the __terminating flag.
	 */
	protected boolean isTerminatingOrTerminated() {
		return fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Closed) || fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Closing) ||
			fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Failed) || fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Failing);
	}
	public void removeIceServer(fm.liveswitch.IceServer iceServer) {
		throw new java.lang.RuntimeException(new java.lang.Exception("RemoveIceServer is not supported for WSS Media Connections. Only use on WebRTC connections."));
	}
	public void removeIceServers(fm.liveswitch.IceServer[] iceServers) {
		throw new java.lang.RuntimeException(new java.lang.Exception("RemoveIceServers is not supported for WSS Media Connections. Only use on WebRTC connections."));
	}
	/**
	 * Unregisters a listener. When value is a delegate with an id, the stored delegate with the
	 * same id is removed in its place, so a fresh delegate object built with that id can undo an
	 * earlier registration. A value not found in the list changes nothing.
	 */
	public void removeOnExternalIdChange(fm.liveswitch.IAction2<java.lang.String, java.lang.String> value) {
		if (value instanceof fm.liveswitch.IActionDelegate2) {
			fm.liveswitch.IActionDelegate2 valueDelegate = (fm.liveswitch.IActionDelegate2)(java.lang.Object)value;
			fm.liveswitch.IAction2<java.lang.String, java.lang.String> foundAction = fm.liveswitch.Global.findIActionDelegate2WithId(__onExternalIdChange, valueDelegate.getId());
			if (foundAction != null) {
				value = foundAction;
			}
		}

		// Exceptions from remove are swallowed.
		try {
			__onExternalIdChange.remove(value);
		} catch (java.lang.Exception __ex) {
		}
		// Once the list is empty the dispatcher is dropped, and raise code skips this event until
		// a later add creates a new one.
		if (__onExternalIdChange.size() == 0) {
			_onExternalIdChange = null;
		}
	}
	/**
	 * Same id-matching removal as removeOnExternalIdChange, for gathering-state listeners.
	 */
	public void removeOnGatheringStateChange(fm.liveswitch.IAction1<TConnection> value) {
		if (value instanceof fm.liveswitch.IActionDelegate1) {
			fm.liveswitch.IActionDelegate1 valueDelegate = (fm.liveswitch.IActionDelegate1)(java.lang.Object)value;
			fm.liveswitch.IAction1<TConnection> foundAction = fm.liveswitch.Global.findIActionDelegate1WithId(__onGatheringStateChange, valueDelegate.getId());
			if (foundAction != null) {
				value = foundAction;
			}
		}

		try {
			__onGatheringStateChange.remove(value);
		} catch (java.lang.Exception __ex) {
		}
		if (__onGatheringStateChange.size() == 0) {
			_onGatheringStateChange = null;
		}
	}
	/**
	 * Same id-matching removal, for ICE connection-state listeners.
	 */
	public void removeOnIceConnectionStateChange(fm.liveswitch.IAction1<TConnection> value) {
		if (value instanceof fm.liveswitch.IActionDelegate1) {
			fm.liveswitch.IActionDelegate1 valueDelegate = (fm.liveswitch.IActionDelegate1)(java.lang.Object)value;
			fm.liveswitch.IAction1<TConnection> foundAction = fm.liveswitch.Global.findIActionDelegate1WithId(__onIceConnectionStateChange, valueDelegate.getId());
			if (foundAction != null) {
				value = foundAction;
			}
		}

		try {
			__onIceConnectionStateChange.remove(value);
		} catch (java.lang.Exception __ex) {
		}
		if (__onIceConnectionStateChange.size() == 0) {
			_onIceConnectionStateChange = null;
		}
	}
	/**
	 * Same id-matching removal, for local-candidate listeners.
	 */
	public void removeOnLocalCandidate(fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> value) {
		if (value instanceof fm.liveswitch.IActionDelegate2) {
			fm.liveswitch.IActionDelegate2 valueDelegate = (fm.liveswitch.IActionDelegate2)(java.lang.Object)value;
			fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> foundAction = fm.liveswitch.Global.findIActionDelegate2WithId(__onLocalCandidate, valueDelegate.getId());
			if (foundAction != null) {
				value = foundAction;
			}
		}

		try {
			__onLocalCandidate.remove(value);
		} catch (java.lang.Exception __ex) {
		}
		if (__onLocalCandidate.size() == 0) {
			_onLocalCandidate = null;
		}
	}
	/**
	 * Same id-matching removal, for local-description listeners.
	 */
	public void removeOnLocalDescription(fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> value) {
		if (value instanceof fm.liveswitch.IActionDelegate2) {
			fm.liveswitch.IActionDelegate2 valueDelegate = (fm.liveswitch.IActionDelegate2)(java.lang.Object)value;
			fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> foundAction = fm.liveswitch.Global.findIActionDelegate2WithId(__onLocalDescription, valueDelegate.getId());
			if (foundAction != null) {
				value = foundAction;
			}
		}

		try {
			__onLocalDescription.remove(value);
		} catch (java.lang.Exception __ex) {
		}
		if (__onLocalDescription.size() == 0) {
			_onLocalDescription = null;
		}
	}
	/**
	 * Same id-matching removal, for remote-candidate listeners.
	 */
	public void removeOnRemoteCandidate(fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> value) {
		if (value instanceof fm.liveswitch.IActionDelegate2) {
			fm.liveswitch.IActionDelegate2 valueDelegate = (fm.liveswitch.IActionDelegate2)(java.lang.Object)value;
			fm.liveswitch.IAction2<TConnection, fm.liveswitch.Candidate> foundAction = fm.liveswitch.Global.findIActionDelegate2WithId(__onRemoteCandidate, valueDelegate.getId());
			if (foundAction != null) {
				value = foundAction;
			}
		}

		try {
			__onRemoteCandidate.remove(value);
		} catch (java.lang.Exception __ex) {
		}
		if (__onRemoteCandidate.size() == 0) {
			_onRemoteCandidate = null;
		}
	}
	/**
	 * Same id-matching removal, for remote-description listeners.
	 */
	public void removeOnRemoteDescription(fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> value) {
		if (value instanceof fm.liveswitch.IActionDelegate2) {
			fm.liveswitch.IActionDelegate2 valueDelegate = (fm.liveswitch.IActionDelegate2)(java.lang.Object)value;
			fm.liveswitch.IAction2<TConnection, fm.liveswitch.SessionDescription> foundAction = fm.liveswitch.Global.findIActionDelegate2WithId(__onRemoteDescription, valueDelegate.getId());
			if (foundAction != null) {
				value = foundAction;
			}
		}

		try {
			__onRemoteDescription.remove(value);
		} catch (java.lang.Exception __ex) {
		}
		if (__onRemoteDescription.size() == 0) {
			_onRemoteDescription = null;
		}
	}
	/**
	 * Removing the last listener nulls _onRoundTripTime, and handleRoundTripTime then ignores
	 * manager reports.
	 */
	public void removeOnRoundTripTime(fm.liveswitch.IAction1<java.lang.Integer> value) {
		if (value instanceof fm.liveswitch.IActionDelegate1) {
			fm.liveswitch.IActionDelegate1 valueDelegate = (fm.liveswitch.IActionDelegate1)(java.lang.Object)value;
			fm.liveswitch.IAction1<java.lang.Integer> foundAction = fm.liveswitch.Global.findIActionDelegate1WithId(__onRoundTripTime, valueDelegate.getId());
			if (foundAction != null) {
				value = foundAction;
			}
		}

		try {
			__onRoundTripTime.remove(value);
		} catch (java.lang.Exception __ex) {
		}
		if (__onRoundTripTime.size() == 0) {
			_onRoundTripTime = null;
		}
	}
	/**
	 * Same id-matching removal, for signalling-state listeners.
	 */
	public void removeOnSignallingStateChange(fm.liveswitch.IAction1<TConnection> value) {
		if (value instanceof fm.liveswitch.IActionDelegate1) {
			fm.liveswitch.IActionDelegate1 valueDelegate = (fm.liveswitch.IActionDelegate1)(java.lang.Object)value;
			fm.liveswitch.IAction1<TConnection> foundAction = fm.liveswitch.Global.findIActionDelegate1WithId(__onSignallingStateChange, valueDelegate.getId());
			if (foundAction != null) {
				value = foundAction;
			}
		}

		try {
			__onSignallingStateChange.remove(value);
		} catch (java.lang.Exception __ex) {
		}
		if (__onSignallingStateChange.size() == 0) {
			_onSignallingStateChange = null;
		}
	}
	/**
	 * Removing the last listener nulls _onStateChange, so later transitions still update __state
	 * but notify no one.
	 */
	public void removeOnStateChange(fm.liveswitch.IAction1<TConnection> value) {
		if (value instanceof fm.liveswitch.IActionDelegate1) {
			fm.liveswitch.IActionDelegate1 valueDelegate = (fm.liveswitch.IActionDelegate1)(java.lang.Object)value;
			fm.liveswitch.IAction1<TConnection> foundAction = fm.liveswitch.Global.findIActionDelegate1WithId(__onStateChange, valueDelegate.getId());
			if (foundAction != null) {
				value = foundAction;
			}
		}

		try {
			__onStateChange.remove(value);
		} catch (java.lang.Exception __ex) {
		}
		if (__onStateChange.size() == 0) {
			_onStateChange = null;
		}
	}
	/**
	 * Does not store the policy; getBundlePolicy keeps returning MaxBundle.
	 */
	public void setBundlePolicy(fm.liveswitch.BundlePolicy bundlePolicy) {
		__log.info(getId(), "BundlePolicy is not supported for WSS Media Connections. Only use on WebRTC connections. No Change has been made.");
	}
	public void setDeadStreamTimeout(int value) {
		_deadStreamTimeout = value;
	}
	public void setError(fm.liveswitch.Error value) {
		_error = value;
	}
	public void setExternalId(java.lang.String value) { throw new java.lang.RuntimeException(new java.lang.Exception("ExternalId is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public void setIceGatherPolicy(fm.liveswitch.IceGatherPolicy iceGatherPolicy) { throw new java.lang.RuntimeException(new java.lang.Exception("IceGatherPolicy is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public void setIceServer(fm.liveswitch.IceServer value) { throw new java.lang.RuntimeException(new java.lang.Exception("IceServer is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public void setIceServers(fm.liveswitch.IceServer[] value) { throw new java.lang.RuntimeException(new java.lang.Exception("IceServers is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	/**
	 * Lets subclasses replace the id after construction; getId and later log lines use the new
	 * value.
	 */
	protected void setId(java.lang.String value) {
		__id = value;
	}
	public void setLegacyTimeout(boolean value) {
		_legacyTimeout = value;
	}
	public fm.liveswitch.Future<fm.liveswitch.SessionDescription> setLocalDescription(fm.liveswitch.SessionDescription sessionDescription) { throw new java.lang.RuntimeException(new java.lang.Exception("SetLocalDescription is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public fm.liveswitch.Future<fm.liveswitch.SessionDescription> setRemoteDescription(fm.liveswitch.SessionDescription sessionDescription) { throw new java.lang.RuntimeException(new java.lang.Exception("SetRemoteDescription is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	/**
	 * Applies a requested state under these rules. Closing is refused once the connection is
	 * Failing, Failed or Closed, and Failing is refused once it is Closing, Failed or Closed.
	 * Closed and Failed are each refused when the other already holds. A request for Closed while
	 * Failing lands on Failed, and a request for Failed while Closing lands on Closed, so the
	 * termination already under way decides the end state. Any other request applies when it
	 * differs from the current state, and each applied change raises exactly one event.
	 */
	public void setState(fm.liveswitch.ConnectionState value) {
		// Requesting the state already held raises nothing.
		boolean stateChanged = !fm.liveswitch.Global.equals(__state, value);

		if (fm.liveswitch.Global.equals(value, fm.liveswitch.ConnectionState.Closing)) {
			// Example: a Closing request while Failing leaves Failing in place, with no event.
			if (fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Failing) || fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Failed) || fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Closed)) {
				stateChanged = false;
			}
		} else if (fm.liveswitch.Global.equals(value, fm.liveswitch.ConnectionState.Failing)) { 
			// A Failing request while Closing is refused, so a close already under way is never
			// relabelled as a failure.
			if (fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Closing) || fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Failed) || fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Closed)) {
				stateChanged = false;
			}
		} else if (fm.liveswitch.Global.equals(value, fm.liveswitch.ConnectionState.Closed)) { 
			// A Closed request while already Failed is refused by the outer else; a request while
			// Failing is redirected below.
			if (!fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Failed)) {
				if (!fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Failing)) {
					// Reaching Closed from a state such as New or Connecting is still applied, but
					// a warning is logged first.
					if (!fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Closing)) {
						__log.warn(getId(), fm.liveswitch.StringExtensions.concat("Transitioning to Closed state when not in Closing State. Current state: ", __state.toString()));
					}
				} else {
					// Closed requested while Failing: the failure wins, the state becomes Failed
					// with one event, and the general update below is skipped.
					__state = fm.liveswitch.ConnectionState.Failed;
					raiseStateChange();
					stateChanged = false;
				}
			} else {
				stateChanged = false;
			}
		} else if (fm.liveswitch.Global.equals(value, fm.liveswitch.ConnectionState.Failed)) { 
			// A Failed request while already Closed is refused; a request while Closing is
			// redirected below.
			if (!fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Closed)) {
				if (!fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Closing)) {
					// Reaching Failed without passing through Failing is still applied, but a
					// warning is logged.
					if (!fm.liveswitch.Global.equals(__state, fm.liveswitch.ConnectionState.Failing)) {
						__log.warn(getId(), fm.liveswitch.StringExtensions.concat("Transitioning to Failed state when not in Failing State. Current state: ", __state.toString()));
					}
				} else {
					// Failed requested while Closing: the close wins and the state becomes Closed.
					__state = fm.liveswitch.ConnectionState.Closed;
					raiseStateChange();
					stateChanged = false;
				}
			} else {
				stateChanged = false;
			}
		}

		// Covers every transition not settled above, such as New to Connecting from
		// addToWebSocketConnection, or Closing to Closed when stop completes.
		if (stateChanged) {
			__state = value;
			raiseStateChange();
		}
	}
	public void setTieBreaker(java.lang.String value) { throw new java.lang.RuntimeException(new java.lang.Exception("TieBreaker is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	public void setTimeout(int value) {
		_timeout = value;
	}
	public void setTrickleIcePolicy(fm.liveswitch.TrickleIcePolicy policy) { throw new java.lang.RuntimeException(new java.lang.Exception("TrickleIcePolicy is not supported for WSS Media Connections. Only use on WebRTC connections.")); }
	/**
	 * Starts media over the WebSocket using the manager stream ids the caller gives for audio and
	 * video. If the subclass can send, local media streams at the target bitrates below; if it can
	 * receive, remote media streams with remoteMediaStreamInfo. Both can run, and the manager from
	 * addToWebSocketConnection must exist.
	 */
	public void streamOverWebSocket(int audioWssManagerStreamId, int videoWssManagerStreamId, fm.liveswitch.MediaStreamInfo remoteMediaStreamInfo) {
		__log.debug(getId(), fm.liveswitch.StringExtensions.concat(new java.lang.String[] { "Begin streaming over WSS media connection with audioWebSocketStreamId ", fm.liveswitch.IntegerExtensions.toString(audioWssManagerStreamId), " and videoWebSocketStreamId ", fm.liveswitch.IntegerExtensions.toString(videoWssManagerStreamId), "." }));

		if (isCapableOfSending()) {
			// The audio target defaults to 16000. A positive max send bitrate on the first audio
			// stream, read as kbps, replaces it after multiplying by 1000: a max of 32 gives
			// 32000.
			int audioTargetBitrate = 16000;
			fm.liveswitch.IMediaStream audioStream = getAudioStream();
			if (audioStream != null) {
				int configAudioMaxBitrateKbps = audioStream.getMaxSendBitrate();
				// A max of zero or less, or no audio stream at all, keeps the default.
				if (configAudioMaxBitrateKbps > 0) {
					audioTargetBitrate = configAudioMaxBitrateKbps * 1000;
				}
			}
			// Video follows the same rule with a default of 256000; a max of 1000 gives 1000000.
			int videoTargetBitrate = 256000;
			fm.liveswitch.IMediaStream videoStream = getVideoStream();
			if (videoStream != null) {
				int configVideoMaxBitrateKbps = videoStream.getMaxSendBitrate();
				if (configVideoMaxBitrateKbps > 0) {
					videoTargetBitrate = configVideoMaxBitrateKbps * 1000;
				}
			}
			// Both local media objects and both ids go to the manager even when one kind of stream
			// is missing; only the bitrates depend on the streams.
			__manager.streamLocalMedia(__localMediaForAudio, __localMediaForVideo, audioWssManagerStreamId, videoWssManagerStreamId, audioTargetBitrate, videoTargetBitrate);
		}

		// Not an else branch, so a connection that can both send and receive starts both
		// directions in one call.
		if (isCapableOfReceiving()) {
			__manager.streamRemoteMedia(__remoteMedia, audioWssManagerStreamId, videoWssManagerStreamId, remoteMediaStreamInfo);
		}
	}
	/**
	 * Compares the requested config with each stream's current state and sends the manager one
	 * update that carries, for each setting, a changed flag and a new value. A setting whose
	 * config already matches, or whose stream or capability is missing, goes out with changed
	 * false and value false. Example: audio input unmuted and getLocalAudioMuted true give
	 * audioMutedUpdated true and audioMuted true, while matching settings leave their flags false.
	 * The promise is passed to the manager to complete.
	 */
	public void updateWebSocketConnection(fm.liveswitch.ConnectionConfig config, fm.liveswitch.Promise<java.lang.Object> promise) {
		boolean audioMuted = false;
		boolean audioDisabled = false;
		boolean remoteAudioDisabled = false;
		boolean audioMutedUpdated = false;
		boolean audioDisabledUpdated = false;
		boolean remoteAudioDisabledUpdated = false;

		// With no first audio stream, every audio flag below stays false.
		if (getAudioStream() != null) {
			if (isCapableOfSending()) {
				boolean audioMutedNew = config.getLocalAudioMuted();
				// Mute is compared with the stream's input-muted state, so only a change in it is
				// flagged.
				if (!fm.liveswitch.Global.equals(getAudioStream().getInputMuted(), audioMutedNew)) {
					audioMuted = audioMutedNew;
					audioMutedUpdated = true;
				}

				boolean audioDisabledNew = config.getLocalAudioDisabled();
				// Disabled is read from the stream's direction: Inactive counts as disabled and
				// any other direction as enabled. A change is flagged only when that reading
				// differs from the config.
				if (!fm.liveswitch.Global.equals(fm.liveswitch.Global.equals(getAudioStream().getDirection(), fm.liveswitch.StreamDirection.Inactive), audioDisabledNew)) {
					audioDisabled = audioDisabledNew;
					audioDisabledUpdated = true;
				}
			}
			if (isCapableOfReceiving()) {
				boolean audioRemoteDisabledNew = config.getRemoteAudioDisabled();
				// Remote-disabled is the inverse of getRemoteSend, so a stream whose remote side
				// sends counts as not disabled; true in the config then flags a change.
				if (!fm.liveswitch.Global.equals(!getAudioStream().getRemoteSend(), audioRemoteDisabledNew)) {
					remoteAudioDisabled = audioRemoteDisabledNew;
					remoteAudioDisabledUpdated = true;
				}
			}
		}

		boolean videoMuted = false;
		boolean videoDisabled = false;
		boolean remoteVideoDisabled = false;
		boolean videoMutedUpdated = false;
		boolean videoDisabledUpdated = false;
		boolean remoteVideoDisabledUpdated = false;

		// Video repeats the audio comparisons on the first video stream, gated by the same send
		// and receive capabilities.
		if (getVideoStream() != null) {
			if (isCapableOfSending()) {
				boolean videoMutedNew = config.getLocalVideoMuted();
				if (!fm.liveswitch.Global.equals(getVideoStream().getInputMuted(), videoMutedNew)) {
					videoMuted = videoMutedNew;
					videoMutedUpdated = true;
				}

				boolean videoDisabledNew = config.getLocalVideoDisabled();
				if (!fm.liveswitch.Global.equals(fm.liveswitch.Global.equals(getVideoStream().getDirection(), fm.liveswitch.StreamDirection.Inactive), videoDisabledNew)) {
					videoDisabled = videoDisabledNew;
					videoDisabledUpdated = true;
				}
			}
			if (isCapableOfReceiving()) {
				boolean videoRemoteDisabledNew = config.getRemoteVideoDisabled();
				if (!fm.liveswitch.Global.equals(!getVideoStream().getRemoteSend(), videoRemoteDisabledNew)) {
					remoteVideoDisabled = videoRemoteDisabledNew;
					remoteVideoDisabledUpdated = true;
				}
			}
		}

		// Sent even when no flag changed, so the manager completes the promise in every case.
		__manager.sendConnectionUpdate(promise, audioMutedUpdated, audioMuted, audioDisabledUpdated, audioDisabled, remoteAudioDisabledUpdated, remoteAudioDisabled, videoMutedUpdated, videoMuted, videoDisabledUpdated, videoDisabled, remoteVideoDisabledUpdated, remoteVideoDisabled);
	}

};
