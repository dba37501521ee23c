/*
 * Compiles the XPath expressions used by the PAOS parsers, together with the grouped EAC1, EAC2
 * and additional-input sets, from one XPath object, and exposes them through package-private
 * getters. The StartPAOSResponse set builds its own XPath object. One instance is shared by all
 * parsers that PaosMessageParser creates, so each expression is compiled once per
 * PaosMessageParser.
 */
package eid.paos;

import java.io.IOException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Container class for all needed XPathExpressions
 */
final class PaosExpressions {
    private final XPathExpression messageId;
    private final XPathExpression action;
    private final XPathExpression didName;
    private final XPathExpression slotHandle;
    private final XPathExpression contextHandle;

    private final Eac1InputExpressions eac1Expressions;
    private final Eac2InputExpressions eac2Expressions;
    private final AdditionalInputExpressions additionalExpressions;
    private final ResponseHelper responseHelper;
    private final StartPaosResponseExpressions startPaosResponseExpressions;

    /**
     * Any XPathExpressionException thrown during compiling, including from the nested expression
     * classes, is rethrown as IOException with the cause attached.
     */
    PaosExpressions() throws IOException {
        try {
            final XPath xPath = XPathFactory.newInstance().newXPath();

            // The header paths are absolute from the root Envelope, so evaluating them against any
            // node of the same document gives the same result.
            this.messageId = xPath.compile("/Envelope/Header/MessageID/text()");
            this.action = xPath.compile("/Envelope/Header/Action/text()");

            // All three body paths require the DIDAuthenticate element, and SlotHandle and
            // ContextHandle sit under ConnectionHandle.
            this.didName = xPath.compile("/Envelope/Body/DIDAuthenticate/DIDName/text()");
            this.slotHandle = xPath.compile("/Envelope/Body/DIDAuthenticate/ConnectionHandle/SlotHandle/text()");
            this.contextHandle = xPath.compile("/Envelope/Body/DIDAuthenticate/ConnectionHandle/ContextHandle/text()");

            this.eac1Expressions = new Eac1InputExpressions(xPath);
            this.eac2Expressions = new Eac2InputExpressions(xPath);
            this.additionalExpressions = new AdditionalInputExpressions(xPath);
            this.responseHelper = new ResponseHelper();
            // This set compiles with its own XPath instance, not the one above.
            this.startPaosResponseExpressions = new StartPaosResponseExpressions();

        } catch (XPathExpressionException e) {
            throw new IOException("Could not initialize expressions for paos", e);
        }
    }

    XPathExpression getContextHandle() {
        return contextHandle;
    }

    XPathExpression getDidName() {
        return didName;
    }

    Eac1InputExpressions getEac1Expressions() {
        return eac1Expressions;
    }

    Eac2InputExpressions getEac2Expressions() {
        return eac2Expressions;
    }

    AdditionalInputExpressions getAdditionalExpressions() {
        return additionalExpressions;
    }

    XPathExpression getAction() {
        return action;
    }

    XPathExpression getMessageId() {
        return messageId;
    }

    XPathExpression getSlotHandle() {
        return slotHandle;
    }

    StartPaosResponseExpressions getStartPaosResponseExpressions() {
        return this.startPaosResponseExpressions;
    }

    ResponseHelper getResponseHelper() {
        return responseHelper;
    }
}
