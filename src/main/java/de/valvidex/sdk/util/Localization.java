/*
 * Resolves user-facing texts for the SDK in a fixed order: an override in SdkConfig.extraParams
 * under a message key, then an Android string resource, then an empty string. getMessageOrDefault
 * carries that rule, and the other lookups feed it. getMessageFromSdkContext supplies the SDK's
 * application context. getHttpErrorMessageWithBody turns an HTTP status code, and for 412 the JSON
 * error body, into a key and a fallback resource. getDialogMessage and getDialogTitle turn an
 * integer step into a key and a fallback through two SparseArray tables, which the static
 * initializer at the end builds once at class load, after every constant above it has been
 * assigned.
 */
package de.valvidex.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import de.valvidex.R;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.ResourceIdsPrimary;
import de.valvidex.sdk.SdkConfig;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Localization {

    /**
     * Each constant copies the same-named id from ResourceIdsPrimary, so callers can reach the
     * fallback resources through this class. A few of them are the fallbacks passed to
     * getMessageOrDefault by the error mapping and the step tables below, so renaming or removing
     * one means updating those uses as well.
     */
    public static final int resIdUpperX3 = ResourceIdsPrimary.resIdUpperX3;
    public static final int resIdUpperG4 = ResourceIdsPrimary.resIdUpperG4;
    public static final int resIdUpperF4 = ResourceIdsPrimary.resIdUpperF4;
    public static final int resIdUpperC0 = ResourceIdsPrimary.resIdUpperC0;
    public static final int resIdUpperB0 = ResourceIdsPrimary.resIdUpperB0;
    public static final int resIdUpperZ1 = ResourceIdsPrimary.resIdUpperZ1;
    public static final int resIdUpperY1 = ResourceIdsPrimary.resIdUpperY1;
    public static final int resIdUpperX1 = ResourceIdsPrimary.resIdUpperX1;
    /**
     * Package-private, unlike most constants here, so only code in de.valvidex.sdk.util can read
     * it through this class.
     */
    static final int resIdUpperF1 = ResourceIdsPrimary.resIdUpperF1;
    public static final int resIdUpperK0 = ResourceIdsPrimary.resIdUpperK0;
    /**
     * Reads the constant declared just above through the class name. Static fields are initialized
     * in textual order, so if this line moved above its source and that value were not a
     * compile-time constant, the alias would read 0. The same holds for the other Alias fields
     * further down.
     */
    public static final int resIdUpperK0Alias = Localization.resIdUpperK0;
    public static final int resIdLowerY0 = ResourceIdsPrimary.resIdLowerY0;
    /**
     * Fallback text for the 412 response whose errorType is DOCUSIGN_TOKEN_EXPIRING_SOON.
     */
    public static final int resIdLowerS0 = ResourceIdsPrimary.resIdLowerS0;
    /**
     * Fallback for the 412 response whose errorType is DOCUMENT_NOT_DOWNLOADED. The key for that
     * case comes from the response body, so this resource is shown whenever the body's
     * translationKey has no override.
     */
    static final int resIdUpperL0 = ResourceIdsPrimary.resIdUpperL0;
    public static final int resIdLowerU3 = ResourceIdsPrimary.resIdLowerU3;
    public static final int resIdLowerT3 = ResourceIdsPrimary.resIdLowerT3;
    public static final int resIdLowerY3 = ResourceIdsPrimary.resIdLowerY3;
    public static final int resIdLowerX3 = ResourceIdsPrimary.resIdLowerX3;
    public static final int resIdLowerE3 = ResourceIdsPrimary.resIdLowerE3;
    public static final int resIdLowerK2 = ResourceIdsPrimary.resIdLowerK2;
    public static final int resIdLowerL2 = ResourceIdsPrimary.resIdLowerL2;
    public static final int resIdUpperK3 = ResourceIdsPrimary.resIdUpperK3;
    public static final int resIdLowerA = ResourceIdsPrimary.resIdLowerA;
    /**
     * These package-private ids are used by the step tables: E3 is the message for step 5, G3 for
     * step 2 and H3 for step 4, L3 is the title for steps 5 and 6, and M3 is the title for steps 2
     * to 4.
     */
    static final int resIdUpperE3 = ResourceIdsPrimary.resIdUpperE3;
    static final int resIdUpperG3 = ResourceIdsPrimary.resIdUpperG3;
    static final int resIdUpperH3 = ResourceIdsPrimary.resIdUpperH3;
    static final int resIdUpperL3 = ResourceIdsPrimary.resIdUpperL3;
    static final int resIdUpperM3 = ResourceIdsPrimary.resIdUpperM3;
    static final int resIdLowerR = ResourceIdsPrimary.resIdLowerR;
    static final int resIdLowerS = ResourceIdsPrimary.resIdLowerS;
    public static final int resIdUpperF = ResourceIdsPrimary.resIdUpperF;
    public static final int resIdUpperE5 = ResourceIdsPrimary.resIdUpperE5;
    public static final int resIdUpperD5 = ResourceIdsPrimary.resIdUpperD5;
    public static final int resIdLowerT0 = ResourceIdsPrimary.resIdLowerT0;
    public static final int resIdLowerQ = ResourceIdsPrimary.resIdLowerQ;
    public static final int resIdUpperO1 = ResourceIdsPrimary.resIdUpperO1;
    public static final int resIdUpperP1 = ResourceIdsPrimary.resIdUpperP1;
    public static final int resIdLowerY = ResourceIdsPrimary.resIdLowerY;
    public static final int resIdUpperK5 = ResourceIdsPrimary.resIdUpperK5;
    public static final int resIdUpperI5 = ResourceIdsPrimary.resIdUpperI5;
    public static final int resIdUpperL5 = ResourceIdsPrimary.resIdUpperL5;
    public static final int resIdUpperJ5 = ResourceIdsPrimary.resIdUpperJ5;
    public static final int resIdUpperR0 = ResourceIdsPrimary.resIdUpperR0;
    public static final int resIdUpperT0 = ResourceIdsPrimary.resIdUpperT0;
    public static final int resIdUpperS0 = ResourceIdsPrimary.resIdUpperS0;
    public static final int resIdUpperU0 = ResourceIdsPrimary.resIdUpperU0;
    public static final int resIdUpperQ0 = ResourceIdsPrimary.resIdUpperQ0;
    public static final int resIdUpperM5 = ResourceIdsPrimary.resIdUpperM5;
    public static final int resIdLowerV5 = ResourceIdsPrimary.resIdLowerV5;
    public static final int resIdLowerW5 = ResourceIdsPrimary.resIdLowerW5;
    public static final int resIdLowerX5 = ResourceIdsPrimary.resIdLowerX5;
    public static final int resIdUpperB1 = ResourceIdsPrimary.resIdUpperB1;
    public static final int resIdLowerY5 = ResourceIdsPrimary.resIdLowerY5;
    public static final int resIdUpperN5 = ResourceIdsPrimary.resIdUpperN5;
    public static final int resIdUpperO5 = ResourceIdsPrimary.resIdUpperO5;
    public static final int resIdUpperH5 = ResourceIdsPrimary.resIdUpperH5;
    public static final int resIdLowerT5 = ResourceIdsPrimary.resIdLowerT5;
    public static final int resIdUpperF5 = ResourceIdsPrimary.resIdUpperF5;
    public static final int resIdUpperG5 = ResourceIdsPrimary.resIdUpperG5;
    public static final int resIdUpperA5 = ResourceIdsPrimary.resIdUpperA5;
    public static final int resIdUpperC5 = ResourceIdsPrimary.resIdUpperC5;
    public static final int resIdUpperB5 = ResourceIdsPrimary.resIdUpperB5;
    public static final int resIdLowerZ5 = ResourceIdsPrimary.resIdLowerZ5;
    public static final int resIdLowerN4 = ResourceIdsPrimary.resIdLowerN4;
    public static final int resIdLowerM4 = ResourceIdsPrimary.resIdLowerM4;
    public static final int resIdLowerO4 = ResourceIdsPrimary.resIdLowerO4;
    public static final int resIdLowerP4 = ResourceIdsPrimary.resIdLowerP4;
    public static final int resIdLowerL4 = ResourceIdsPrimary.resIdLowerL4;
    public static final int resIdLowerK4 = ResourceIdsPrimary.resIdLowerK4;
    public static final int resIdLowerJ4 = ResourceIdsPrimary.resIdLowerJ4;
    public static final int resIdLowerI4 = ResourceIdsPrimary.resIdLowerI4;
    public static final int resIdUpperE = ResourceIdsPrimary.resIdUpperE;
    public static final int resIdLowerY4 = ResourceIdsPrimary.resIdLowerY4;
    public static final int resIdLowerV4 = ResourceIdsPrimary.resIdLowerV4;
    public static final int resIdLowerX4 = ResourceIdsPrimary.resIdLowerX4;
    public static final int resIdLowerU4 = ResourceIdsPrimary.resIdLowerU4;
    public static final int resIdLowerW4 = ResourceIdsPrimary.resIdLowerW4;
    public static final int resIdLowerT4 = ResourceIdsPrimary.resIdLowerT4;
    public static final int resIdLowerR4 = ResourceIdsPrimary.resIdLowerR4;
    public static final int resIdLowerS4 = ResourceIdsPrimary.resIdLowerS4;
    public static final int resIdLowerQ4 = ResourceIdsPrimary.resIdLowerQ4;
    public static final int resIdLowerO1 = ResourceIdsPrimary.resIdLowerO1;
    public static final int resIdLowerN1 = ResourceIdsPrimary.resIdLowerN1;
    public static final int resIdLowerJ1 = ResourceIdsPrimary.resIdLowerJ1;
    public static final int resIdLowerQ1 = ResourceIdsPrimary.resIdLowerQ1;
    public static final int resIdLowerM1 = ResourceIdsPrimary.resIdLowerM1;
    public static final int resIdLowerP = ResourceIdsPrimary.resIdLowerP;
    public static final int resIdLowerK1 = ResourceIdsPrimary.resIdLowerK1;
    public static final int resIdLowerL1 = ResourceIdsPrimary.resIdLowerL1;
    public static final int resIdLowerP1 = ResourceIdsPrimary.resIdLowerP1;
    public static final int resIdLowerD2 = ResourceIdsPrimary.resIdLowerD2;
    public static final int resIdLowerX = ResourceIdsPrimary.resIdLowerX;
    public static final int resIdUpperB3 = ResourceIdsPrimary.resIdUpperB3;
    public static final int resIdUpperG = ResourceIdsPrimary.resIdUpperG;
    public static final int resIdUpperP = ResourceIdsPrimary.resIdUpperP;
    public static final int resIdUpperL = ResourceIdsPrimary.resIdUpperL;
    public static final int resIdUpperM = ResourceIdsPrimary.resIdUpperM;
    public static final int resIdUpperN = ResourceIdsPrimary.resIdUpperN;
    public static final int resIdUpperK = ResourceIdsPrimary.resIdUpperK;
    public static final int resIdUpperO = ResourceIdsPrimary.resIdUpperO;
    public static final int resIdUpperM4 = ResourceIdsPrimary.resIdUpperM4;
    public static final int resIdUpperN4 = ResourceIdsPrimary.resIdUpperN4;
    public static final int resIdUpperO4 = ResourceIdsPrimary.resIdUpperO4;
    public static final int resIdUpperP4 = ResourceIdsPrimary.resIdUpperP4;
    public static final int resIdUpperQ4 = ResourceIdsPrimary.resIdUpperQ4;
    public static final int resIdUpperH4 = ResourceIdsPrimary.resIdUpperH4;
    public static final int resIdLowerU = ResourceIdsPrimary.resIdLowerU;
    public static final int resIdUpperI4 = ResourceIdsPrimary.resIdUpperI4;
    public static final int resIdUpperJ4 = ResourceIdsPrimary.resIdUpperJ4;
    public static final int resIdUpperK4 = ResourceIdsPrimary.resIdUpperK4;
    public static final int resIdUpperV4 = ResourceIdsPrimary.resIdUpperV4;
    public static final int resIdLowerP5 = ResourceIdsPrimary.resIdLowerP5;
    public static final int resIdUpperS1 = ResourceIdsPrimary.resIdUpperS1;
    public static final int resIdLowerB5 = ResourceIdsPrimary.resIdLowerB5;
    public static final int resIdLowerA5 = ResourceIdsPrimary.resIdLowerA5;
    public static final int resIdUpperN2 = ResourceIdsPrimary.resIdUpperN2;
    public static final int resIdUpperR = ResourceIdsPrimary.resIdUpperR;
    public static final int resIdLowerC5 = ResourceIdsPrimary.resIdLowerC5;
    public static final int resIdLowerF5 = ResourceIdsPrimary.resIdLowerF5;
    public static final int resIdLowerD5 = ResourceIdsPrimary.resIdLowerD5;
    public static final int resIdLowerE5 = ResourceIdsPrimary.resIdLowerE5;
    public static final int resIdLowerS2 = ResourceIdsPrimary.resIdLowerS2;
    public static final int resIdLowerA1 = ResourceIdsPrimary.resIdLowerA1;
    public static final int resIdLowerG5 = ResourceIdsPrimary.resIdLowerG5;
    public static final int resIdLowerH5 = ResourceIdsPrimary.resIdLowerH5;
    public static final int resIdLowerI5 = ResourceIdsPrimary.resIdLowerI5;
    public static final int resIdLowerJ5 = ResourceIdsPrimary.resIdLowerJ5;
    public static final int resIdLowerK5 = ResourceIdsPrimary.resIdLowerK5;
    public static final int resIdLowerL5 = ResourceIdsPrimary.resIdLowerL5;
    public static final int resIdLowerM5 = ResourceIdsPrimary.resIdLowerM5;
    public static final int resIdLowerN5 = ResourceIdsPrimary.resIdLowerN5;
    public static final int resIdLowerU5 = ResourceIdsPrimary.resIdLowerU5;
    public static final int resIdUpperR4 = ResourceIdsPrimary.resIdUpperR4;
    public static final int resIdLowerR5 = ResourceIdsPrimary.resIdLowerR5;
    public static final int resIdLowerS5 = ResourceIdsPrimary.resIdLowerS5;
    public static final int resIdUpperX4 = ResourceIdsPrimary.resIdUpperX4;
    public static final int resIdUpperU4 = ResourceIdsPrimary.resIdUpperU4;
    public static final int resIdUpperL4 = ResourceIdsPrimary.resIdUpperL4;
    public static final int resIdLowerO5 = ResourceIdsPrimary.resIdLowerO5;
    public static final int resIdUpperA1 = ResourceIdsPrimary.resIdUpperA1;
    public static final int resIdUpperT4 = ResourceIdsPrimary.resIdUpperT4;
    public static final int resIdUpperS4 = ResourceIdsPrimary.resIdUpperS4;
    public static final int resIdUpperZ0 = ResourceIdsPrimary.resIdUpperZ0;
    public static final int resIdUpperY0 = ResourceIdsPrimary.resIdUpperY0;
    public static final int resIdUpperX0 = ResourceIdsPrimary.resIdUpperX0;
    public static final int resIdUpperW0 = ResourceIdsPrimary.resIdUpperW0;
    public static final int resIdUpperV0 = ResourceIdsPrimary.resIdUpperV0;
    public static final int resIdUpperV3 = ResourceIdsPrimary.resIdUpperV3;
    public static final int resIdUpperS = ResourceIdsPrimary.resIdUpperS;
    public static final int resIdLowerW = ResourceIdsPrimary.resIdLowerW;
    public static final int resIdUpperY4 = ResourceIdsPrimary.resIdUpperY4;
    public static final int resIdUpperZ4 = ResourceIdsPrimary.resIdUpperZ4;
    public static final int resIdUpperW4 = ResourceIdsPrimary.resIdUpperW4;
    public static final int resIdLowerQ5 = ResourceIdsPrimary.resIdLowerQ5;
    public static final int resIdUpperQ = ResourceIdsPrimary.resIdUpperQ;
    public static final int resIdUpperH = ResourceIdsPrimary.resIdUpperH;
    public static final int resIdUpperI = ResourceIdsPrimary.resIdUpperI;
    public static final int resIdUpperJ = ResourceIdsPrimary.resIdUpperJ;
    /**
     * Alias of resIdLowerN5, which is declared earlier in this list, so it is already set when
     * this line runs.
     */
    public static final int resIdLowerN5Alias = Localization.resIdLowerN5;
    public static final int resIdUpperD = ResourceIdsPrimary.resIdUpperD;
    public static final int resIdUpperC = ResourceIdsPrimary.resIdUpperC;
    public static final int resIdUpperD3 = ResourceIdsPrimary.resIdUpperD3;
    public static final int resIdLowerJ = ResourceIdsPrimary.resIdLowerJ;
    public static final int resIdLowerF = ResourceIdsPrimary.resIdLowerF;
    public static final int resIdLowerK = ResourceIdsPrimary.resIdLowerK;
    public static final int resIdLowerL = ResourceIdsPrimary.resIdLowerL;
    public static final int resIdLowerH = ResourceIdsPrimary.resIdLowerH;
    public static final int resIdLowerI = ResourceIdsPrimary.resIdLowerI;
    public static final int resIdLowerG = ResourceIdsPrimary.resIdLowerG;
    public static final int resIdUpperU = ResourceIdsPrimary.resIdUpperU;
    public static final int resIdUpperT = ResourceIdsPrimary.resIdUpperT;
    public static final int resIdLowerC3 = ResourceIdsPrimary.resIdLowerC3;
    public static final int resIdUpperV2 = ResourceIdsPrimary.resIdUpperV2;
    public static final int resIdLowerB3 = ResourceIdsPrimary.resIdLowerB3;
    public static final int resIdUpperX2 = ResourceIdsPrimary.resIdUpperX2;
    public static final int resIdUpperT2 = ResourceIdsPrimary.resIdUpperT2;
    public static final int resIdLowerA3 = ResourceIdsPrimary.resIdLowerA3;
    public static final int resIdUpperU2 = ResourceIdsPrimary.resIdUpperU2;
    public static final int resIdUpperW2 = ResourceIdsPrimary.resIdUpperW2;
    public static final int resIdUpperY2 = ResourceIdsPrimary.resIdUpperY2;
    public static final int resIdUpperZ2 = ResourceIdsPrimary.resIdUpperZ2;
    public static final int resIdLowerP3 = ResourceIdsPrimary.resIdLowerP3;
    public static final int resIdLowerS3 = ResourceIdsPrimary.resIdLowerS3;
    public static final int resIdLowerR3 = ResourceIdsPrimary.resIdLowerR3;
    public static final int resIdLowerH3 = ResourceIdsPrimary.resIdLowerH3;
    public static final int resIdLowerG3 = ResourceIdsPrimary.resIdLowerG3;
    public static final int resIdLowerF3 = ResourceIdsPrimary.resIdLowerF3;
    public static final int resIdLowerI3 = ResourceIdsPrimary.resIdLowerI3;
    public static final int resIdLowerL3 = ResourceIdsPrimary.resIdLowerL3;
    public static final int resIdLowerJ3 = ResourceIdsPrimary.resIdLowerJ3;
    public static final int resIdLowerK3 = ResourceIdsPrimary.resIdLowerK3;
    public static final int resIdLowerO3 = ResourceIdsPrimary.resIdLowerO3;
    public static final int resIdLowerN3 = ResourceIdsPrimary.resIdLowerN3;
    public static final int resIdLowerV3 = ResourceIdsPrimary.resIdLowerV3;
    public static final int resIdLowerW3 = ResourceIdsPrimary.resIdLowerW3;
    public static final int resIdLowerM3 = ResourceIdsPrimary.resIdLowerM3;
    public static final int resIdUpperW = ResourceIdsPrimary.resIdUpperW;
    public static final int resIdUpperV = ResourceIdsPrimary.resIdUpperV;
    public static final int resIdUpperP3 = ResourceIdsPrimary.resIdUpperP3;
    public static final int resIdUpperJ3 = ResourceIdsPrimary.resIdUpperJ3;
    /**
     * Also reached through resIdUpperQ3Alias, which the title table uses for step 0.
     */
    public static final int resIdUpperQ3 = ResourceIdsPrimary.resIdUpperQ3;
    public static final int resIdLowerF1 = ResourceIdsPrimary.resIdLowerF1;
    public static final int resIdLowerH1 = ResourceIdsPrimary.resIdLowerH1;
    public static final int resIdLowerG1 = ResourceIdsPrimary.resIdLowerG1;
    public static final int resIdLowerI1 = ResourceIdsPrimary.resIdLowerI1;
    public static final int resIdLowerD1 = ResourceIdsPrimary.resIdLowerD1;
    public static final int resIdLowerE1 = ResourceIdsPrimary.resIdLowerE1;
    public static final int resIdLowerC1 = ResourceIdsPrimary.resIdLowerC1;
    public static final int resIdUpperI3 = ResourceIdsPrimary.resIdUpperI3;
    public static final int resIdUpperP2 = ResourceIdsPrimary.resIdUpperP2;
    public static final int resIdUpperQ2 = ResourceIdsPrimary.resIdUpperQ2;
    public static final int resIdLowerQ3 = ResourceIdsPrimary.resIdLowerQ3;
    public static final int resIdUpperR2 = ResourceIdsPrimary.resIdUpperR2;
    public static final int resIdUpperJ1 = ResourceIdsPrimary.resIdUpperJ1;
    public static final int resIdUpperH1 = ResourceIdsPrimary.resIdUpperH1;
    public static final int resIdUpperD1 = ResourceIdsPrimary.resIdUpperD1;
    public static final int resIdUpperE1 = ResourceIdsPrimary.resIdUpperE1;
    public static final int resIdLowerB1 = ResourceIdsPrimary.resIdLowerB1;
    /**
     * Alias used as the fallback for the step 8 message. It depends on resIdUpperD3 being declared
     * above it.
     */
    public static final int resIdUpperD3Alias = Localization.resIdUpperD3;
    public static final int resIdUpperC3 = ResourceIdsPrimary.resIdUpperC3;
    public static final int resIdUpperA3 = ResourceIdsPrimary.resIdUpperA3;
    public static final int resIdLowerX0 = ResourceIdsPrimary.resIdLowerX0;
    public static final int resIdUpperB2 = ResourceIdsPrimary.resIdUpperB2;
    public static final int resIdLowerC2 = ResourceIdsPrimary.resIdLowerC2;
    public static final int resIdUpperL2 = ResourceIdsPrimary.resIdUpperL2;
    public static final int resIdUpperC2 = ResourceIdsPrimary.resIdUpperC2;
    public static final int resIdUpperI2 = ResourceIdsPrimary.resIdUpperI2;
    public static final int resIdUpperD2 = ResourceIdsPrimary.resIdUpperD2;
    public static final int resIdLowerJ0 = ResourceIdsPrimary.resIdLowerJ0;
    public static final int resIdLowerQ0 = ResourceIdsPrimary.resIdLowerQ0;
    public static final int resIdLowerM0 = ResourceIdsPrimary.resIdLowerM0;
    public static final int resIdUpperF0 = ResourceIdsPrimary.resIdUpperF0;
    public static final int resIdLowerL0 = ResourceIdsPrimary.resIdLowerL0;
    /**
     * Alias of resIdUpperU4, which is declared earlier, so the value is set before this line runs.
     */
    public static final int resIdUpperU4Alias = Localization.resIdUpperU4;
    public static final int resIdUpperA = ResourceIdsPrimary.resIdUpperA;

    /**
     * A message key, not a resource id. It is not final, so any caller can replace the key used
     * for the esign completion text at runtime.
     */
    // Texts of the waiting-list and agent-waiting screens of the video identification.
    public static final int waitingScreenInstruction1 = R.string.sdk_waiting_screen_instruction1;
    public static final int waitingScreenInstruction2 = R.string.sdk_waiting_screen_instruction2;
    public static final int waitingScreenInstruction3 = R.string.sdk_waiting_screen_instruction3;
    public static final int waitingScreenApologies = R.string.sdk_waiting_screen_apologies;
    public static final int waitingScreenAction1 = R.string.sdk_waiting_screen_action1;
    public static final int waitingScreenAction2 = R.string.sdk_waiting_screen_action2;
    public static final int agentWaitingTitle = R.string.sdk_agent_waiting_title;
    public static final int agentWaitingDesc1 = R.string.sdk_agent_waiting_desc1;
    public static final int agentWaitingDesc2 = R.string.sdk_agent_waiting_desc2;
    public static final int agentWaitingDesc3 = R.string.sdk_agent_waiting_desc3;
    public static final int agentWaitingDesc4 = R.string.sdk_agent_waiting_desc4;
    public static final int agentWaitingCancel = R.string.sdk_agent_waiting_cancel;
    public static final int agentWaitingButton = R.string.sdk_agent_waiting_button;
    public static final int agentWaitingNo = R.string.sdk_agent_waiting_no;
    public static final int agentDescription2 = R.string.sdk_agent_description2;
    public static final int agentDescription3 = R.string.sdk_agent_description3;
    public static final int somethingWrongTitle = R.string.sdk_something_wrong_title;
    public static final int somethingWrongDesc = R.string.sdk_something_wrong_desc;
    public static final int somethingWrongButton = R.string.sdk_something_wrong_button;
    public static final int countryNotListedTitle = R.string.sdk_country_not_listed_title;
    public static final int countryNotListedDesc = R.string.sdk_country_not_listed_desc;
    public static final int countryNotListedButton = R.string.sdk_country_not_listed_button;
    public static final int notificationContent = R.string.sdk_notification_content;

    public static String eSignCompleteKey = "js.mobile.ident.complete.esign";

    public static final int resIdUpperG0 = ResourceIdsPrimary.resIdUpperG0;
    public static final int resIdLowerU0 = ResourceIdsPrimary.resIdLowerU0;
    public static final int resIdLowerV0 = ResourceIdsPrimary.resIdLowerV0;
    public static final int resIdLowerW0 = ResourceIdsPrimary.resIdLowerW0;
    public static final int resIdLowerZ0 = ResourceIdsPrimary.resIdLowerZ0;
    public static final int resIdUpperA0 = ResourceIdsPrimary.resIdUpperA0;
    public static final int resIdUpperQ1 = ResourceIdsPrimary.resIdUpperQ1;
    public static final int resIdUpperR1 = ResourceIdsPrimary.resIdUpperR1;
    public static final int resIdLowerU1 = ResourceIdsPrimary.resIdLowerU1;
    public static final int resIdLowerX1 = ResourceIdsPrimary.resIdLowerX1;
    public static final int resIdLowerV1 = ResourceIdsPrimary.resIdLowerV1;
    public static final int resIdLowerY1 = ResourceIdsPrimary.resIdLowerY1;
    public static final int resIdLowerZ1 = ResourceIdsPrimary.resIdLowerZ1;
    public static final int resIdUpperG1 = ResourceIdsPrimary.resIdUpperG1;
    public static final int resIdUpperI1 = ResourceIdsPrimary.resIdUpperI1;
    public static final int resIdUpperW1 = ResourceIdsPrimary.resIdUpperW1;
    /**
     * Alias of resIdUpperH1, which is declared earlier in the class.
     */
    public static final int resIdUpperH1Alias = Localization.resIdUpperH1;
    public static final int resIdLowerA2 = ResourceIdsPrimary.resIdLowerA2;
    public static final int resIdLowerB2 = ResourceIdsPrimary.resIdLowerB2;
    public static final int resIdLowerI2 = ResourceIdsPrimary.resIdLowerI2;
    public static final int resIdLowerE2 = ResourceIdsPrimary.resIdLowerE2;
    public static final int resIdLowerJ2 = ResourceIdsPrimary.resIdLowerJ2;
    public static final int resIdLowerF2 = ResourceIdsPrimary.resIdLowerF2;
    public static final int resIdLowerG2 = ResourceIdsPrimary.resIdLowerG2;
    public static final int resIdLowerH2 = ResourceIdsPrimary.resIdLowerH2;
    public static final int resIdLowerT2 = ResourceIdsPrimary.resIdLowerT2;
    public static final int resIdUpperE2 = ResourceIdsPrimary.resIdUpperE2;
    public static final int resIdUpperF2 = ResourceIdsPrimary.resIdUpperF2;
    public static final int resIdUpperG2 = ResourceIdsPrimary.resIdUpperG2;
    public static final int resIdUpperH2 = ResourceIdsPrimary.resIdUpperH2;
    /**
     * The ids from here to resIdUpperA2 are the fallbacks of the HTTP error mapping: U2 for 400,
     * V2 for 401, W2 for 404, X2 for 410, Y2 for 412, Z2 for 500 and A2 for 503.
     */
    public static final int resIdLowerU2 = ResourceIdsPrimary.resIdLowerU2;
    public static final int resIdLowerV2 = ResourceIdsPrimary.resIdLowerV2;
    public static final int resIdLowerW2 = ResourceIdsPrimary.resIdLowerW2;
    public static final int resIdLowerX2 = ResourceIdsPrimary.resIdLowerX2;
    public static final int resIdLowerZ2 = ResourceIdsPrimary.resIdLowerZ2;
    public static final int resIdLowerY2 = ResourceIdsPrimary.resIdLowerY2;
    public static final int resIdUpperA2 = ResourceIdsPrimary.resIdUpperA2;
    public static final int resIdUpperK2 = ResourceIdsPrimary.resIdUpperK2;
    public static final int resIdUpperM2 = ResourceIdsPrimary.resIdUpperM2;
    public static final int resIdLowerH0 = ResourceIdsPrimary.resIdLowerH0;
    public static final int resIdLowerD0 = ResourceIdsPrimary.resIdLowerD0;
    public static final int resIdLowerA0 = ResourceIdsPrimary.resIdLowerA0;
    public static final int resIdLowerC0 = ResourceIdsPrimary.resIdLowerC0;
    public static final int resIdLowerB0 = ResourceIdsPrimary.resIdLowerB0;
    public static final int resIdLowerP0 = ResourceIdsPrimary.resIdLowerP0;
    /**
     * Fallback for any HTTP status code the mapping does not list.
     */
    public static final int resIdUpperZ = ResourceIdsPrimary.resIdUpperZ;
    public static final int resIdLowerI0 = ResourceIdsPrimary.resIdLowerI0;
    public static final int resIdLowerK0 = ResourceIdsPrimary.resIdLowerK0;
    public static final int resIdLowerG0 = ResourceIdsPrimary.resIdLowerG0;
    public static final int resIdLowerF0 = ResourceIdsPrimary.resIdLowerF0;
    public static final int resIdLowerE0 = ResourceIdsPrimary.resIdLowerE0;
    public static final int resIdUpperY = ResourceIdsPrimary.resIdUpperY;
    public static final int resIdUpperX = ResourceIdsPrimary.resIdUpperX;
    public static final int resIdLowerT = ResourceIdsPrimary.resIdLowerT;
    public static final int resIdLowerP2 = ResourceIdsPrimary.resIdLowerP2;
    public static final int resIdLowerD3 = ResourceIdsPrimary.resIdLowerD3;
    /**
     * Alias used for the step 0 title. It is read from resIdUpperQ3, declared earlier, so it is
     * set before the static initializer uses it.
     */
    public static final int resIdUpperQ3Alias = Localization.resIdUpperQ3;
    public static final int resIdUpperR3 = ResourceIdsPrimary.resIdUpperR3;
    public static final int resIdUpperN3 = ResourceIdsPrimary.resIdUpperN3;
    public static final int resIdUpperO3 = ResourceIdsPrimary.resIdUpperO3;
    public static final int resIdUpperO2 = ResourceIdsPrimary.resIdUpperO2;
    public static final int resIdUpperJ2 = ResourceIdsPrimary.resIdUpperJ2;
    public static final int resIdUpperS2 = ResourceIdsPrimary.resIdUpperS2;
    public static final int resIdUpperC1 = ResourceIdsPrimary.resIdUpperC1;
    public static final int resIdLowerB4 = ResourceIdsPrimary.resIdLowerB4;
    public static final int resIdUpperZ3 = ResourceIdsPrimary.resIdUpperZ3;
    public static final int resIdLowerD4 = ResourceIdsPrimary.resIdLowerD4;
    public static final int resIdLowerE4 = ResourceIdsPrimary.resIdLowerE4;
    public static final int resIdLowerF4 = ResourceIdsPrimary.resIdLowerF4;
    public static final int resIdLowerG4 = ResourceIdsPrimary.resIdLowerG4;
    public static final int resIdLowerH4 = ResourceIdsPrimary.resIdLowerH4;
    public static final int resIdLowerC4 = ResourceIdsPrimary.resIdLowerC4;
    public static final int resIdUpperY3 = ResourceIdsPrimary.resIdUpperY3;
    public static final int resIdLowerA4 = ResourceIdsPrimary.resIdLowerA4;
    public static final int resIdUpperP0 = ResourceIdsPrimary.resIdUpperP0;
    public static final int resIdUpperO0 = ResourceIdsPrimary.resIdUpperO0;
    public static final int resIdUpperN0 = ResourceIdsPrimary.resIdUpperN0;
    public static final int resIdUpperM0 = ResourceIdsPrimary.resIdUpperM0;
    public static final int resIdUpperB = ResourceIdsPrimary.resIdUpperB;
    public static final int resIdUpperT3 = ResourceIdsPrimary.resIdUpperT3;
    public static final int resIdUpperU3 = ResourceIdsPrimary.resIdUpperU3;
    public static final int resIdLowerT1 = ResourceIdsPrimary.resIdLowerT1;
    public static final int resIdLowerS1 = ResourceIdsPrimary.resIdLowerS1;
    public static final int resIdLowerR1 = ResourceIdsPrimary.resIdLowerR1;
    public static final int resIdUpperW3 = ResourceIdsPrimary.resIdUpperW3;
    public static final int resIdUpperS3 = ResourceIdsPrimary.resIdUpperS3;
    /**
     * Alias of resIdLowerW, which is declared earlier in the class.
     */
    public static final int resIdLowerWAlias = Localization.resIdLowerW;
    public static final int resIdLowerN = ResourceIdsPrimary.resIdLowerN;
    public static final int resIdLowerO = ResourceIdsPrimary.resIdLowerO;
    public static final int resIdLowerE = ResourceIdsPrimary.resIdLowerE;
    public static final int resIdLowerB = ResourceIdsPrimary.resIdLowerB;
    public static final int resIdLowerC = ResourceIdsPrimary.resIdLowerC;
    public static final int resIdLowerD = ResourceIdsPrimary.resIdLowerD;
    public static final int resIdLowerM = ResourceIdsPrimary.resIdLowerM;
    public static final int resIdLowerZ = ResourceIdsPrimary.resIdLowerZ;
    public static final int resIdUpperR5 = ResourceIdsPrimary.resIdUpperR5;
    public static final int resIdUpperP5 = ResourceIdsPrimary.resIdUpperP5;
    public static final int resIdUpperQ5 = ResourceIdsPrimary.resIdUpperQ5;
    public static final int resIdUpperD0 = ResourceIdsPrimary.resIdUpperD0;
    public static final int resIdUpperB4 = ResourceIdsPrimary.resIdUpperB4;
    public static final int resIdLowerZ4 = ResourceIdsPrimary.resIdLowerZ4;
    public static final int resIdLowerR0 = ResourceIdsPrimary.resIdLowerR0;
    public static final int resIdUpperC4 = ResourceIdsPrimary.resIdUpperC4;
    public static final int resIdUpperA4 = ResourceIdsPrimary.resIdUpperA4;
    public static final int resIdUpperI0 = ResourceIdsPrimary.resIdUpperI0;
    public static final int resIdUpperE0 = ResourceIdsPrimary.resIdUpperE0;
    public static final int resIdUpperD4 = ResourceIdsPrimary.resIdUpperD4;
    public static final int resIdUpperE4 = ResourceIdsPrimary.resIdUpperE4;
    public static final int resIdUpperL1 = ResourceIdsPrimary.resIdUpperL1;
    public static final int resIdUpperK1 = ResourceIdsPrimary.resIdUpperK1;
    public static final int resIdUpperN1 = ResourceIdsPrimary.resIdUpperN1;
    public static final int resIdUpperM1 = ResourceIdsPrimary.resIdUpperM1;
    public static final int resIdUpperH0 = ResourceIdsPrimary.resIdUpperH0;

    // Ident step -> message text and title text
    private static final SparseArray messageMap;
    /**
     * Same shape as messageMap but a separate table. It has no entry for step 100, so that step
     * has a message but no title.
     */
    private static final SparseArray titleMap;

    /**
     * Returns the localization for the given http error code.
     *
     * @param context Context at which call, if there is no message is available
     * @param code    Error code
     * @return Corresponding localised error message
     */
    public static String getHttpErrorMessage(Context context, int code) {
        // Passes a null URL and body. For 412 this means the body-parsing branch is never taken,
        // and the generic 412 text is returned.
        return getHttpErrorMessageWithBody(context, code, null, null);
    }

    /**
     * Chooses a message key and fallback resource per status code and resolves them through
     * getMessageOrDefault. For example, 401 yields the override for js.mobile.error.401 if
     * SdkConfig.extraParams has one, otherwise the resIdLowerV2 string. Codes such as 403 or 502
     * reach the default branch.
     */
    public static String getHttpErrorMessageWithBody(Context context, int code, String requestUrl, String responseBody) {
        switch (code) {
            case 400:
                return getMessageOrDefault(context, "js.mobile.error.400", resIdLowerU2);
            case 401:
                return getMessageOrDefault(context, "js.mobile.error.401", resIdLowerV2);
            case 404:
                return getMessageOrDefault(context, "js.mobile.error.404", resIdLowerW2);
            case 410:
                return getMessageOrDefault(context, "js.mobile.error.410", resIdLowerX2);
            case 412:
                // A null or empty body cannot be parsed, so it gets the generic 412 text directly
                // without going through the JSON path.
                if (responseBody == null || responseBody.equals("")) {
                    return getMessageOrDefault(context, "js.mobile.error.412", resIdLowerY2);
                } else {
                    try {
                        // Expects a body shaped like
                        // {"errors":[{"errorType":"...","translationKey":"..."}]}, and only the
                        // first element of the errors array is read. Non-JSON text, a missing
                        // errors array, an empty array or a missing errorType all throw
                        // JSONException, which lands in the catch below.
                        JSONObject jsonObject = new JSONObject(responseBody);
                        JSONArray errorsArray = jsonObject.getJSONArray("errors");
                        JSONObject errorsObject = errorsArray.getJSONObject(0);
                        String errorType = errorsObject.getString("errorType");
                        // Case-insensitive, so document_not_downloaded also matches. In that
                        // branch the message key is taken from the body itself. For example, a
                        // translationKey of "k" returns extraParams.get("k") if it is non-empty,
                        // and the resIdUpperL0 text otherwise.
                        if (errorType.equalsIgnoreCase("DOCUMENT_NOT_DOWNLOADED")) {
                            // If translationKey is absent this throws JSONException, and the 500
                            // text is returned instead of the resIdUpperL0 fallback.
                            String key = errorsObject.getString("translationKey");
                            return getMessageOrDefault(context, key, resIdUpperL0);
                        } else if (errorType.equalsIgnoreCase("DOCUSIGN_TOKEN_EXPIRING_SOON")) {
                            return getMessageOrDefault(context, "js.errors.docusign.token.expiring.soon", resIdLowerS0);
                        } else {
                            // Any other errorType that parsed cleanly gets the generic 412 text.
                            return getMessageOrDefault(context, "js.mobile.error.412", resIdLowerY2);
                        }

                    } catch (JSONException e) {
                        // Logging here, if not able to parse error message from the response-body
                        AppLogger.logError("IDNOW_Util_Strings", "Parse error messages from response code failed", e);
                    }
                }
                // An unparsable body falls through to the 500 message
            case 500:
                // Reached both for status 500 and for a 412 body that failed to parse.
                return getMessageOrDefault(context, "js.mobile.error.500", resIdLowerZ2);
            case 503:
                return getMessageOrDefault(context, "js.mobile.error.503", resIdUpperA2);
            default:
                // Covers every code without its own case, including codes below 400 that a caller
                // might pass.
                return getMessageOrDefault(context, "js.mobile.ident.dialog.error", resIdUpperZ);
        }
    }

    /**
     * Precedence: a non-empty override for key in SdkConfig.extraParams, then the defaultMessage
     * string resource if it is non-empty, then "". A null or empty key skips the override lookup.
     * An override that is an empty string counts as absent. The override map is read on each call,
     * so changes to it show up on the next lookup.
     */
    public static String getMessageOrDefault(Context context, String key, Integer defaultMessage) {
        // With no override map at all, every lookup goes straight to the resource fallback.
        if (SdkConfig.extraParams != null) {
            if (!TextUtils.isEmpty(key)) {
                // Looks the key up twice: once to test for emptiness and once to return it.
                if (!TextUtils.isEmpty(SdkConfig.extraParams.get(key))) {
                    return SdkConfig.extraParams.get(key);
                }
            }
        }

        // The null check comes first, so a null defaultMessage returns "" without touching
        // context. A non-null defaultMessage is unboxed and passed to context.getString, which
        // requires a non-null context.
        if (defaultMessage != null && !TextUtils.isEmpty(context.getString(defaultMessage))) {
            // Logged on every fallback, including when key is null, in which case the log text
            // contains "null".
            AppLogger.log("IDNOW_Util_Strings", "Messages key " + key + " not found, falling back to default.");
            return context.getString(defaultMessage);
        } else {
            // Reached when there is no default resource or the resource text is empty. Callers get
            // an empty string here, never null.
            return "";
        }
    }

    /**
     * Same lookup as getMessageOrDefault, but with the application context held by the IDnowSDK
     * singleton, for callers that have no Context of their own. A non-null defaultMessage still
     * needs that context to be non-null.
     */
    public static String getMessageFromSdkContext(String key, Integer defaultMessage) {
        Context context = IDnowSDK.getInstance().getAppContext();

        return getMessageOrDefault(context, key, defaultMessage);
    }

    /**
     * Looks up the step in messageMap and resolves its key and fallback. Step 7 has no key, so its
     * text comes only from the resource. Step 100 resolves js.mobile.ident.step.wait.long, and an
     * unknown step such as 42 returns "".
     */
    public static String getDialogMessage(Context context, int dialog) {
        String dialogMessage;
        // The presence check and the two field reads each look the step up in the table again, so
        // there are three lookups per call.
        if (messageMap.get(dialog) != null) {
            dialogMessage = getMessageOrDefault(context, ((LocalizedString) messageMap.get(dialog)).key, ((LocalizedString) messageMap.get(dialog)).defaultResId);
        } else {
            dialogMessage = "";
        }

        return dialogMessage;
    }

    /**
     * Works like getDialogMessage but reads titleMap. Steps 2, 3 and 4 all resolve the same
     * front-side title key, and step 100, which has a message, returns "" here.
     */
    public static String getDialogTitle(Context context, int dialog) {
        String dialogMessage;
        if (titleMap.get(dialog) != null) {
            dialogMessage = getMessageOrDefault(context, ((LocalizedString) titleMap.get(dialog)).key, ((LocalizedString) titleMap.get(dialog)).defaultResId);
        } else {
            dialogMessage = "";
        }

        return dialogMessage;
    }

    /**
     * Pairs a message key with the resource id used when that key has no override. Instances are
     * created only by the static initializer and then stored in the tables.
     */
    private static class LocalizedString {
        public String key;
        public int defaultResId;

        /**
         * The second argument becomes the fallback resource id, despite its parameter name.
         */
        public LocalizedString(String key, int resArray) {
            this.key = key;
            this.defaultResId = resArray;
        }

        /**
         * Leaves key null. getMessageOrDefault then skips SdkConfig.extraParams, so the entry can
         * only show its resource text or "".
         */
        public LocalizedString(int defaultResId) {
            this.key = null;
            this.defaultResId = defaultResId;
        }
    }

    static {
        // Runs after every static field above has been assigned, because static initializers
        // execute in textual order. This is what lets the alias constants be used here with their
        // real values.
        messageMap = new SparseArray();
        messageMap.put(0, new LocalizedString("js.mobile.connecting", resIdUpperK3));

        messageMap.put(1, new LocalizedString("js.identification.process.facepicture", resIdUpperJ3));

        messageMap.put(2, new LocalizedString("js.mobile.videoident.step.front", resIdUpperG3));
        // Steps 3 and 6 share this tilt key and fallback, so one override changes both messages.
        messageMap.put(3, new LocalizedString("js.mobile.videoident.tilt.document.title", resIdUpperI3));

        messageMap.put(4, new LocalizedString("js.mobile.videoident.step.read.no", resIdUpperH3));

        messageMap.put(5, new LocalizedString("js.mobile.videoident.step.back", resIdUpperE3));
        messageMap.put(6, new LocalizedString("js.mobile.videoident.tilt.document.title", resIdUpperI3));

        // Uses ResourceIdsPrimary directly rather than a mirrored constant, and has no key, so
        // step 7 cannot be overridden through SdkConfig.extraParams.
        messageMap.put(7, new LocalizedString(ResourceIdsPrimary.resIdUpperF3));
        messageMap.put(8, new LocalizedString("js.mobile.videoident.ident.completed.description", resIdUpperD3Alias));
        // Keys jump from 8 to 99 and 100. SparseArray stores only the keys put here, so the steps
        // in between resolve to "".
        messageMap.put(99, new LocalizedString("js.mobile.videoident.esignature.progress.title", resIdUpperC3));
        messageMap.put(100, new LocalizedString("js.mobile.ident.step.wait.long", resIdUpperR3));


        // Built after messageMap in the same initializer. The two tables share the step numbers
        // but not their keys or fallbacks.
        titleMap = new SparseArray();
        titleMap.put(0, new LocalizedString("js.mobile.videoident.connecting.title", resIdUpperQ3Alias));
        titleMap.put(1, new LocalizedString("js.mobile.videoident.name.and.photo.title", resIdUpperP3));

        // Steps 2 to 4 reuse one title entry's key and fallback, and steps 5 and 6 below do the
        // same with another, so one override changes each whole group.
        titleMap.put(2, new LocalizedString("js.mobile.videoident.step.front.title", resIdUpperM3));
        titleMap.put(3, new LocalizedString("js.mobile.videoident.step.front.title", resIdUpperM3));
        titleMap.put(4, new LocalizedString("js.mobile.videoident.step.front.title", resIdUpperM3));

        titleMap.put(5, new LocalizedString("js.mobile.videoident.step.back.title", resIdUpperL3));
        titleMap.put(6, new LocalizedString("js.mobile.videoident.step.back.title", resIdUpperL3));
        titleMap.put(7, new LocalizedString("js.mobile.ident.step.ident.code", resIdUpperN3));
        titleMap.put(8, new LocalizedString("js.mobile.videoident.ident.completed.title", resIdLowerB1));

        // Step 99 has a title here, but there is no title entry for step 100.
        titleMap.put(99, new LocalizedString("js.mobile.ident.step.title.please.wait", resIdUpperO3));
    }


}
