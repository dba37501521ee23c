/*
 * Holds an approval phrase made of a name, a translation key, a value and a map of links; it is
 * set once in the constructor and then only read through getters.
 */
package de.valvidex.android.eid.models;

import java.util.Map;

public class ApprovalPhrase {
    /**
     * The arguments come in the order name, translationKey, urls, value; both of the first two are
     * String, so swapping them at a call site still compiles.
     */
    public ApprovalPhrase(String name, String translationKey, Map<String, ApprovalPhraseUrl> urls, String value) {
        this.name = name;
        this.translationKey = translationKey;
        this.urls = urls;
        this.value = value;
    }

    String translationKey;
    String name;
    String value;
    /**
     * The map reference is stored and returned as given, so changes made through getUrls also
     * change this object.
     */
    Map<String, ApprovalPhraseUrl> urls;

    public String getName() {
        return this.name;
    }

    public String getTranslationKey() {
        return this.translationKey;
    }

    public Map<String, ApprovalPhraseUrl> getUrls() {
        return this.urls;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "Models_ApprovalPhrase{" +
                "translationKey='" + translationKey + '\'' +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", urls=" + urls +
                '}';
    }
}
