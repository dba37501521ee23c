package compat;

/** Stand-in for CameraX's camera characteristics wrapper (CameraX is not served by the registry). */
public interface CameraSpecs {
}
