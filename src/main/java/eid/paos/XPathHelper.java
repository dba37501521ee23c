/*
 * Static XPath evaluation helpers for the PAOS parsers. One returns at most one trimmed text
 * value. The other hex-decodes every matched text node and parses it into a CvcRequest.
 */
package eid.paos;

import app.auth.cvc.CvcRequest;

import java.util.Optional;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract class XPathHelper {

    static List evaluateAsn1List(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        List list = new ArrayList();

        // Zero matches give an empty list, and any malformed entry aborts the whole call with an
        // exception.
        NodeList nl = (NodeList) xpath.evaluate(node, XPathConstants.NODESET);
        for (int i = 0; i < nl.getLength(); ++i) {
            String hex = nl.item(i).getNodeValue();
            byte[] raw = Hex.decode(hex);
            ASN1Primitive certificateStruct = ASN1Primitive.fromByteArray(raw);
            CvcRequest cvc = CvcRequest.parse(certificateStruct);
            list.add(cvc);
        }

        return list;
    }

    static Optional<String> evaluateOptionalText(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        NodeList nl = (NodeList) xpath.evaluate(node, XPathConstants.NODESET);
        // Two or more matches throw IOException, for example a duplicated SlotHandle element.
        if (nl.getLength() > 1) {
            throw new IOException("Only one element of this type allowed");
        }

        if (nl.getLength() == 1) {
            Node n = nl.item(0);
            // Whitespace-only text trims to empty and is reported as absent, the same as no match.
            String content = n.getNodeValue().trim();
            if (!content.isEmpty()) {
                return Optional.of(content);
            }
        }

        return Optional.empty();
    }
}
