/*
 * Compiles, with its own XPath object, one absolute path to the StartPAOSResponse Result element
 * and three paths relative to it. The parser evaluates the relative paths against the Result node
 * it found first.
 */
package eid.paos;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

final class StartPaosResponseExpressions {
    private final XPathExpression result;
    private final XPathExpression resultMajor;
    private final XPathExpression resultMinor;
    private final XPathExpression resultMessage;

    StartPaosResponseExpressions() throws XPathExpressionException {
        XPath xPath = XPathFactory.newInstance().newXPath();

        this.result = xPath.compile("/Envelope/Body/StartPAOSResponse/Result");
        // This path is relative, so evaluated against the document node instead of a Result node
        // it would match only a root element named ResultMajor.
        this.resultMajor = xPath.compile("ResultMajor/text()");
        this.resultMinor = xPath.compile("ResultMinor/text()");
        this.resultMessage = xPath.compile("ResultMessage/text()");
    }

    XPathExpression getResult() {
        return result;
    }

    XPathExpression getResultMajor() {
        return resultMajor;
    }

    XPathExpression getResultMessage() {
        return resultMessage;
    }

    XPathExpression getResultMinor() {
        return resultMinor;
    }
}
