/*
 * Declares one operation: matching a character sequence against a pattern spec, with an option to
 * accept a partial match.
 */
package regex;

import spec.PatternSpec;

public interface CharSequenceMatcher {

    boolean matches(CharSequence value, PatternSpec pattern, boolean partialMatch);
}
