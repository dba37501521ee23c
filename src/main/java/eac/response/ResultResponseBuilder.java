package eac.response;

import result.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Strict builder for ResultResponse with one required attribute, result, settable only once.
 */
public final class ResultResponseBuilder {

  private Result result;
  // one bit per required attribute that is not set yet
  private long attributeFlags = 1;

  /**
   * Runs before the null check, so after a null was rejected setResult may still be called.
   */
  private static void throwIfAlreadySet(boolean isSet, String attribute) {
    if (isSet) throw
      new IllegalStateException("Builder of resultResponse is strict, attribute is already set: " + attribute);
  }

  /**
   * Bit 1 stands for result; the flags are zero only after setResult succeeded.
   */
  private void throwIfIncomplete() {
    if (attributeFlags != 0) throw new IllegalStateException(describeMissingAttributes());
  }

  /**
   * The only possible list here is [result].
   */
  private String describeMissingAttributes() {
    List<String> contexts = new ArrayList<>();
    if (!isResultSet()) contexts.add("result");
    return "Cannot build resultResponse, some of required attributes are not set " + contexts;
  }

  private boolean isResultSet() {
    return (attributeFlags & 1) == 0;
  }

  /**
   * Builds new instance of {@link
   * ResultResponse}.
   * @return An initialized instance.
   * @throws IllegalStateException If some of required attributes are not set.
   */
  public ResultResponse build() {
    // Checked first so ResultResponse never gets a null result, which it dereferences.
    throwIfIncomplete();
    return ResultResponse.create(
      result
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

  public final ResultResponseBuilder setResult(final Result resultValue) {
    throwIfAlreadySet(isResultSet(), "result");
    this.result = Objects.requireNonNull(resultValue, "result");
    // -2 is ~1; 1 & -2 = 0 marks result as set.
    attributeFlags &= -2;
    return this;
  }
}
