/*
 * Fills a DidAuthenticateMessage from a PAOS envelope node: first the header via HeaderParser,
 * then the Transmit part through the XPath expressions of ResponseHelper. Each InputAPDUInfo
 * becomes an InputApdu built from its hex-decoded APDU and its list of acceptable status codes. A
 * missing slot handle, no InputAPDUInfo, or an entry without InputAPDU throws IOException. The
 * slot handle and the APDU list are set on the result only after every entry has parsed, so a
 * failure leaves those two unset even though the header may already be filled.
 */
package eid.paos;

import card.apdu.DataField;

import messages.DidAuthenticateMessage;
import messages.InputApdu;

import parsing.MessageParser;
import parsing.TextUtil;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the server's Transmit request: a non-blank SlotHandle and at least one InputAPDUInfo,
 * each with one InputAPDU and any number of AcceptableStatusCodes.
 */
class DidAuthenticateParser implements MessageParser.NodeParser {
    /**
     * The only fields are these final references, so no per-message state is kept between calls to
     * parse.
     */
    private final PaosExpressions expressions;
    private final HeaderParser headerParser;

    DidAuthenticateParser(PaosExpressions expressions) {
        this.expressions = expressions;
        this.headerParser = new HeaderParser(expressions);
    }

    @Override
    public void parse(Node node, Object result) throws IOException, XPathExpressionException {
        // Entry point used by MessageParser; result must be a DidAuthenticateMessage, or the cast
        // throws ClassCastException.
        DidAuthenticateMessage casted = (DidAuthenticateMessage) result;
        this.parseInto(node, casted);
    }

    public void parseInto(Node node, DidAuthenticateMessage result) throws IOException, XPathExpressionException {
        this.headerParser.parseInto(node, result);

        ResponseHelper transmit = this.expressions.getResponseHelper();
        // An absent SlotHandle text becomes null here and goes through the same check as an empty
        // one.
        String slotHandle = XPathHelper.evaluateOptionalText(transmit.getSlotHandle(), node).orElse(null);
        if (TextUtil.isNullOrEmpty(slotHandle)) {
            throw new IOException("Invalid slotHandle");
        }

        // The path is absolute, so it is resolved from the document root of node, whichever node
        // inside that document is passed.
        NodeList infos = (NodeList) transmit.getInputApduInfo().evaluate(node, XPathConstants.NODESET);
        if (infos.getLength() == 0) {
            throw new IOException("Transmit must contain at least 1 InputAPDUInfo");
        }
        List<InputApdu> apdus = new ArrayList<>();
        for (int i = 0; i < infos.getLength(); i++) {
            Node info = infos.item(i);
            // The relative expressions are evaluated with this InputAPDUInfo as context, so each
            // entry's APDU and codes come only from that entry; a single entry without InputAPDU
            // aborts the whole parse.
            String apdu = XPathHelper.evaluateOptionalText(transmit.getInputApdu(), info)
                .orElseThrow(() -> new IOException("Missing InputAPDU"));
            NodeList codes = (NodeList) transmit.getAcceptableStatusCode().evaluate(info, XPathConstants.NODESET);
            List<String> acceptable = new ArrayList<>();
            for (int j = 0; j < codes.getLength(); j++) {
                // Each code is its text node trimmed of surrounding whitespace; an entry without
                // codes gets an empty list.
                acceptable.add(codes.item(j).getNodeValue().trim());
            }
            apdus.add(new InputApdu(DataField.of(Hex.decode(apdu)), acceptable));
        }

        // Reached only after every entry has been parsed.
        result.setSlotHandle(slotHandle);
        result.setApdus(apdus);
    }
}
