/*
 * Builds an Eac2Input from a PAOS DOM node. ConnectionHandleParser validates the header and
 * connection handle first. Then the EAC2 certificates, an optional signature and a required
 * ephemeral public key are read. All three are parsed before any setter runs, so a missing key
 * leaves the EAC2 fields of result unset.
 */
package eid.paos;

import card.apdu.DataField;

import java.util.Optional;

import messages.Eac2Input;

import parsing.MessageParser;

import passport.security.EncodedPublicKey;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.util.List;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

class Eac2InputParser implements MessageParser.NodeParser {
    private final PaosExpressions expressions;
    private final ConnectionHandleParser connectionHandleParser;

    Eac2InputParser(PaosExpressions expressions) {
        this.expressions = expressions;
        this.connectionHandleParser = new ConnectionHandleParser(expressions);
    }

    /**
     * A missing or blank EphemeralPublicKey throws IOException; otherwise the hex bytes are
     * wrapped in a DataField and then in an EncodedPublicKey.
     */
    private EncodedPublicKey parseEphemeralPublicKey(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        String value =
            XPathHelper
                .evaluateOptionalText(xpath, node)
                .orElseThrow(() -> new IOException("EphemeralPublicKey is invalid"));
        byte[] intermediate = Hex.decode(value);
        DataField container = DataField.of(intermediate);
        return new EncodedPublicKey(container);
    }

    /**
     * There is no count check here, so zero Certificate nodes give an empty list.
     */
    private List parseCertificateList(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        return XPathHelper.evaluateAsn1List(xpath, node);
    }

    /**
     * Signature text, when present, becomes a DataField of its hex-decoded bytes, and its absence
     * gives Optional.empty.
     */
    private Optional parseOptionalSignature(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        return XPathHelper
            .evaluateOptionalText(xpath, node)
            .map(v -> {
                byte[] intermediate = Hex.decode(v);
                return DataField.of(intermediate);
            });
    }

    @Override
    public void parse(Node node, Object result) throws IOException, XPathExpressionException {
        // Any other result type fails with ClassCastException.
        Eac2Input casted = (Eac2Input) result;
        this.parseInto(node, casted);
    }

    public void parseInto(Node node, Eac2Input result) throws IOException, XPathExpressionException {
        this.connectionHandleParser.parseInto(node, result);

        Eac2InputExpressions eac2 = this.expressions.getEac2Expressions();

        List certList = parseCertificateList(eac2.getCertificate(), node);
        Optional optionalSignature = parseOptionalSignature(eac2.getSignature(), node);
        // The key is parsed last, so certificate or signature errors are reported before a missing
        // key.
        EncodedPublicKey ephemeralPublicKey = parseEphemeralPublicKey(eac2.getEphemeralPublicKey(), node);

        result.setCertificates(certList);
        result.setEphemeralPublicKey(ephemeralPublicKey);
        result.setSignature(optionalSignature);
    }
}
