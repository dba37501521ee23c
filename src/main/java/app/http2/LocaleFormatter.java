package app.http2;

import java.util.Locale;

/**
 * Provides text for an integer key in a given locale.
 */
public
interface LocaleFormatter
{
    /**
     * Gets the text for the given key in the context of the given locale.
     *
     * @param key               the text key
     * @param locale            the locale to get the text for
     *
     * @return the requested text
     */
    String
    format(final int key, final Locale locale);

}     // interface LocaleFormatter
