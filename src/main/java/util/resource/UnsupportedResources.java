/*
 * Rejects every object passed in by throwing IllegalArgumentException without a message.
 */
package util.resource;

public abstract class UnsupportedResources {

    public static void failClose(Object ioable) {
        throw new IllegalArgumentException();
    }

}
