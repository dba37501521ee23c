/*
 * Checks the PAOS SOAP header before any body parsing. Action must name the GetNextCommand URI,
 * compared case-insensitively. A non-blank MessageID is then stored on the result.
 */
package eid.paos;

import java.util.Optional;

import messages.PaosResponse;

import parsing.MessageParser;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

class HeaderParser implements MessageParser.NodeParser {
    private final PaosExpressions expressions;

    HeaderParser(PaosExpressions expressions) {
        this.expressions = expressions;
    }

    @Override
    public void parse(Node node, Object result) throws IOException, XPathExpressionException {
        PaosResponse casted = (PaosResponse) result;
        this.parseInto(node, casted);
    }

    public void parseInto(Node node, PaosResponse result) throws IOException, XPathExpressionException {
        Optional<String> action = XPathHelper.evaluateOptionalText(expressions.getAction(), node);
        // Absent, blank or any other action text throws IOException; an Action that differs only
        // in letter case is accepted.
        if (!action.isPresent() ||
            !"http://www.bsi.bund.de/ecard/api/1.0/PAOS/GetNextCommand".equalsIgnoreCase(action.get().trim())) {
            throw new IOException("Envelope.Header.Action is invalid");
        }

        Optional<String> messageId = XPathHelper.evaluateOptionalText(expressions.getMessageId(), node);
        // Nothing is written to result unless both header checks pass.
        if (!messageId.isPresent()) {
            throw new IOException("Envelope.Header.MessageID is invalid");
        }

        result.setMessageId(messageId.get());
    }
}
