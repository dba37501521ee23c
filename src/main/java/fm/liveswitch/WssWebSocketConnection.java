/*
 * Connection that carries audio, video and data streams over a WebSocket, built on a generic base.
 * createWssManager gives the manager a factory that opens sockets through createWebSocket.
 * getStats gathers stats for each stream: sender stats are filled right away, while receiver stats
 * arrive through promises. The combined ConnectionStats is resolved only after all of those
 * promises settle. The capability checks and stream getters read the audio, video and data stream
 * lists inherited from the base.
 */
package fm.liveswitch;

import java.util.ArrayList;
import java.util.Iterator;

class WssWebSocketConnection extends WssWebSocketConnectionBase<WssWebSocketConnection, Stream, AudioStream, VideoStream, DataStream, DataChannel> {
    public WssWebSocketConnection(String id, LocalMedia audioLocalMedia, LocalMedia videoLocalMedia, RemoteMedia remoteMedia, Stream[] streams) {
        super(id, audioLocalMedia, videoLocalMedia, remoteMedia, streams);
    }

    /**
     * Looks up receiver stats for the stream's type and stores them as the single receiver on the
     * given stats object, then resolves the promise with null. A failed lookup rejects the promise
     * instead. The caller's promise is returned so it can be collected for PromiseBase.all.
     */
    private Promise<Object> setReceiverStats(Stream stream, MediaStreamStats mediaStreamStats, Promise<Object> promise) {
        super.getReceiverStats(stream.getType()).then(new IAction1<MediaReceiverStats>() {
            @Override
            public void invoke(MediaReceiverStats receiverStats) {
                mediaStreamStats.setReceivers(new MediaReceiverStats[] { receiverStats });
                promise.resolve(null);
            }
        }, new IAction1<Exception>() {
            @Override
            public void invoke(Exception ex) {
                promise.reject(ex);
            }
        });
        return promise;
    }

    /**
     * Protected and overridable, so a subclass can change which socket the manager opens.
     */
    protected WebSocket createWebSocket(String url) {
        return new WebSocket(url);
    }

    /**
     * The delegate forwards to createWebSocket on this connection, so an override of that method
     * is what the manager calls. The connection itself is passed along with the open args.
     */
    protected WssManager createWssManager(WssServiceOpenArgs openArgs) {
        return new WssManager(openArgs, this, new IFunctionDelegate1<String, IWebSocket>() {
            @Override
            public WebSocket invoke(String arg) {
                return WssWebSocketConnection.this.createWebSocket(arg);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.WssWebSocketConnection.createWebSocket";
            }
        });
    }

