/*
 * Holds one link entry with a link, translation key, label and action, all plain strings set in
 * the constructor and read back through getters.
 */
package de.valvidex.android.eid.models;

public class ApprovalPhraseUrl {

    /**
     * Argument order is link, translationKey, label, action; since all four are String, swapping
     * label and translationKey at a call site compiles without error.
     */
    public ApprovalPhraseUrl(String link, String translationKey, String label, String action) {
        this.link = link;
        this.label = label;
        this.translationKey = translationKey;
        this.action = action;
    }

    String link;
    /**
     * label is the only public field, so callers can read or change it without the getter.
     */
    public String label;
    String translationKey;
    String action;

    public String getAction() {
        return this.action;
    }

    public String getLabel() {
        return this.label;
    }

    public String getLink() {
        return this.link;
    }

    public String getTranslationKey() {
        return this.translationKey;
    }

    @Override
    public String toString() {
        return "Models_ApprovalPhraseURL{" +
                "action='" + action + '\'' +
                ", link='" + link + '\'' +
                ", label='" + label + '\'' +
                ", translationKey='" + translationKey + '\'' +
                '}';
    }
}
