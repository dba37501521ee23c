package de.valvidex.sdk.models;

/** The identification's state as the backend gives it for a token. */
public class Models_Customer {

    private Request request;
    private boolean preEstablishVideoConnection;

    public static class Request {
        private String status;

        public String getStatus() {
            return status;
        }
    }

    public Request getRequest() {
        return request;
    }

    public boolean isPreEstablishVideoConnection() {
        return preEstablishVideoConnection;
    }
}
