/*
 * build() copies the collected lists, and getOptions() replays every option set, in insertion
 * order, into one new builder on each call.
 */
package core;

import java.util.ArrayList;
import java.util.List;

import options.RequestOptions;

/** Stand-in for CameraX's capture request configuration (CameraX is not served by the registry). */
public class CaptureRequestConfig {
    private final int templateType;
    private final List<CaptureTag> tags;
    private final List<RequestOptions> options;

    private CaptureRequestConfig(int templateType, List<CaptureTag> tags, List<RequestOptions> options) {
        this.templateType = templateType;
        this.tags = tags;
        this.options = options;
    }

    public int getTemplateType() {
        return templateType;
    }

    public Iterable<CaptureTag> getTags() {
        return tags;
    }

    /** The options, later ones overriding earlier ones. */
    public RequestOptions getOptions() {
        RequestOptions.Builder merged = new RequestOptions.Builder();
        for (RequestOptions o : options) {
            for (java.util.Map.Entry<android.hardware.camera2.CaptureRequest.Key<?>, Object> e : o.getOptions().entrySet()) {
                merged.setCaptureRequestOption((android.hardware.camera2.CaptureRequest.Key<Object>) e.getKey(), e.getValue());
            }
        }
        return merged.build();
    }

    public static class Builder {
        private int templateType;
        private final List<CaptureTag> tags = new ArrayList<CaptureTag>();
        private final List<RequestOptions> options = new ArrayList<RequestOptions>();

        public void setTemplateType(int templateType) {
            this.templateType = templateType;
        }

        public void addTag(CaptureTag tag) {
            tags.add(tag);
        }

        public void addOptions(RequestOptions o) {
            options.add(o);
        }

        public CaptureRequestConfig build() {
            return new CaptureRequestConfig(templateType, new ArrayList<CaptureTag>(tags), new ArrayList<RequestOptions>(options));
        }
    }
}
