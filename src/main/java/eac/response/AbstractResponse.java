/*
 * Base for responses that keep their output as named fields in one shared map; subclasses fill it
 * in their constructors.
 */
package eac.response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractResponse {

  protected final Map<String, Object> responseFields = new HashMap<>();

  AbstractResponse() {
  }

  /**
   * Returns a read-only view, so later setMessageId or setRelatesTo calls still show through it.
   */
  public Map<String, Object> getResponseFields() {
    return Collections.unmodifiableMap(responseFields);
  }

  public void setMessageId(final String messageId) {
    responseFields.put("messageId", messageId);
  }

  public void setRelatesTo(final String relatesTo) {
    responseFields.put("relatesTo", relatesTo);
  }
}