    /**
     * Never throws. A synchronous failure while building the stats, or a rejected receiver lookup,
     * rejects the returned future instead.
     */
    public Future<ConnectionStats> getStats() {
        Promise<ConnectionStats> promise = new Promise<ConnectionStats>();
        try {
            ConnectionStats connectionStats = new ConnectionStats();
            connectionStats.setId(super.getId());
            connectionStats.setState(super.getState());
            connectionStats.setTimestamp(DateExtensions.getUtcNow());
            ArrayList<Promise<Object>> promises = new ArrayList<Promise<Object>>();
            ArrayList<MediaStreamStats> mediaStreamStatsList = new ArrayList<MediaStreamStats>();
            {
                Stream[] mediaStreamArray = this.getStreams();
                for (Stream mediaStream : mediaStreamArray) {
                    // Only audio and video streams produce stats. Data streams leave this null,
                    // are skipped, and add no entry to the list.
                    MediaStreamStats mediaStreamStats = null;
                    if (Global.equals(mediaStream.getType(), StreamType.Audio)) {
                        mediaStreamStats = ((AudioStream)(mediaStream)).getStats();
                        mediaStreamStatsList.add(mediaStreamStats);
                    }
                    else if (Global.equals(mediaStream.getType(), StreamType.Video)) {
                        mediaStreamStats = ((VideoStream)(mediaStream)).getStats();
                        mediaStreamStatsList.add(mediaStreamStats);
                    }
                    if (mediaStreamStats != null) {
                        // A SendReceive stream matches both checks, so it gets a sender entry and
                        // also a pending receiver lookup.
                        if (Global.equals(mediaStream.getDirection(), StreamDirection.SendOnly) || Global.equals(mediaStream.getDirection(), StreamDirection.SendReceive)) {
                            ArrayList<MediaSenderStats> senderStatsList = new ArrayList<MediaSenderStats>();
                            senderStatsList.add(super.getSenderStats(mediaStream.getType()));
                            mediaStreamStats.setSenders(senderStatsList.toArray(new MediaSenderStats[0]));
                        }
                        if (Global.equals(mediaStream.getDirection(), StreamDirection.ReceiveOnly) || Global.equals(mediaStream.getDirection(), StreamDirection.SendReceive)) {
                            // The stats object is already in the list, and this promise fills in
                            // its receivers later. The list must therefore not be turned into an
                            // array until all promises settle.
                            promises.add(this.setReceiverStats(mediaStream, mediaStreamStats, new Promise<Object>()));
                        }

                        // Every media stream gets the same transport stats, taken from the
                        // connection.
                        mediaStreamStats.setTransport(super.getTransportStats());
                    }
                }
            }
            // The list is copied into the connection stats only here, after the combined promise
            // resolves. A rejection of the combined promise rejects the result.
            PromiseBase.all(promises.toArray(new Promise[0])).then(new IAction1<Object>() {
                @Override
                public void invoke(Object arg) {
                    connectionStats.setMediaStreams(mediaStreamStatsList.toArray(new MediaStreamStats[0]));
                    promise.resolve(connectionStats);
                }
            }, new IAction1<Exception>() {
                @Override
                public void invoke(Exception ex) {
                    promise.reject(ex);
                }
            });
        }
        catch (Exception ex) {
            promise.reject(ex);
        }
        return promise;
    }

    protected boolean isCapableOfReceiving() {
        StreamBase audioStream = (StreamBase)super.getAudioStream();
        StreamBase videoStream = (StreamBase)super.getVideoStream();
        // True when either the audio or the video stream can receive. Data streams are not
        // considered, and a missing stream counts as false.
        return (audioStream != null && audioStream.getIsCapableOfReceiving()) || (videoStream != null && videoStream.getIsCapableOfReceiving());
    }

    protected boolean isCapableOfSending() {
        StreamBase audioStream = (StreamBase)super.getAudioStream();
        StreamBase videoStream = (StreamBase)super.getVideoStream();
        // Uses the same rule as isCapableOfReceiving, applied to sending.
        return (audioStream != null && audioStream.getIsCapableOfSending()) || (videoStream != null && videoStream.getIsCapableOfSending());
    }


    public AudioStream[] getAudioStreams() {
        return __audioStreams.toArray(new AudioStream[0]);
    }

    public DataStream[] getDataStreams() {
        return __dataStreams.toArray(new DataStream[0]);
    }

    /**
     * Copies the three lists into one array in a fixed order: audio first, then video, then data.
     * The array is sized to their total, so two audio streams, one video stream and no data
     * streams fill slots 0, 1 and 2.
     */
    public Stream[] getStreams() {
        Stream[] streams = new Stream[ArrayListExtensions.getCount(__audioStreams) + ArrayListExtensions.getCount(__videoStreams) + ArrayListExtensions.getCount(__dataStreams)];
        int i = 0;
        {
            AudioStream audioStream = null;
            Iterator<AudioStream> audioStreamIterator = __audioStreams.iterator();
            while (audioStreamIterator.hasNext()) {
                audioStream = audioStreamIterator.next();
                {
                    streams[i] = audioStream;
                    i++;
                }
            }
        }
        {
            VideoStream videoStream = null;
            Iterator<VideoStream> videoStreamIterator = __videoStreams.iterator();
            while (videoStreamIterator.hasNext()) {
                videoStream = videoStreamIterator.next();
                {
                    streams[i] = videoStream;
                    i++;
                }
            }
        }
        {
            DataStream dataStream = null;
            Iterator<DataStream> dataStreamIterator = __dataStreams.iterator();
            while (dataStreamIterator.hasNext()) {
                dataStream = dataStreamIterator.next();
                {
                    streams[i] = dataStream;
                    i++;
                }
            }
        }
        return streams;
    }

    public VideoStream[] getVideoStreams() {
        return __videoStreams.toArray(new VideoStream[0]);
    }
}
