package fm.liveswitch;

/** A function with an id. */
public interface IFunctionDelegate1<T, R> extends IFunction1<T, R> {
    String getId();
}
