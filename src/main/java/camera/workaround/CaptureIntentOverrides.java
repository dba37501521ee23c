/*
 * Works out replacement capture-intent values for capture requests from two quirk flags, which are
 * read once at construction. A record template gets the preview intent when
 * CaptureIntentPreviewQuirk.b reports true. A video-snapshot template gets the still-capture
 * intent when ImageCaptureFailedForVideoSnapshotQuirk is in the set. Every other case gets no
 * override.
 */
package camera.workaround;

import core.QuirkSet;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.internal.compat.quirk.CaptureIntentPreviewQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Workaround for override capture intents of capture requests.
 */
public class CaptureIntentOverrides {
    private final boolean captureIntentPreview;
    private final boolean imageCaptureFailedForVideo;

    /**
     * Both flags are copied into booleans here, so a later change to the quirk set is not seen.
     */
    public CaptureIntentOverrides(QuirkSet cameraQuirks) {
        captureIntentPreview = CaptureIntentPreviewQuirk.b(cameraQuirks);
        imageCaptureFailedForVideo = cameraQuirks.contains(ImageCaptureFailedForVideoSnapshotQuirk.class);
    }

    /**
     * Returns the {@link CaptureRequest#CONTROL_CAPTURE_INTENT} override for the given template
     * type, or an empty map when none applies.
     */
    public Map<CaptureRequest.Key, Object> getCaptureRequestOverrides(int templateType) {
        // The branches test different templates, so at most one key is ever returned. For example,
        // TEMPLATE_RECORD with only the snapshot quirk falls through to the empty map.
        if (templateType == CameraDevice.TEMPLATE_RECORD && captureIntentPreview) {
            Map<CaptureRequest.Key, Object> map = new HashMap<>();
            map.put(CaptureRequest.CONTROL_CAPTURE_INTENT,
                    CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);
            // Callers get a read-only map, and putting into it throws
            // UnsupportedOperationException.
            return Collections.unmodifiableMap(map);
        } else if (templateType == CameraDevice.TEMPLATE_VIDEO_SNAPSHOT && imageCaptureFailedForVideo) {
            Map<CaptureRequest.Key, Object> map = new HashMap<>();
            map.put(CaptureRequest.CONTROL_CAPTURE_INTENT,
                    CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
            return Collections.unmodifiableMap(map);
        }
        return Collections.emptyMap();
    }
}
