package app.options;

/** Extra data of Options. */
public interface Extra {
}
