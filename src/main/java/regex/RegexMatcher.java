package regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import spec.PatternSpec;

/**
 * Matches character sequences against regular expressions, caching the compiled patterns.
 */
public final class RegexMatcher implements CharSequenceMatcher {
    /**
     * This cache holds at most 100 compiled patterns and is shared by every call on this instance.
     */
    private final PatternCache patternCache = new PatternCache(100);

    private RegexMatcher() {
    }

    public static CharSequenceMatcher create() {
        return new RegexMatcher();
    }

    private static boolean matchPattern(
            final CharSequence value,
            final Pattern pattern,
            final boolean partialMatch) {
        final Matcher matcher = pattern.matcher(value);
        // The match has to start at index 0
        if (!matcher.lookingAt()) {
            return false;
        }

        // Check whether the match is complete, otherwise depending on
        // partialMatch, return the result
        if (matcher.matches()) {
            return true;
        }

        // Here a prefix matched but not the whole value. For example, a+ against "aab" matches
        // "aa", so partialMatch is the result.
        return partialMatch;
    }

    @Override
    public boolean matches(final CharSequence value, final PatternSpec pattern, final boolean partialMatch) {
        String p = pattern.getRegex();
        // Without this check, an empty regex would fully match an empty value and would match a
        // prefix of every other value.
        if (p.length() == 0) {
            return false;
        }

        return RegexMatcher.matchPattern(
                value,
                patternCache.getPattern(p),
                partialMatch);
    }
}
