/*
 * Concrete PromiseBase, created directly and settled through resolve or reject.
 */
package fm.liveswitch;

public class Promise<T> extends PromiseBase<T> {
    public Promise() {
    }
}
