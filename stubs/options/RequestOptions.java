package options;

import android.hardware.camera2.CaptureRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for CameraX's capture request options (CameraX is not served by the registry). */
public class RequestOptions {
    private final Map<CaptureRequest.Key<?>, Object> options;

    private RequestOptions(Map<CaptureRequest.Key<?>, Object> options) {
        this.options = options;
    }

    public Map<CaptureRequest.Key<?>, Object> getOptions() {
        return options;
    }

    public static class Builder {
        private final Map<CaptureRequest.Key<?>, Object> options = new LinkedHashMap<CaptureRequest.Key<?>, Object>();

        public <T> Builder setCaptureRequestOption(CaptureRequest.Key<T> key, T value) {
            options.put(key, value);
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(new LinkedHashMap<CaptureRequest.Key<?>, Object>(options));
        }
    }
}
