package app.http2;

/**
 * An HTTP response.
 *
 *
 */
public interface HttpResponse extends HttpMessage {
  /**
   * Returns the status line of this response.
   */
  StatusLine getStatusLine();

  /**
   * Returns the entity enclosed with this response.
   *
   * @return the entity.
   */
  HttpEntity getEntity();

  /**
   * Sets the entity enclosed with this response.
   *
   * @param entity the entity
   */
  void setEntity(HttpEntity entity);
}
