package eac.response;

import result.Result;
import card.apdu.ResponseApdu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Strict builder for TransmitResponse. Result is required and settable once; APDUs may be added
 * any number of times, including none.
 */
public final class TransmitResponseBuilder {

  private Result result;
  @SuppressWarnings("unchecked")
  private final List<ResponseApdu> responseApdus = new ArrayList<>();
  // one bit per required attribute that is not set yet
  private long attributeFlags = 1;

  private static void throwIfAlreadySet(boolean isSet, String attribute) {
    if (isSet) throw
      new IllegalStateException("Builder of transmitResponse is strict, attribute is already set: " + attribute);
  }

  /**
   * With strict, the list is copied, so APDUs added after build() do not change the built
   * response.
   */
  private static List<ResponseApdu> unmodifiableCopy(boolean strict, List<ResponseApdu> list) {
    switch (list.size()) {
      case 0: return Collections.emptyList();
      case 1: return Collections.singletonList(list.get(0));
      default:
        if (strict) return Collections.unmodifiableList(new ArrayList<>(list));
        if (list instanceof ArrayList<?>) ((ArrayList<?>) list).trimToSize();
        return Collections.unmodifiableList(list);
    }
  }

  private String describeMissingAttributes() {
    List<String> contexts = new ArrayList<>();
    if (!isResultSet()) contexts.add("result");
    return "Cannot build transmitResponse, some of required attributes are not set " + contexts;
  }

  private void throwIfIncomplete() {
    if (attributeFlags != 0) throw new IllegalStateException(describeMissingAttributes());
  }

  private boolean isResultSet() {
    return (attributeFlags & 1) == 0;
  }

  /**
   * Null is rejected; duplicates are kept in call order, which is the order of "outputAPDUs".
   */
  public final TransmitResponseBuilder addResponseApdu(ResponseApdu responseAPDUsElement) {
    responseApdus.add(
        Objects.requireNonNull(responseAPDUsElement, "responseAPDUs element"));
    return this;
  }

  /**
   * Builds new instance of {@link
   * TransmitResponse}.
   * @return An initialized instance.
   * @throws IllegalStateException If some of required attributes are not set.
   */
  public TransmitResponse build() {
    // Checked first so TransmitResponse never gets a null result.
    throwIfIncomplete();
    return TransmitResponse.create(
      result,
      unmodifiableCopy(true, responseApdus)
    );
  }

  /**
   * Sets {@code result} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param resultValue The value to use.
   * @throws NullPointerException If {@code resultValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final TransmitResponseBuilder setResult(final Result resultValue) {
    throwIfAlreadySet(isResultSet(), "result");
    this.result = Objects.requireNonNull(resultValue, "result");;
    // -2 is ~1; 1 & -2 = 0 marks result as set.
    attributeFlags &= -2;
    return this;
  }
}
