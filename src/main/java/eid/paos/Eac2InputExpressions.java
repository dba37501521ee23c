/*
 * Compiles once the XPath expressions for the child texts of DIDAuthenticate protocol data typed
 * EAC2InputType, matched on the type attribute's text after its first colon. Eac2InputParser reads
 * them through the getters.
 */
package eid.paos;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

final class Eac2InputExpressions {
    private final XPathExpression certificate;
    private final XPathExpression signature;
    private final XPathExpression ephemeralPublicKey;

    Eac2InputExpressions(XPath xPath) throws XPathExpressionException {
        // Certificate can select several text nodes, and the parser collects all of them into a
        // list.
        this.certificate =
            xPath.compile(
                "/Envelope/Body/DIDAuthenticate/AuthenticationProtocolData[substring-after(@type,':')='EAC2InputType']/Certificate/text()");
        this.signature =
            xPath.compile(
                "/Envelope/Body/DIDAuthenticate/AuthenticationProtocolData[substring-after(@type,':')='EAC2InputType']/Signature/text()");
        this.ephemeralPublicKey =
            xPath.compile(
                "/Envelope/Body/DIDAuthenticate/AuthenticationProtocolData[substring-after(@type,':')='EAC2InputType']/EphemeralPublicKey/text()");
    }

    XPathExpression getCertificate() {
        return certificate;
    }

    XPathExpression getEphemeralPublicKey() {
        return ephemeralPublicKey;
    }

    XPathExpression getSignature() {
        return signature;
    }
}
