package fm.media;

/** One plane of an image: its bytes from an index, with a row stride. */
public class Plane {
    private byte[] data;
    private int index;
    private int stride;

    public Plane(byte[] data, int index, int stride) {
        this.data = data;
        this.index = index;
        this.stride = stride;
    }

    public byte[] getData() { return data; }
    public int getIndex() { return index; }
    public int getStride() { return stride; }
}
