/*
 * Public entry point that turns a PAOS XML string into a typed message object. Each parse method
 * creates an empty result and passes the XML, a node parser and that result to the inherited
 * parseMessage. It then casts the return value. All node parsers share one PaosExpressions, so the
 * compiled XPath expressions are built once in the constructor.
 */
package eid.paos;

import messages.DidAuthenticateMessage;
import messages.Eac1Input;
import messages.Eac2Input;
import messages.EacAdditionalInput;
import messages.StartPaosResponse;

import parsing.MessageParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Parser for the PAOS messages of the EAC.
 */
public final class PaosMessageParser extends MessageParser {
    private final PaosExpressions expressions;
    private final HeaderParser headerParser;

    private final ConnectionHandleParser connectionHandleParser;

    private final Eac1InputParser eac1Parser;
    private final Eac2InputParser eac2Parser;
    private final AdditionalInputParser additionalParser;
    private final DidAuthenticateParser didAuthenticateParser;

    /**
     * Fails with IOException when an XPath expression cannot be compiled.
     */
    public PaosMessageParser() throws IOException, ParserConfigurationException {
        this.expressions = new PaosExpressions();
        this.headerParser = new HeaderParser(expressions);
        this.connectionHandleParser = new ConnectionHandleParser(expressions);

        this.eac1Parser = new Eac1InputParser(expressions);
        this.eac2Parser = new Eac2InputParser(expressions);
        this.additionalParser = new AdditionalInputParser(expressions);
        this.didAuthenticateParser = new DidAuthenticateParser(expressions);
    }

    public Eac1Input parseEac1InputType(String xml) throws IOException {
        Eac1Input result = new Eac1Input();
        // The cast fails with ClassCastException if parseMessage returns any other type.
        result = (Eac1Input) parseMessage(xml, eac1Parser, result);
        return result;
    }

    /**
     * This follows the same pattern, but the EAC2 path does not enforce the two-certificate
     * minimum that EAC1 does.
     */
    public Eac2Input parseEac2InputType(String xml) throws IOException {
        Eac2Input result = new Eac2Input();
        result = (Eac2Input) parseMessage(xml, eac2Parser, result);
        return result;
    }

    public EacAdditionalInput parseEacAdditionalInput(String xml) throws IOException {
        EacAdditionalInput result = new EacAdditionalInput();
        result = (EacAdditionalInput) parseMessage(xml, additionalParser, result);
        return result;
    }

    public StartPaosResponse parseStartPaosResponse(String xml) throws IOException {
        StartPaosResponse result = new StartPaosResponse();
        // Unlike the others, this node parser is built anew on each call, yet it still reuses the
        // shared expressions.
        result = (StartPaosResponse) parseMessage(xml, new StartPaosResponseParser(expressions), result);
        return result;
    }

    public DidAuthenticateMessage parseDidAuthenticate(String xml) throws IOException {
        DidAuthenticateMessage result = new DidAuthenticateMessage();
        result = (DidAuthenticateMessage) parseMessage(xml, didAuthenticateParser, result);
        return result;
    }
}
