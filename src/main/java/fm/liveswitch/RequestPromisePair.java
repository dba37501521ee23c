package fm.liveswitch;

/** A request and the promise fulfilled when it is answered. */
class RequestPromisePair<T> {
    private final T request;
    private final Promise<Object> fulfillmentPromise;

    public RequestPromisePair(T request, Promise<Object> fulfillmentPromise) {
        this.request = request;
        this.fulfillmentPromise = fulfillmentPromise;
    }

    public T getRequest() { return request; }
    public Promise<Object> getFulfillmentPromise() { return fulfillmentPromise; }
}
