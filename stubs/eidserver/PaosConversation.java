package eidserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Hex;

/**
 * The eID server's half of the PAOS run, per BSI TR-03112: StartPAOS -> DIDAuthenticate
 * (EAC1InputType) -> EAC1OutputType -> DIDAuthenticate (EAC2InputType, or EACAdditionalInput first
 * when the client answers with a challenge) -> EAC2OutputType -> Transmit -> TransmitResponse ->
 * StartPAOSResponse. A client message carrying an error result is answered with the final
 * StartPAOSResponse at once. Each answer relates to the client's MessageID.
 */
public class PaosConversation implements EidServerStandIn.Conversation {

    public static final String OK = "http://www.bsi.bund.de/ecard/api/1.1/resultmajor#ok";
    public static final String ERROR = "http://www.bsi.bund.de/ecard/api/1.1/resultmajor#error";
    private static final Pattern RESULT_MAJOR = Pattern.compile("<(?:\\w+:)?ResultMajor>([^<]*)<");

    private final TerminalCertificates terminal;
    private final String failure;
    private final String[][] transmit;
    private final SecureRandom random = new SecureRandom();
    private final List<String> steps = new ArrayList<>();
    private String slotHandle = "";
    private String idPicc = "";
    private String challenge = "";
    private String finalMajor;

    /**
     * @param terminal the terminal PKI whose certificates and signatures the server sends
     * @param failure  when not null, the ResultMinor with which the server ends the run at once
     */
    public PaosConversation(TerminalCertificates terminal, String failure) {
        this(terminal, failure, new String[] {"00a4040c09e80704007f00070302", "9000"});
    }

    /**
     * @param transmit the APDUs of the Transmit request, each an APDU in hex followed by the
     *                 status codes the server accepts for it
     */
    public PaosConversation(TerminalCertificates terminal, String failure, String[]... transmit) {
        this.terminal = terminal;
        this.failure = failure;
        this.transmit = transmit;
    }

    /** The client messages seen, by their body element (StartPAOS, DIDAuthenticateResponse...). */
    public List<String> getSteps() {
        return new ArrayList<>(steps);
    }

    /** The ResultMajor of the client's last DIDAuthenticateResponse or TransmitResponse. */
    public String getClientResult() {
        return finalMajor;
    }

    @Override
    public synchronized String apply(String request) {
        String messageId = text(request, "MessageID");
        String step = bodyElement(request);
        steps.add(step);
        Matcher major = RESULT_MAJOR.matcher(request);
        if (major.find()) {
            finalMajor = major.group(1);
        }
        if (failure != null) {
            return startPaosResponse(messageId, ERROR, failure);
        }
        if (finalMajor != null && !OK.equals(finalMajor)) {
            return startPaosResponse(messageId, ERROR, "http://www.bsi.bund.de/ecard/api/1.1/resultminor/al/common#unknownError");
        }
        switch (step) {
            case "StartPAOS":
                slotHandle = text(request, "SlotHandle");
                return eac1Input(messageId);
            case "DIDAuthenticateResponse":
                if (request.contains("EAC1OutputType")) {
                    idPicc = text(request, "IDPICC");
                    challenge = text(request, "Challenge");
                    return eac2Input(messageId);
                }
                return transmit(messageId);
            case "TransmitResponse":
                return startPaosResponse(messageId, OK, null);
            default:
                return null;
        }
    }

    private String eac1Input(String relatesTo) {
        StringBuilder data = new StringBuilder();
        data.append(element("Certificate", Hex.toHexString(terminal.getDv())));
        data.append(element("Certificate", Hex.toHexString(terminal.getTerminal())));
        data.append(element("CertificateDescription", Hex.toHexString(terminal.getDescription())));
        return didAuthenticate(relatesTo, "EAC1InputType", data.toString());
    }

