package spec;

/** A pattern given by its regular expression. */
public interface PatternSpec {
    String getRegex();
}
