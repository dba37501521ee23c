/*
 * Mutable holder for an app key and a URL; both fields are public, so the setters and direct
 * assignment change the same values.
 */
package de.valvidex.android.eid.models;

public class AppConfig {

    public String getAppKey() {
        return appKey;
    }

    public String getUrl() {
        return url;
    }

    public void setAppKey(String appkey) {
        appKey = appkey;
    }
    public void setUrl(String u) {
        url = u;
    }

    public String appKey;
    public String url;
}
