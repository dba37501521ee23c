/*
 * fromJson never returns null. Null text gives an info whose two streams are both null. Invalid
 * JSON is logged, and the info is returned with whatever was set before the error.
 */
package fm.liveswitch;

import org.json.JSONException;
import org.json.JSONObject;

/** A connection's streams as the media server describes them. */
public class ConnectionInfo {
    private MediaStreamInfo audioStream;
    private MediaStreamInfo videoStream;

    public static ConnectionInfo fromJson(String text) {
        ConnectionInfo info = new ConnectionInfo();
        if (text != null) {
            try {
                JSONObject json = new JSONObject(text);
                // optJSONObject gives null for a key that is missing or is not an object, and that
                // null is passed to MediaStreamInfo.fromJson.
                info.audioStream = MediaStreamInfo.fromJson(json.optJSONObject("audioStream"));
                info.videoStream = MediaStreamInfo.fromJson(json.optJSONObject("videoStream"));
            } catch (JSONException ex) {
                Log.error("Could not parse connection info.", ex);
            }
        }
        return info;
    }

    public MediaStreamInfo getAudioStream() {
        return audioStream;
    }

    public MediaStreamInfo getVideoStream() {
        return videoStream;
    }
}
