/*
 * Compiles, once per instance, the four XPath expressions that DidAuthenticateParser uses to read
 * a Transmit request. The slot-handle and info-list paths are absolute from the envelope root. The
 * APDU and status-code paths are relative and must be evaluated with one InputAPDUInfo node as the
 * context.
 */
package eid.paos;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Expressions of the server's Transmit request; the APDU ones are relative to one InputAPDUInfo.
 */
final class ResponseHelper {
    private final XPathExpression slotHandle;
    private final XPathExpression inputApduInfo;
    private final XPathExpression inputApdu;
    private final XPathExpression acceptableStatusCode;

    ResponseHelper() throws XPathExpressionException {
        XPath xPath = XPathFactory.newInstance().newXPath();

        // text() selects the text node itself, so a string evaluation yields the handle's text.
        this.slotHandle = xPath.compile("/Envelope/Body/Transmit/SlotHandle/text()");
        this.inputApduInfo = xPath.compile("/Envelope/Body/Transmit/InputAPDUInfo");
        this.inputApdu = xPath.compile("InputAPDU/text()");
        this.acceptableStatusCode = xPath.compile("AcceptableStatusCode/text()");
    }

    XPathExpression getSlotHandle() {
        return slotHandle;
    }

    XPathExpression getInputApduInfo() {
        return inputApduInfo;
    }

    XPathExpression getInputApdu() {
        return inputApdu;
    }

    XPathExpression getAcceptableStatusCode() {
        return acceptableStatusCode;
    }
}
