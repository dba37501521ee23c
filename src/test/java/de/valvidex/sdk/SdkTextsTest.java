/*
 * Checks how texts are looked up. Server texts in SdkConfig.extraParams win over the bundled ones,
 * an empty server text falls back to the default, and an unknown key with no default gives an
 * empty string. HTTP status codes map to messages, a 412 body is searched for its error entries,
 * and step indexes map to titles and descriptions. extraParams is cleared after each test.
 */
package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import de.valvidex.sdk.util.Localization;
import de.valvidex.sdk.util.SdkStrings;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkTextsTest {

    /**
     * The Robolectric application context, which resolves the bundled string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearServerTexts() {
        SdkConfig.extraParams = null;
    }

    @Test
    public void serverTextWinsOverTheBundledOne() {
        // Before any server texts are set, the bundled default is returned.
        assertEquals("An error occurred. Please try again.",
                Localization.getMessageOrDefault(context, "js.mobile.ident.dialog.error", Localization.resIdUpperZ));
        Map<String, String> texts = new HashMap<>();
        texts.put("js.mobile.ident.dialog.error", "Fehler");
        // An empty value on purpose, checked at the OK lookup below.
        texts.put("js.mobile.common.ok", "");
        SdkConfig.extraParams = texts;
        assertEquals("Fehler", Localization.getMessageOrDefault(context, "js.mobile.ident.dialog.error", Localization.resIdUpperZ));
        // An empty server text counts as missing.
        assertEquals("OK", SdkStrings.getStringWithDefault(context, "js.mobile.common.ok", SdkStrings.commonOk));
        // With no server text and a null default, the result is an empty string rather than null.
        assertEquals("", Localization.getMessageOrDefault(context, "js.unknown", null));
    }

    @Test
    public void httpErrorTextsFollowTheStatusAndA412Body() {
        // 401 and 412 have their own texts with the status number in them; 502 falls back to the
        // general error text.
        assertEquals("Your identification code is not valid (401).", Localization.getHttpErrorMessage(context, 401));
        assertEquals("An error occurred. Please try again.", Localization.getHttpErrorMessage(context, 502));
        assertEquals("The identification cannot be continued (412).", Localization.getHttpErrorMessage(context, 412));

        Map<String, String> texts = new HashMap<>();
        texts.put("js.custom.not.downloaded", "Das Dokument fehlt.");
        SdkConfig.extraParams = texts;
        String body = "{\"errors\":[{\"errorType\":\"document_not_downloaded\",\"translationKey\":\"js.custom.not.downloaded\"}]}";
        // The translationKey of the first error is found in the server texts, so its value is
        // returned.
        assertEquals("Das Dokument fehlt.", Localization.getHttpErrorMessageWithBody(context, 412, "/x", body));
        String other = "{\"errors\":[{\"errorType\":\"DOCUMENT_NOT_DOWNLOADED\",\"translationKey\":\"js.other\"}]}";
        // Here the key js.other has no server text, and the error type is in upper case; the
        // expected message is the bundled text for a document that was not downloaded.
        assertEquals("The document could not be downloaded.", Localization.getHttpErrorMessageWithBody(context, 412, "/x", other));
        // An unparsable body falls through to the 500 text.
        assertEquals("A server error occurred (500). Please try again later.",
                Localization.getHttpErrorMessageWithBody(context, 412, "/x", "not json"));
    }

    @Test
    public void stepTextsComeFromTheirMaps() {
        // Index 6 maps to the back-side title and index 3 to the tilt hint; index 100 is in
        // neither map and gives an empty string.
        assertEquals("Back of the document", SdkStrings.getStepTitle(context, 6));
        assertEquals("Please tilt your document slowly.", SdkStrings.getStepDescription(context, 3));
        assertEquals("", SdkStrings.getStepTitle(context, 100));
    }
}
