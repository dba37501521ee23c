/*
 * Builds each outgoing PAOS message as one XML string by appending to a StringBuilder. A public
 * serialize method writes the body for its message type from the message's field map, and envelope
 * wraps that body in the fixed SOAP header carrying the message's RelatesTo and MessageID. The
 * DIDAuthenticate answers share didAuthenticateResponse. Both DIDAuthenticateResponse and
 * TransmitResponse bodies open with the dss:Result block from result. The writer keeps no state
 * between calls, so one instance can serialize any number of messages.
 */
package writer;

import java.util.Collection;
import java.util.Map;

import eac.response.AbstractResponse;
import eac.response.Eac1Response;
import eac.response.Eac2Response;
import eac.response.ResultResponse;
import eac.response.StartPaosResponse;
import eac.response.TransmitResponse;

/**
 * Renders the client's PAOS messages as SOAP envelopes (BSI TR-03112 PAOS binding) from their
 * response fields.
 */
public class PaosWriter {

    /**
     * Opening shared by every message: the XML declaration and the Envelope start tag, which
     * declares each prefix the bodies use (soap, paos, wsa, iso, dss, xsi); envelope appends the
     * header and body to it and closes the Envelope.
     */
    private static final String ENVELOPE_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:paos=\"urn:liberty:paos:2006-08\""
        + " xmlns:wsa=\"http://www.w3.org/2005/03/addressing\""
        + " xmlns:iso=\"urn:iso:std:iso-iec:24727:tech:schema\""
        + " xmlns:dss=\"urn:oasis:names:tc:dss:1.0:core:schema\""
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">";
    /**
     * Written as the Protocol attribute of AuthenticationProtocolData for both the EAC1 and the
     * EAC2 output.
     */
    private static final String EAC_PROTOCOL = "urn:oid:1.3.162.15480.3.0.14.2";

    /**
     * Element order is fixed by the code, not by the map. The ConnectionHandle and UserAgent
     * wrappers are written even when none of their fields is present, so a map holding only
     * sessionIdentifier s1 still yields an empty ConnectionHandle and an empty UserAgent after the
     * SessionIdentifier.
     */
    public String serializeStartPaos(StartPaosResponse message) {
        Map<String, Object> fields = message.getResponseFields();
        StringBuilder body = new StringBuilder("<iso:StartPAOS>");
        element(body, "iso:SessionIdentifier", fields.get("sessionIdentifier"));
        body.append("<iso:ConnectionHandle xsi:type=\"iso:ConnectionHandleType\">");
        element(body, "iso:ContextHandle", fields.get("contextHandle"));
        element(body, "iso:SlotHandle", fields.get("slotHandle"));
        body.append("</iso:ConnectionHandle><iso:UserAgent>");
        element(body, "iso:Name", fields.get("userAgentName"));
        element(body, "iso:VersionMajor", fields.get("userAgentMajor"));
        element(body, "iso:VersionMinor", fields.get("userAgentMinor"));
        element(body, "iso:VersionSubminor", fields.get("userAgentSubminor"));
        body.append("</iso:UserAgent>");
        // Only a Collection is read; a missing value or any other type writes no
        // SupportedAPIVersions. Each entry must be a Map, or the cast throws ClassCastException,
        // and gives one element from the keys major, minor and subMinor, spelled differently from
        // userAgentSubminor.
        Object versions = fields.get("supportedApiVersions");
        if (versions instanceof Collection) {
            for (Object version : (Collection<?>) versions) {
                Map<?, ?> v = (Map<?, ?>) version;
                body.append("<iso:SupportedAPIVersions>");
                element(body, "iso:Major", v.get("major"));
                element(body, "iso:Minor", v.get("minor"));
                element(body, "iso:Subminor", v.get("subMinor"));
                body.append("</iso:SupportedAPIVersions>");
            }
        }
        body.append("</iso:StartPAOS>");
        return envelope(message, body);
    }

    /**
     * The CARs are read only when stored as a String array, one CertificationAuthorityReference
     * per entry in array order; a List under cars writes nothing. The data then goes out as
     * EAC1OutputType.
     */
    public String serializeEac1Output(Eac1Response message) {
        Map<String, Object> fields = message.getResponseFields();
        StringBuilder data = new StringBuilder();
        element(data, "iso:CertificateHolderAuthorizationTemplate", fields.get("chat"));
        Object cars = fields.get("cars");
        if (cars instanceof String[]) {
            for (String car : (String[]) cars) {
                element(data, "iso:CertificationAuthorityReference", car);
            }
        }
        element(data, "iso:EFCardAccess", fields.get("efCardAccess"));
        element(data, "iso:IDPICC", fields.get("idpicc"));
        element(data, "iso:Challenge", fields.get("challenge"));
        return didAuthenticateResponse(message, "EAC1OutputType", data);
    }

