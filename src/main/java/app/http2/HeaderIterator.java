package app.http2;

import java.util.Iterator;

/**
 * An iterator for {@link Header Header} elements.
 *
 */
public interface HeaderIterator extends Iterator<Object> {
  /**
   * Returns true while nextHeader still has another header to return.
   */
  @Override
  boolean hasNext();

  /**
   * Returns the next header from this iteration.
   *
   * @return the next header in this iteration
   */
  Header nextHeader();
}
