package camera.workaround;

import core.CaptureRequestConfig;
import core.CaptureTag;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.internal.compat.quirk.TorchIsClosedAfterImageCapturingQuirk;
import androidx.camera.camera2.internal.compat.quirk.b_2;

import java.util.List;

import options.RequestOptions;

/**
 * Flash-mode adjustments gated on TorchIsClosedAfterImageCapturingQuirk.
 */
public class TorchFlashModeWorkaround {
    /**
     * The lookup runs once per instance; a null result means the quirk does not apply.
     */
    private final boolean torchClosedAfterCapture = b_2.b(
            TorchIsClosedAfterImageCapturingQuirk.class) != null;
    /**
     * Returns a copy of the given capture config with the flash mode set to off.
     */
    public CaptureRequestConfig withFlashModeOff(CaptureRequestConfig legacyRequest) {
        CaptureRequestConfig.Builder requestBuilder = new CaptureRequestConfig.Builder();
        requestBuilder.setTemplateType(legacyRequest.getTemplateType());

        for (CaptureTag tag : legacyRequest.getTags()) {
            requestBuilder.addTag(tag);
        }

        requestBuilder.addOptions(legacyRequest.getOptions());

        RequestOptions.Builder setting = new RequestOptions.Builder();
        setting.setCaptureRequestOption(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        requestBuilder.addOptions(setting.build());

        return requestBuilder.build();
    }

    /**
     * Returns whether any request in the list uses the torch flash mode, checked only when the
     * torch quirk applies and flash is auto.
     */
    public boolean containsFlashTorch(List<CaptureRequest> captureRequests,
            boolean isFlashAuto) {
        if (torchClosedAfterCapture && isFlashAuto) {
            for (CaptureRequest request : captureRequests) {
                // A request without a FLASH_MODE key yields null here and is not counted as torch.
                Integer flashMode = request.get(CaptureRequest.FLASH_MODE);
                if (flashMode != null
                        && flashMode == CaptureRequest.FLASH_MODE_TORCH) {
                    return true;
                }
            }
        }
        return false;
    }
}
