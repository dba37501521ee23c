package fm.media;

import java.util.UUID;

/**
 * Represents a buffer of image data.
 *
 * This class holds information about the image buffer, including its ID, dimensions,
 * rotation, and individual planes of image data.
 */
public class Buffer {
    /**
     * Until the setters run, dimensions and rotation read as 0 and the planes as null.
     */
    private int _height, _width, _rotate;
    private Plane[] _planes;
    private UUID _guid;

    /**
     * Each buffer gets a random UUID here. No setter replaces it, so getId returns the same string
     * for the buffer's whole life.
     */
    public Buffer() {
        this._guid = UUID.randomUUID();
    }

    /**
     * Gets the height of the image buffer.
     *
     * @return Height of the image buffer.
     */
    public int getHeight() {
        return this._height;
    }

    /**
     * Gets the unique ID of the buffer.
     *
     * @return The buffer's unique ID as a string.
     */
    public String getId() {
        return this._guid.toString();
    }

    /**
     * Gets the image planes associated with the buffer.
     *
     * @return Array of Plane objects representing the image data.
     */
    public Plane[] getPlanes() {
        // This is the stored array itself, so changes to its elements are seen through this
        // buffer.
        return this._planes;
    }

    /**
     * Gets the rotation value of the image buffer.
     *
     * @return Rotation value.
     */
    public int getRotate() {
        return this._rotate;
    }

    /**
     * Gets the width of the image buffer.
     *
     * @return Width of the image buffer.
     */
    public int getWidth() {
        return this._width;
    }

    /**
     * Sets the height of the image buffer.
     *
     * @param height Height of the image buffer.
     */
    public void setHeight(int height) {
        this._height = height;
    }

    /**
     * Sets the image planes for the buffer.
     *
     * @param planes Array of Plane objects representing image data.
     */
    public void setPlanes(Plane[] planes) {
        this._planes = planes;
    }

    /**
     * Sets the rotation value for the image buffer.
     *
     * @param rotate Rotation value.
     */
    public void setRotate(int rotate) {
        this._rotate = rotate;
    }

    /**
     * Sets the width of the image buffer.
     *
     * @param width Width of the image buffer.
     */
    public void setWidth(int width) {
        this._width = width;
    }
}
