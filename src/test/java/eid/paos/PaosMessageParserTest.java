/*
 * Tests that PaosMessageParser can read the replies a PaosConversation gives to a serialized
 * StartPAOS request. With terminal certificates, the conversation answers with an EAC1 input.
 * Without them, it answers with a final StartPAOS response that carries an error. Each test builds
 * the request through startPaos, passes its text to PaosConversation.apply and parses the string
 * that comes back.
 */
package eid.paos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.security.SecureRandom;

import org.junit.Test;

import eac.StartPaosFactory;
import eidserver.PaosConversation;
import eidserver.TerminalCertificates;
import messages.Eac1Input;
import messages.StartPaosResponse;
import writer.PaosWriter;

public class PaosMessageParserTest {

    /**
     * Builds a StartPAOS request with session identifier "00ff", slot handle "slot-1" and message
     * ID "urn:client-1", then serializes it with PaosWriter. The first test expects the slot
     * handle and message ID to come back in the reply.
     */
    private static String startPaos() {
        eac.response.StartPaosResponse startPaos = new StartPaosFactory(new SecureRandom()).create().getStartPaosBuilder()
            .setSessionIdentifier("00ff").setSlotHandle("slot-1").build();
        startPaos.setMessageId("urn:client-1");
        return new PaosWriter().serializeStartPaos(startPaos);
    }

    @Test
    public void readsTheServersEac1InputFromItsStartPaosAnswer() throws Exception {
        // One 32-byte certificate hash goes in. The parsed certificate description is then
        // expected to name this subject URL and list exactly one hash, and the EAC1 input to carry
        // two certificates.
        TerminalCertificates terminal = new TerminalCertificates("https://service.test", new byte[][] {new byte[32]},
            new byte[] {0, 0, 0, 0, 0x03});
        String reply = new PaosConversation(terminal, null).apply(startPaos());

        Eac1Input eac1 = new PaosMessageParser().parseEac1InputType(reply);
        assertEquals("slot-1", eac1.getSlotHandle());
        assertEquals(2, eac1.getCertificates().size());
        assertEquals("https://service.test", eac1.getCertificateDescription().getSubjectUrl());
        assertEquals(1, eac1.getCertificateDescription().getCertificateHashes().size());
        // The reply points back to the request through the request's message ID.
        assertTrue(reply.contains("<wsa:RelatesTo>urn:client-1</wsa:RelatesTo>"));
    }

    @Test
    public void readsAFinalStartPaosResponseButNotAsAnotherMessage() throws Exception {
        // With no terminal certificates and a minor code, the conversation ends with a StartPAOS
        // response whose result holds PaosConversation.ERROR and that minor code.
        String reply = new PaosConversation(null, "urn:minor").apply(startPaos());
        PaosMessageParser parser = new PaosMessageParser();

        StartPaosResponse response = parser.parseStartPaosResponse(reply);
        assertEquals(PaosConversation.ERROR, response.getResult().getResultMajor());
        assertEquals("urn:minor", response.getResult().getResultMinor());
        try {
            parser.parseEac1InputType(reply);
            fail();
        } catch (IOException expected) {
            // no DIDName
        }
        try {
            // The same body under a different action text is refused as well, so the parser checks
            // the action and not only the body element.
            parser.parseStartPaosResponse(reply.replace("GetNextCommand", "Other"));
            fail();
        } catch (IOException expected) {
            // wrong Action
        }
    }
}
