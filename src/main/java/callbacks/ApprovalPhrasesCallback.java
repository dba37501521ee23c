package callbacks;

import android.text.SpannableString;
import android.text.style.ClickableSpan;

import java.io.IOException;

import okhttp3.ResponseBody;

/** Receives the approval phrases of the e-signing and the contract that they link to. */
public interface ApprovalPhrasesCallback {
    void onPhrasesReady();

    void resetPhrases();

    void onContractDownloaded(ResponseBody responseBody) throws IOException;

    ClickableSpan createLinkSpan(String link);

    void onPhrasesLoaded();

    void addPhrase(SpannableString spannableString);
}
