/*
 * Validates and stores the connection-handle part of a DIDAuthenticate message once HeaderParser
 * has checked the header. DIDName is required, SlotHandle must be non-empty, and ContextHandle is
 * optional. All three values are read and checked before any setter runs.
 */
package eid.paos;

import java.util.Optional;

import messages.ConnectionHandleMessage;
import messages.DidName;

import parsing.MessageParser;
import parsing.TextUtil;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

class ConnectionHandleParser implements MessageParser.NodeParser {
    private final PaosExpressions expressions;
    private final HeaderParser headerParser;

    ConnectionHandleParser(PaosExpressions expressions) {
        this.expressions = expressions;
        this.headerParser = new HeaderParser(expressions);
    }

    @Override
    public void parse(Node node, Object result) throws IOException, XPathExpressionException {
        ConnectionHandleMessage casted = (ConnectionHandleMessage) result;
        this.parseInto(node, casted);
    }

    public void parseInto(Node node, ConnectionHandleMessage result) throws IOException, XPathExpressionException {
        // The header checks run first, so an invalid Action fails before any body element is
        // examined.
        this.headerParser.parseInto(node, result);

        String didNameText =
            XPathHelper
                .evaluateOptionalText(expressions.getDidName(), node)
                .orElseThrow(() -> new IOException("Missing DIDName"));
        DidName didName = DidName.valueOf(didNameText);
        String slotHandle =
            XPathHelper
                .evaluateOptionalText(expressions.getSlotHandle(), node)
                .orElse(null);
        String tmpContextHandle =
            XPathHelper
                .evaluateOptionalText(expressions.getContextHandle(), node)
                .orElse(null);
        String contextHandle = TextUtil.normalize(tmpContextHandle);
        // A missing SlotHandle becomes null through orElse and is rejected here, so it is optional
        // only at lookup.
        if (TextUtil.isNullOrEmpty(slotHandle))
            throw new IOException("Invalid slotHandle");

        result.setDidName(didName);
        result.setSlotHandle(slotHandle);
        // A null normalized context handle is stored as Optional.empty rather than as null.
        result.setContextHandle(Optional.ofNullable(contextHandle));
    }
}
