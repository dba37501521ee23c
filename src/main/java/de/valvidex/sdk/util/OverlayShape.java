package de.valvidex.sdk.util;

/** Shape of the cutout that the camera overlay leaves open. */
public enum OverlayShape {
    OVAL, RECTANGLE
}
