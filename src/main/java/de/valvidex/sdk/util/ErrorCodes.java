package de.valvidex.sdk.util;

/** Error codes that a failed identification hands to the app in the result's "resultErrorCode". */
public enum ErrorCodes {
    IDnowErrorCameraAccessNotGranted,
    IDnowErrorMicrophoneAccessNotGranted,
    IDnowErrorWebRTC
}
