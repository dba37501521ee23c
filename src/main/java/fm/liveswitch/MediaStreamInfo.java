package fm.liveswitch;

import org.json.JSONObject;

/** What the media server says about one stream of a connection. */
public class MediaStreamInfo {
    private int webSocketStreamId;

    public int getWebSocketStreamId() {
        return webSocketStreamId;
    }

    static MediaStreamInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MediaStreamInfo info = new MediaStreamInfo();
        info.webSocketStreamId = json.optInt("webSocketStreamId", WssStreamAssignment.getUnassigned());
        return info;
    }
}
