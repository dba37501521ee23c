// Stand-in for CameraX's ImageInfo (androidx.camera:camera-core is not served here).
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
