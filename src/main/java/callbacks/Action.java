package callbacks;

/** Work to run once the ident session is ready. */
public interface Action {
    void run();
}
