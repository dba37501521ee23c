/*
 * Compiles once the XPath that selects the Signature text under DIDAuthenticate protocol data
 * whose type attribute reads EACAdditionalInputType after its first colon; a compile error
 * propagates to the caller.
 */
package eid.paos;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

final class AdditionalInputExpressions {
    private final XPathExpression signature;

    AdditionalInputExpressions(XPath xPath) throws XPathExpressionException {
        this.signature =
            xPath.compile(
                "/Envelope/Body/DIDAuthenticate/AuthenticationProtocolData[substring-after(@type,':')='EACAdditionalInputType']/Signature/text()");
    }

    XPathExpression getSignature() {
        return signature;
    }
}
