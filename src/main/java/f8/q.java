package f8;

/** A set of byte strings to select from, compiled to the trie that k() returns. */
public final class q {
    private final int[] trie;

    public q(int[] trie) {
        this.trie = trie;
    }

    public int[] k() {
        return trie;
    }
}
