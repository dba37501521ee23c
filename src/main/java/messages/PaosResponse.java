package messages;

/**
 * A message received from the eID server; every one carries the MessageID of its SOAP header.
 */
public class PaosResponse {

    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
