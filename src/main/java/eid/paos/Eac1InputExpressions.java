/*
 * Compiles once the absolute XPath expressions that pick out child text of the DIDAuthenticate
 * protocol data whose type is EAC1InputType. The getters hand these expressions to
 * Eac1InputParser, and a compile failure propagates as XPathExpressionException to
 * PaosExpressions.
 */
package eid.paos;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

final class Eac1InputExpressions {
    private final XPathExpression certificate;
    private final XPathExpression requiredChat;
    private final XPathExpression transactionInfo;
    private final XPathExpression optionalChat;
    private final XPathExpression authenticatedAuxiliaryData;
    private final XPathExpression certificateDescription;

    Eac1InputExpressions(XPath xPath) throws XPathExpressionException {
        // The predicate compares what follows the first colon of the type attribute:
        // iso:EAC1InputType matches, a type with no colon gives an empty string and never matches,
        // and a:b:EAC1InputType yields b:EAC1InputType and does not match. Certificate may select
        // several text nodes, which the list evaluation relies on.
        this.certificate =
            xPath.compile(
                "/Envelope/Body/DIDAuthenticate/AuthenticationProtocolData[substring-after(@type,':')='EAC1InputType']/Certificate/text()");
        // Each path ends in text(), so the matches are text nodes whose values the helpers read
        // directly.
        this.requiredChat =
            xPath.compile(
                "/Envelope/Body/DIDAuthenticate/AuthenticationProtocolData[substring-after(@type,':')='EAC1InputType']/RequiredCHAT/text()");
        this.transactionInfo =
            xPath.compile(
                "/Envelope/Body/DIDAuthenticate/AuthenticationProtocolData[substring-after(@type,':')='EAC1InputType']/TransactionInfo/text()");
        this.optionalChat =
            xPath.compile(
                "/Envelope/Body/DIDAuthenticate/AuthenticationProtocolData[substring-after(@type,':')='EAC1InputType']/OptionalCHAT/text()");
        this.authenticatedAuxiliaryData =
            xPath.compile(
                "/Envelope/Body/DIDAuthenticate/AuthenticationProtocolData[substring-after(@type,':')='EAC1InputType']/AuthenticatedAuxiliaryData/text()");
        this.certificateDescription =
            xPath.compile(
                "/Envelope/Body/DIDAuthenticate/AuthenticationProtocolData[substring-after(@type,':')='EAC1InputType']/CertificateDescription/text()");
    }

    XPathExpression getAuthenticatedAuxiliaryData() {
        return authenticatedAuxiliaryData;
    }

    XPathExpression getCertificateDescription() {
        return certificateDescription;
    }

    XPathExpression getCertificate() {
        return certificate;
    }

    XPathExpression getOptionalChat() {
        return optionalChat;
    }

    XPathExpression getRequiredChat() {
        return requiredChat;
    }

    XPathExpression getTransactionInfo() {
        return transactionInfo;
    }
}
