package eac.response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Strict builder for StartPaosResponse. The four attributes are required and each is settable
 * once; API versions are optional and may be added repeatedly.
 */
public final class StartPaosResponseBuilder {

  private String contextHandle;
  private String slotHandle;
  private String sessionIdentifier;
  private UserAgent userAgent;
  @SuppressWarnings("unchecked")
  private final List<ApiVersion> supportedApiVersions = new ArrayList<>();
  // one bit per required attribute that is not set yet
  private long attributeFlags = 15;

  /**
   * Runs before the null check, so a setter that threw on null may be called again.
   */
  private static void throwIfAlreadySet(boolean isSet, String attribute) {
    if (isSet) throw
      new IllegalStateException("Builder of startPAOS is strict, attribute is already set: " + attribute);
  }

  /**
   * With strict, the list is copied, so versions added after build() do not change the built
   * response. Zero or one element gives an empty or singleton list.
   */
  private static List<ApiVersion> unmodifiableCopy(boolean strict, List<ApiVersion> list) {
    switch (list.size()) {
      case 0: return Collections.emptyList();
      case 1: return Collections.singletonList(list.get(0));
      default:
        if (strict) return Collections.unmodifiableList(new ArrayList<>(list));
        if (list instanceof ArrayList<?>) ((ArrayList<?>) list).trimToSize();
        return Collections.unmodifiableList(list);
    }
  }

  /**
   * Names appear in bit order. For example, with only userAgent set it lists contextHandle,
   * slotHandle, sessionIdentifier.
   */
  private String describeMissingAttributes() {
    List<String> contexts = new ArrayList<>();
    if (!isContextHandleSet()) contexts.add("contextHandle");
    if (!isSlotHandleSet()) contexts.add("slotHandle");
    if (!isSessionIdentifierSet()) contexts.add("sessionIdentifier");
    if (!isUserAgentSet()) contexts.add("userAgent");
    return "Cannot build startPAOS, some of required attributes are not set " + contexts;
  }

  /**
   * Zero only when all four bits are cleared; 15 means none are set.
   */
  private void throwIfIncomplete() {
    if (attributeFlags != 0) throw new IllegalStateException(describeMissingAttributes());
  }

  /**
   * Bit layout: 1 contextHandle, 2 slotHandle, 4 sessionIdentifier, 8 userAgent.
   */
  private boolean isContextHandleSet() {
    return (attributeFlags & 1) == 0;
  }

  private boolean isSessionIdentifierSet() {
    return (attributeFlags & 4) == 0;
  }

  private boolean isSlotHandleSet() {
    return (attributeFlags & 2) == 0;
  }

  private boolean isUserAgentSet() {
    return (attributeFlags & 8) == 0;
  }

  /**
   * Null is rejected; duplicates are kept and order is preserved.
   */
  public final StartPaosResponseBuilder addSupportedApiVersion(ApiVersion supportedApiVersionObjectsElement) {
    supportedApiVersions.add(
        Objects.requireNonNull(supportedApiVersionObjectsElement, "supportedApiVersionObjects element"));
    return this;
  }

  /**
   * Builds new instance of {@link
   * StartPaosResponse}.
   * @return An initialized instance.
   * @throws IllegalStateException If some of required attributes are not set.
   */
  public StartPaosResponse build() {
    // Checked first so none of the four values passed on is null.
    throwIfIncomplete();
    return StartPaosResponse.create(
      contextHandle,
      slotHandle,
      sessionIdentifier,
      userAgent,
      unmodifiableCopy(true, supportedApiVersions)
    );
  }

  /**
   * Sets {@code contextHandle} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param contextHandleValue The value to use.
   * @throws NullPointerException If {@code contextHandleValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final StartPaosResponseBuilder setContextHandle(final String contextHandleValue) {
    throwIfAlreadySet(isContextHandleSet(), "contextHandle");
    this.contextHandle = Objects.requireNonNull(contextHandleValue, "contextHandle");;
    // -2 is ~1; 15 & -2 = 14.
    attributeFlags &= -2;
    return this;
  }

  /**
   * Sets {@code sessionIdentifier} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param sessionIdentifierValue The value to use.
   * @throws NullPointerException If {@code sessionIdentifierValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final StartPaosResponseBuilder setSessionIdentifier(final String sessionIdentifierValue) {
    throwIfAlreadySet(isSessionIdentifierSet(), "sessionIdentifier");
    this.sessionIdentifier = Objects.requireNonNull(sessionIdentifierValue, "sessionIdentifier");;
    // -5 is ~4 and clears only the sessionIdentifier bit.
    attributeFlags &= -5;
    return this;
  }

  /**
   * Sets {@code slotHandle} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param slotHandleValue The value to use.
   * @throws NullPointerException If {@code slotHandleValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final StartPaosResponseBuilder setSlotHandle(final String slotHandleValue) {
    throwIfAlreadySet(isSlotHandleSet(), "slotHandle");
    this.slotHandle = Objects.requireNonNull(slotHandleValue, "slotHandle");;
    // -3 is ~2 and clears only the slotHandle bit.
    attributeFlags &= -3;
    return this;
  }

  /**
   * Sets {@code userAgent} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param userAgentValue The value to use.
   * @throws NullPointerException If {@code userAgentValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final StartPaosResponseBuilder setUserAgent(final UserAgent userAgentValue) {
    throwIfAlreadySet(isUserAgentSet(), "userAgent");
    this.userAgent = Objects.requireNonNull(userAgentValue, "userAgent");;
    // -9 is ~8 and clears only the userAgent bit.
    attributeFlags &= -9;
    return this;
  }
}
