/*
 * Checks that AccessRightsCodec turns a list of access rights into a CHAT with a fixed five-byte
 * value, and that decoding that CHAT gives the list back.
 */
package app.rights;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AccessRightsCodecTest {

    @Test
    public void rightsMapToTheirChatBitsAndBack() {
        var rights = List.of(AccessRight.AGE_VERIFICATION, AccessRight.DOCUMENT_TYPE, AccessRight.DATE_OF_BIRTH,
                AccessRight.PLACE_OF_RESIDENCE);

        var chat = AccessRightsCodec.encode(rights);

        assertArrayEquals(new byte[] {0x00, 0x01, 0x00, (byte) 0x81, 0x01}, chat.getBytes());
        // assertEquals on two lists compares them element by element, so decode must also return
        // the rights in the order they were given.
        assertEquals(rights, AccessRightsCodec.decode(chat));
    }
}