    private String eac2Input(String relatesTo) {
        // The terminal's ephemeral key for chip authentication, and its signature over
        // ID_PICC || r_PICC || x(ephemeral key) for terminal authentication.
        byte[] ephemeral = TerminalCertificates.CURVE.getG()
            .multiply(new java.math.BigInteger(255, random).add(java.math.BigInteger.ONE)).normalize().getEncoded(false);
        byte[] x = java.util.Arrays.copyOfRange(ephemeral, 1, 33);
        byte[] signed = org.bouncycastle.util.Arrays.concatenate(Hex.decode(idPicc), Hex.decode(challenge), x);
        StringBuilder data = new StringBuilder();
        data.append(element("EphemeralPublicKey", Hex.toHexString(ephemeral)));
        data.append(element("Signature", Hex.toHexString(terminal.signAsTerminal(signed))));
        return didAuthenticate(relatesTo, "EAC2InputType", data.toString());
    }

    private String transmit(String relatesTo) {
        StringBuilder apdus = new StringBuilder();
        for (String[] apdu : transmit) {
            apdus.append("<iso:InputAPDUInfo>").append(element("InputAPDU", apdu[0]));
            for (int i = 1; i < apdu.length; i++) {
                apdus.append(element("AcceptableStatusCode", apdu[i]));
            }
            apdus.append("</iso:InputAPDUInfo>");
        }
        return envelope(relatesTo, "<iso:Transmit>" + element("SlotHandle", slotHandle) + apdus + "</iso:Transmit>");
    }

    private String didAuthenticate(String relatesTo, String type, String data) {
        return envelope(relatesTo, "<iso:DIDAuthenticate><iso:ConnectionHandle>" + element("SlotHandle", slotHandle)
            + "</iso:ConnectionHandle>" + element("DIDName", "PIN")
            + "<iso:AuthenticationProtocolData Protocol=\"urn:oid:1.3.162.15480.3.0.14.2\" xsi:type=\"iso:" + type + "\">"
            + data + "</iso:AuthenticationProtocolData></iso:DIDAuthenticate>");
    }

    private String startPaosResponse(String relatesTo, String major, String minor) {
        return envelope(relatesTo, "<iso:StartPAOSResponse><dss:Result><dss:ResultMajor>" + major + "</dss:ResultMajor>"
            + (minor == null ? "" : "<dss:ResultMinor>" + minor + "</dss:ResultMinor>")
            + "</dss:Result></iso:StartPAOSResponse>");
    }

    private String envelope(String relatesTo, String body) {
        byte[] id = new byte[16];
        random.nextBytes(id);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:wsa=\"http://www.w3.org/2005/03/addressing\" xmlns:iso=\"urn:iso:std:iso-iec:24727:tech:schema\""
            + " xmlns:dss=\"urn:oasis:names:tc:dss:1.0:core:schema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
            + "<soap:Header><wsa:Action>http://www.bsi.bund.de/ecard/api/1.0/PAOS/GetNextCommand</wsa:Action>"
            + "<wsa:MessageID>urn:uuid:" + Hex.toHexString(id) + "</wsa:MessageID>"
            + (relatesTo.isEmpty() ? "" : "<wsa:RelatesTo>" + relatesTo + "</wsa:RelatesTo>")
            + "</soap:Header><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String element(String name, String text) {
        return "<iso:" + name + ">" + text + "</iso:" + name + ">";
    }

    /**
     * Finds the first element with this local name anywhere in the message, under any prefix and
     * without checking namespaces, and returns its raw text. Unlike an XML parser, it leaves
     * entity references such as &amp; undecoded and gives an empty or cut value for CDATA or a
     * child element. An absent element gives an empty string.
     */
    private static String text(String xml, String name) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)<").matcher(xml);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    /**
     * The body element is found only when Body has no attributes and its first child follows it
     * directly. A Body carrying a namespace declaration, or a comment before the child, gives an
     * empty step, which falls to the default case in apply and gets null.
     */
    private static String bodyElement(String xml) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?Body>\\s*<(?:\\w+:)?(\\w+)").matcher(xml);
        return matcher.find() ? matcher.group(1) : "";
    }
}
