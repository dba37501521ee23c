package capture;

/** Shape of the cutout over the camera preview: a card for documents, an oval for the selfie. */
public enum CaptureKind {
    Document,
    Selfie
}