    /**
     * Same pattern as the EAC1 output, with four fields and EAC2OutputType.
     */
    public String serializeEac2Output(Eac2Response message) {
        Map<String, Object> fields = message.getResponseFields();
        StringBuilder data = new StringBuilder();
        element(data, "iso:EFCardSecurity", fields.get("efCardSecurity"));
        element(data, "iso:AuthenticationToken", fields.get("authenticationToken"));
        element(data, "iso:Nonce", fields.get("nonce"));
        element(data, "iso:Challenge", fields.get("challenge"));
        return didAuthenticateResponse(message, "EAC2OutputType", data);
    }

    /**
     * Passes no type, so the DIDAuthenticateResponse holds only the Result block.
     */
    public String serializeResult(ResultResponse message) {
        return didAuthenticateResponse(message, null, null);
    }

    /**
     * The Result comes first, then one OutputAPDU per collection entry in iteration order, each
     * written through String.valueOf; a missing or non-collection outputAPDUs gives a response
     * holding only the Result.
     */
    public String serializeTransmitResponse(TransmitResponse message) {
        StringBuilder body = new StringBuilder("<iso:TransmitResponse>");
        result(body, message.getResponseFields());
        Object apdus = message.getResponseFields().get("outputAPDUs");
        if (apdus instanceof Collection) {
            for (Object apdu : (Collection<?>) apdus) {
                element(body, "iso:OutputAPDU", apdu);
            }
        }
        body.append("</iso:TransmitResponse>");
        return envelope(message, body);
    }

    /**
     * The data is appended as it stands, since element has already escaped its values; it is read
     * only when type is set, which is why serializeResult can pass null for both.
     */
    private String didAuthenticateResponse(ResultResponse message, String type, StringBuilder data) {
        StringBuilder body = new StringBuilder("<iso:DIDAuthenticateResponse>");
        result(body, message.getResponseFields());
        if (type != null) {
            body.append("<iso:AuthenticationProtocolData Protocol=\"").append(EAC_PROTOCOL)
                .append("\" xsi:type=\"iso:").append(type).append("\">")
                .append(data)
                .append("</iso:AuthenticationProtocolData>");
        }
        body.append("</iso:DIDAuthenticateResponse>");
        return envelope(message, body);
    }

    /**
     * The Result element is always written, even when empty; the message needs the xml:lang
     * attribute, so it is the one value here written without element.
     */
    private static void result(StringBuilder body, Map<String, Object> fields) {
        body.append("<dss:Result>");
        element(body, "dss:ResultMajor", fields.get("resultMajor"));
        element(body, "dss:ResultMinor", fields.get("resultMinor"));
        Object message = fields.get("resultMessage");
        if (message != null) {
            body.append("<dss:ResultMessage xml:lang=\"en\">").append(escape(message)).append("</dss:ResultMessage>");
        }
        body.append("</dss:Result>");
    }

    /**
     * The header is fixed apart from RelatesTo and MessageID, which come from the message's own
     * fields and are left out when absent; the body follows the header exactly as built.
     */
    private static String envelope(AbstractResponse message, StringBuilder body) {
        Map<String, Object> fields = message.getResponseFields();
        StringBuilder xml = new StringBuilder(ENVELOPE_START).append("<soap:Header>")
            .append("<paos:PAOS soap:actor=\"http://schemas.xmlsoap.org/soap/actor/next\" soap:mustUnderstand=\"1\">")
            .append("<paos:Version>urn:liberty:paos:2006-08</paos:Version>")
            .append("<paos:EndpointReference><paos:Address>http://www.projectliberty.org/2006/01/role/paos</paos:Address>")
            .append("<paos:MetaData><paos:ServiceType>http://www.bsi.bund.de/ecard/api/1.1/PAOS/GetNextCommand</paos:ServiceType>")
            .append("</paos:MetaData></paos:EndpointReference></paos:PAOS>")
            .append("<wsa:ReplyTo><wsa:Address>http://www.projectliberty.org/2006/02/role/paos</wsa:Address></wsa:ReplyTo>");
        element(xml, "wsa:RelatesTo", fields.get("relatesTo"));
        element(xml, "wsa:MessageID", fields.get("messageId"));
        return xml.append("</soap:Header><soap:Body>").append(body).append("</soap:Body></soap:Envelope>").toString();
    }

    /** Appends the element with the value as its text; an absent value writes nothing. */
    private static void element(StringBuilder xml, String name, Object value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    /**
     * Replaces & first, because doing it later would turn the &lt; made for < into &amp;lt;. For
     * example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escape(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
