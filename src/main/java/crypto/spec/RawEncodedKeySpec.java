package crypto.spec;

import java.security.spec.EncodedKeySpec;

/**
 * Defines a very simple {@link java.security.spec.KeySpec} class with the RAW format.
 */
public class RawEncodedKeySpec extends EncodedKeySpec {
    public RawEncodedKeySpec(byte[] encodedKey) {
        super(encodedKey);
    }

    /**
     * The format name is the only behaviour this class adds to EncodedKeySpec.
     */
    @Override
    public String getFormat() {
        return "RAW";
    }
}
