/*
 * A signalling message with string fields, a payload held as JSON text and an error code,
 * converted to and from JSON with org.json. toJson leaves out null fields, embeds the payload as a
 * nested object and writes errorCode only when it is nonzero. fromJson reads missing fields back
 * as null and a missing errorCode as 0. A parse failure in fromJson is logged and gives null,
 * while a failure in toJson is rethrown unchecked.
 */
package fm.liveswitch;

import org.json.JSONException;
import org.json.JSONObject;

/** A signalling message, sent as JSON with lowerCamel property names. */
public class Message {
    private String applicationId;
    private String userId;
    private String deviceId;
    private String clientId;
    private String connectionId;
    private String type;
    private String apiVersion;
    private String payload;
    /**
     * 0 means no error; it is never written to JSON, and isError never matches it.
     */
    private int errorCode;

    public Message() {
    }

    public Message(String type) {
        this.type = type;
    }

    public String getApplicationId() { return applicationId; }
    public void setApplicationId(String value) { applicationId = value; }
    public String getUserId() { return userId; }
    public void setUserId(String value) { userId = value; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String value) { deviceId = value; }
    public String getClientId() { return clientId; }
    public void setClientId(String value) { clientId = value; }
    public String getConnectionId() { return connectionId; }
    public void setConnectionId(String value) { connectionId = value; }
    public String getType() { return type; }
    public void setType(String value) { type = value; }
    public String getApiVersion() { return apiVersion; }
    public void setApiVersion(String value) { apiVersion = value; }
    /** The payload as JSON text. */
    public String getPayload() { return payload; }
    public void setPayload(String value) { payload = value; }

    /** True when this is an error reply with the given error code. */
    public boolean isError(int code) {
        // The nonzero check keeps isError(0) false, even on a message that carries no error.
        return errorCode != 0 && errorCode == code;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // putOpt skips null values, so unset fields are left out of the JSON rather than
            // written as null.
            json.putOpt("applicationId", applicationId);
            json.putOpt("userId", userId);
            json.putOpt("deviceId", deviceId);
            json.putOpt("clientId", clientId);
            json.putOpt("connectionId", connectionId);
            json.putOpt("type", type);
            json.putOpt("apiVersion", apiVersion);
            if (payload != null) {
                // Parsing the payload text embeds it as a nested object, not a quoted string; text
                // that is not a JSON object throws JSONException, which is rethrown below.
                json.put("payload", new JSONObject(payload));
            }
            if (errorCode != 0) {
                json.put("errorCode", errorCode);
            }
            return json.toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static Message fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            Message message = new Message();
            // With a null default, a missing key reads as null rather than as an empty string.
            message.applicationId = json.optString("applicationId", null);
            message.userId = json.optString("userId", null);
            message.deviceId = json.optString("deviceId", null);
            message.clientId = json.optString("clientId", null);
            message.connectionId = json.optString("connectionId", null);
            message.type = json.optString("type", null);
            message.apiVersion = json.optString("apiVersion", null);
            Object payload = json.opt("payload");
            // The nested payload is turned back into JSON text through toString.
            message.payload = payload == null ? null : payload.toString();
            // A missing errorCode reads as 0, meaning no error.
            message.errorCode = json.optInt("errorCode", 0);
            return message;
        } catch (JSONException ex) {
            // Bad JSON is logged and turned into null, so callers must check the result.
            Log.error("Could not parse a signalling message.", ex);
            return null;
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
