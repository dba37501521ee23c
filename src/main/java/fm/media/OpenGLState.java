/*
 * Copies the three planes of a planar frame held in a Buffer into tightly packed Y, U and V
 * ByteBuffers, dropping each plane's row-stride padding. The constructor sizes Y at width times
 * height and U and V at a quarter each, then loads the first buffer; clear must be called before
 * loading the next one.
 */
package fm.media;

import java.nio.ByteBuffer;

public class OpenGLState
{
    /// VARIABLES
    public int width, height;
    public ByteBuffer yBuffer, uBuffer, vBuffer;
    private String id;

    /// CONSTRUCTORS
    public OpenGLState(Buffer buffer) {
        super();
        width = buffer.getWidth();
        height = buffer.getHeight();
        int size     = width * height;
        int quarter = size / 4;
        yBuffer = ByteBuffer.allocate(size);
        uBuffer = ByteBuffer.allocate(quarter);
        vBuffer = ByteBuffer.allocate(quarter);
        loadBuffer(buffer);
    }

    /// PUBLIC METHODS
    public void clear() {
        // Resets the write positions so the next loadBuffer starts at index zero; without it, puts
        // continue from the previous end and overflow.
        yBuffer.clear();
        uBuffer.clear();
        vBuffer.clear();
    }

    public String getId() {
        return id;
    }

    /**
     * Copies width bytes per luma row and width/2 bytes for each of the first height/2 chroma
     * rows. For 640 x 480: 480 rows of 640 give 307200 Y bytes, and 240 rows of 320 give 76800
     * each for U and V. The buffer must match the size given to the constructor.
     */
    public void loadBuffer(Buffer buffer) {
        id = buffer.getId();
        Plane plane0 = buffer.getPlanes()[0];
        int stride0 = plane0.getStride();
        Plane plane1 = buffer.getPlanes()[1];
        int stride1 = plane1.getStride();
        Plane plane2 = buffer.getPlanes()[2];
        int stride2 = plane2.getStride();
        for (int i = 0; i < height; i++) {
            yBuffer.put(plane0.getData(), plane0.getIndex() + i * stride0, width);
            if (i < height / 2) {
                uBuffer.put(plane1.getData(), plane1.getIndex() + i * stride1, width / 2);
                vBuffer.put(plane2.getData(), plane2.getIndex() + i * stride2, width / 2);
            }
        }
        // Positions go back to zero so readers see the frame from its first byte.
        yBuffer.position(0);
        uBuffer.position(0);
        vBuffer.position(0);
    }
}
