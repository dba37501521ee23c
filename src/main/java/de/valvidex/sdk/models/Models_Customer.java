package de.valvidex.sdk.models;

/** The identification's state as the backend gives it for a token. */
public class Models_Customer {

    private Request request;
    private boolean preEstablishVideoConnection;
    /** The media server of the call and its access token, once an agent takes the call. */
    private String wmsUrl;
    private String wmsAccessToken;

    public static class Request {
        private String status;
        private int positionInQueue = -1;
        private int estimatedWaitingTime = -1;

        public String getStatus() {
            return status;
        }

        public int getPositionInQueue() {
            return positionInQueue;
        }

        public int getEstimatedWaitingTime() {
            return estimatedWaitingTime;
        }

        /** True once the backend has sent both the queue position and the waiting time. */
        public boolean isPositionInitializedByResponse() {
            return positionInQueue >= 0 && estimatedWaitingTime >= 0;
        }
    }

    public Request getRequest() {
        return request;
    }

    public boolean isPreEstablishVideoConnection() {
        return preEstablishVideoConnection;
    }

    public String getWmsUrl() {
        return wmsUrl;
    }

    public String getWmsAccessToken() {
        return wmsAccessToken;
    }
}
