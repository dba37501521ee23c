package parsing;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML message into a DOM and hands it to a {@link NodeParser}. The DOM is built without
 * namespace awareness, so the prefix-free XPath expressions match prefixed elements such as
 * soap:Envelope by the part after the colon; DOCTYPEs are refused.
 */
public abstract class MessageParser {

    private final DocumentBuilder documentBuilder;

    protected MessageParser() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        this.documentBuilder = factory.newDocumentBuilder();
    }

    protected Object parseMessage(String xml, NodeParser parser, Object result) throws IOException {
        if (xml == null) {
            throw new IOException("No message");
        }
        try {
            Document document = documentBuilder.parse(new InputSource(new StringReader(xml)));
            parser.parse(document, result);
            return result;
        } catch (SAXException | XPathExpressionException | IllegalArgumentException | IllegalStateException e) {
            throw new IOException("Failed to parse message", e);
        }
    }

    /**
     * Reads the parsed message into the result object.
     */
    public interface NodeParser {
        void parse(Node node, Object result) throws IOException, XPathExpressionException;
    }
}
