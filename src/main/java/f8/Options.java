package f8;

/** A set of byte strings to select from, compiled to the trie that trie() returns. */
public final class Options {
    private final int[] trie;

    public Options(int[] trie) {
        this.trie = trie;
    }

    public int[] trie() {
        return trie;
    }
}
