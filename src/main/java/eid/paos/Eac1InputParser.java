/*
 * Builds an Eac1Input from a PAOS DOM node. After ConnectionHandleParser validates the header and
 * connection handle, parseInto reads the EAC1 elements. These are a required certificate
 * description, at least two card-verifiable certificates, two optional CHATs decoded as
 * CertificateRoleInfo, optional raw transaction text and optional auxiliary data. Every element is
 * parsed before any setter runs, so an IOException from a later element leaves the EAC1 fields of
 * result unset.
 */
package eid.paos;

import auth.age.DateOfBirthExtension;

import card.apdu.DataField;

import description.DocumentInfo;

import app.auth.cvc.CertificateRoleInfo;

import java.util.Optional;

import messages.Eac1Input;

import parsing.MessageParser;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.util.List;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

class Eac1InputParser implements MessageParser.NodeParser {
    private final PaosExpressions expressions;
    private final ConnectionHandleParser connectionHandleParser;

    Eac1InputParser(PaosExpressions expressions) {
        this.expressions = expressions;
        this.connectionHandleParser = new ConnectionHandleParser(expressions);
    }

    /**
     * The hex text is decoded, wrapped in a DataField and passed to DateOfBirthExtension; a
     * missing node or blank text gives Optional.empty.
     */
    private Optional parseOptionalCertificate(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        Optional<String> optional =
            XPathHelper
                .evaluateOptionalText(xpath, node);
        if (!optional.isPresent()) {
            return Optional.empty();
        }

        byte[] intermediate = Hex.decode(optional.get());
        DataField container = DataField.of(intermediate);
        DateOfBirthExtension extension = new DateOfBirthExtension(container);
        return Optional.of(extension);
    }

    /**
     * The description is required: a missing or blank node throws IOException, and the decoded
     * bytes go to DocumentInfo.fromBytes.
     */
    private DocumentInfo parseCertificateDescription(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        String value =
            XPathHelper
                .evaluateOptionalText(xpath, node)
                .orElseThrow(() -> new IOException("CertificateDescription is invalid"));
        byte[] intermediate = Hex.decode(value);
        return DocumentInfo.fromBytes(intermediate);
    }

    private List parseCertificateList(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        List certificateList = XPathHelper.evaluateAsn1List(xpath, node);
        // For example, a message with exactly one Certificate element yields a list of size 1 and
        // is rejected, while two or more pass.
        if (certificateList.size() < 2) {
            throw new IOException("EAC1InputType must contain at least 2 CV Certificates");
        }
        return certificateList;
    }

    private Optional parseOptionalAsn1(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        Optional<String> optional =
            XPathHelper
                .evaluateOptionalText(xpath, node);

        if (!optional.isPresent()) {
            return Optional.empty();
        }

        String hex = optional.get();
        CertificateRoleInfo asn1 = parseAsn1(hex);
        return Optional.of(asn1);
    }

    /**
     * The hex is decoded, parsed as one ASN.1 primitive and then converted; a malformed encoding
     * surfaces as IOException from fromByteArray.
     */
    private CertificateRoleInfo parseAsn1(String hex) throws IOException {
        byte[] raw = Hex.decode(hex);
        ASN1Primitive parsed = ASN1Primitive.fromByteArray(raw);
        return CertificateRoleInfo.parse(parsed);
    }

    /**
     * Returns the trimmed text, or empty when the node is absent or blank; the content is not
     * decoded.
     */
    private Optional getOptionalText(XPathExpression xpath, Node node) throws IOException, XPathExpressionException {
        return XPathHelper
            .evaluateOptionalText(xpath, node);
    }

    @Override
    public void parse(Node node, Object result) throws IOException, XPathExpressionException {
        // Passing anything but an Eac1Input fails with ClassCastException.
        Eac1Input casted = (Eac1Input) result;
        this.parseInto(node, casted);
    }

    public void parseInto(Node node, Eac1Input result) throws IOException, XPathExpressionException {
        this.connectionHandleParser.parseInto(node, result);

        Eac1InputExpressions eac1 = this.expressions.getEac1Expressions();

        // The description is parsed first, so its absence is reported before any certificate
        // problem.
        DocumentInfo certificateDescription = parseCertificateDescription(eac1.getCertificateDescription(), node);
        List cerList = parseCertificateList(eac1.getCertificate(), node);
        // The required and optional CHATs share the same decoding, and either may be absent.
        Optional optionalExtension0 = parseOptionalAsn1(eac1.getRequiredChat(), node);
        Optional optionalExtension1 = parseOptionalAsn1(eac1.getOptionalChat(), node);
        Optional optionalTransactionInfo =
            getOptionalText(eac1.getTransactionInfo(), node);
        Optional optionalExtension2 =
            parseOptionalCertificate(eac1.getAuthenticatedAuxiliaryData(), node);

        result.setCertificates(cerList);
        result.setRequiredChat(optionalExtension0);
        result.setOptionalChat(optionalExtension1);
        result.setAuthenticatedAuxiliaryData(optionalExtension2);
        result.setCertificateDescription(certificateDescription);
        result.setTransactionInfo(optionalTransactionInfo);
    }
}
