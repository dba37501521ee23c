/*
 * Fills an EacAdditionalInput from a PAOS DOM node. It first delegates to ConnectionHandleParser,
 * which in turn runs HeaderParser. It then reads the single required signature and stores it as a
 * DataField of the hex-decoded bytes.
 */
package eid.paos;

import card.apdu.DataField;

import messages.EacAdditionalInput;

import parsing.MessageParser;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

class AdditionalInputParser implements MessageParser.NodeParser {
    private final PaosExpressions expressions;
    private final ConnectionHandleParser connectionHandleParser;

    AdditionalInputParser(PaosExpressions expressions) {
        this.expressions = expressions;
        this.connectionHandleParser = new ConnectionHandleParser(expressions);
    }

    @Override
    public void parse(Node node, Object result) throws IOException, XPathExpressionException  {
        // The Object result must be an EacAdditionalInput; anything else fails with
        // ClassCastException.
        EacAdditionalInput casted = (EacAdditionalInput) result;
        this.parseInto(node, casted);
    }

    public void parseInto(Node node, EacAdditionalInput result) throws IOException, XPathExpressionException  {
        this.connectionHandleParser.parseInto(node, result);

        // An absent, empty or whitespace-only signature throws IOException, and two Signature
        // nodes also throw inside evaluateOptionalText.
        String value =
            XPathHelper
                .evaluateOptionalText(expressions.getAdditionalExpressions().getSignature(), node)
                .orElseThrow(() -> new IOException("Missing signature"));
        byte[] intermediate = Hex.decode(value);
        DataField container = DataField.of(intermediate);
        result.setSignature(container);
    }
}
