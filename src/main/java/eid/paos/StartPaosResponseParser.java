/*
 * Parses a StartPAOSResponse. HeaderParser first validates Action and MessageID. Then exactly one
 * Result element must exist. Its ResultMajor, ResultMinor and ResultMessage texts are read
 * relative to that element into a Result stored on the response.
 */
package eid.paos;

import java.util.Optional;

import messages.StartPaosResponse;

import parsing.MessageParser;

import result.Result;

import java.io.IOException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class StartPaosResponseParser implements MessageParser.NodeParser {
    private final PaosExpressions expressions;
    private final HeaderParser headerParser;

    StartPaosResponseParser(PaosExpressions expressions) {
        this.expressions = expressions;
        this.headerParser = new HeaderParser(expressions);
    }

    /**
     * ResultMajor is required, and absent or blank text throws IOException.
     */
    private String evaluateResultMajor(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        return XPathHelper
            .evaluateOptionalText(xpath, node)
            .orElseThrow(() -> new IOException("Missing ResultMajor"));
    }

    private Optional<String> evaluateResultMessage(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        return XPathHelper
            .evaluateOptionalText(xpath, node);
    }

    private Optional<String> evaluateResultMinor(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        return XPathHelper
            .evaluateOptionalText(xpath, node);
    }

    /**
     * Uses the StartPAOSResponse expression set passed in, which shadows the field of the same
     * name.
     */
    private Result parseResult(StartPaosResponseExpressions expressions, Node node) throws IOException, XPathExpressionException {
        NodeList nl = (NodeList) expressions.getResult().evaluate(node, XPathConstants.NODESET);
        // Zero Result elements and several Result elements both throw, so the item(0) reads below
        // always get a node.
        if (nl.getLength() != 1)
            throw new IOException("StartPAOSResponse must contain exactly 1 Result");

        String major = evaluateResultMajor(expressions.getResultMajor(), nl.item(0));
        // Missing or blank minor and message texts become empty strings in the Result, not null.
        Optional<String> minor = evaluateResultMinor(expressions.getResultMinor(), nl.item(0));
        Optional<String> message = evaluateResultMessage(expressions.getResultMessage(), nl.item(0));

        return new Result(
            major,
            minor.orElse(""),
            message.orElse(""));
    }

    @Override
    public void parse(Node node, Object result) throws IOException, XPathExpressionException {
        // Other result types fail with ClassCastException.
        StartPaosResponse casted = (StartPaosResponse) result;
        this.parseInto(node, casted);
    }

    public void parseInto(Node node, StartPaosResponse result) throws IOException, XPathExpressionException {
        // Header validation runs first, so the message ID is already stored when a Result error is
        // thrown.
        this.headerParser.parseInto(node, result);

        Result r = parseResult(expressions.getStartPaosResponseExpressions(), node);
        result.setResult(r);
    }
}
