package eac.response;

import java.util.Optional;
import result.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Strict builder for Eac2Response. All five attributes are required; because null is rejected, a
 * part without content is passed as an empty Optional.
 */
public final class Eac2ResponseBuilder {

  private Result result;
  private Optional efCardSecurity;
  private Optional authenticationToken;
  private Optional nonce;
  private Optional challenge;
  // one bit per required attribute that is not set yet
  private long attributeFlags = 31;

  /**
   * Bit layout: 1 result, 2 efCardSecurity, 4 authenticationToken, 8 nonce, 16 challenge. A
   * cleared bit means set.
   */
  private boolean isAuthenticationTokenSet() {
    return (attributeFlags & 4) == 0;
  }

  private boolean isChallengeSet() {
    return (attributeFlags & 16) == 0;
  }

  /**
   * Runs before the null check, so a setter that threw on null may be called again.
   */
  private static void throwIfAlreadySet(boolean isSet, String attribute) {
    if (isSet) throw
      new IllegalStateException("Builder of eAC2OutputType is strict, attribute is already set: " + attribute);
  }

  /**
   * Zero only after all five setters succeeded; even an unused part must be set.
   */
  private void throwIfIncomplete() {
    if (attributeFlags != 0) throw new IllegalStateException(describeMissingAttributes());
  }

  private boolean isEfCardSecuritySet() {
    return (attributeFlags & 2) == 0;
  }

  /**
   * Names appear in bit order. For example, with only result set it lists efCardSecurity,
   * authenticationToken, nonce, challenge.
   */
  private String describeMissingAttributes() {
    List<String> contexts = new ArrayList<>();
    if (!isResultSet()) contexts.add("result");
    if (!isEfCardSecuritySet()) contexts.add("efCardSecurity");
    if (!isAuthenticationTokenSet()) contexts.add("authenticationToken");
    if (!isNonceSet()) contexts.add("nonce");
    if (!isChallengeSet()) contexts.add("challenge");
    return "Cannot build eAC2OutputType, some of required attributes are not set " + contexts;
  }

  private boolean isNonceSet() {
    return (attributeFlags & 8) == 0;
  }

  private boolean isResultSet() {
    return (attributeFlags & 1) == 0;
  }

  /**
   * Sets {@code authenticationToken} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param authenticationTokenValue The value to use.
   * @throws NullPointerException If {@code authenticationTokenValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final Eac2ResponseBuilder setAuthenticationToken(final Optional authenticationTokenValue) {
    throwIfAlreadySet(isAuthenticationTokenSet(), "authenticationToken");
    this.authenticationToken = Objects.requireNonNull(authenticationTokenValue, "authenticationToken");
    // -5 is ~4; 31 & -5 = 27.
    attributeFlags &= -5;
    return this;
  }

  /**
   * Builds new instance of {@link
   * Eac2Response}.
   * @return An initialized instance.
   * @throws IllegalStateException If some of required attributes are not set.
   */
  public Eac2Response build() {
    // Checked first so no null attribute reaches the Eac2Response constructor, which calls methods
    // on all of them.
    throwIfIncomplete();
    return Eac2Response.create(
      result,
      efCardSecurity,
      authenticationToken,
      nonce,
      challenge
    );
  }

  /**
   * Sets {@code challenge} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param challengeValue The value to use.
   * @throws NullPointerException If {@code challengeValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final Eac2ResponseBuilder setChallenge(final Optional challengeValue) {
    throwIfAlreadySet(isChallengeSet(), "challenge");
    this.challenge = Objects.requireNonNull(challengeValue, "challenge");
    // -17 is ~16 and clears only the challenge bit.
    attributeFlags &= -17;
    return this;
  }

  /**
   * Sets {@code efCardSecurity} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param efCardSecurityValue The value to use.
   * @throws NullPointerException If {@code efCardSecurityValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final Eac2ResponseBuilder setEfCardSecurity(final Optional efCardSecurityValue) {
    throwIfAlreadySet(isEfCardSecuritySet(), "efCardSecurity");
    this.efCardSecurity = Objects.requireNonNull(efCardSecurityValue, "efCardSecurity");
    // -3 is ~2 and clears only the efCardSecurity bit.
    attributeFlags &= -3;
    return this;
  }

  /**
   * Sets {@code nonce} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param nonceValue The value to use.
   * @throws NullPointerException If {@code nonceValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final Eac2ResponseBuilder setNonce(final Optional nonceValue) {
    throwIfAlreadySet(isNonceSet(), "nonce");
    this.nonce = Objects.requireNonNull(nonceValue, "nonce");
    // -9 is ~8 and clears only the nonce bit.
    attributeFlags &= -9;
    return this;
  }

  /**
   * Sets {@code result} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param responseResultValue The value to use.
   * @throws NullPointerException If {@code responseResultValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final Eac2ResponseBuilder setResult(final Result responseResultValue) {
    throwIfAlreadySet(isResultSet(), "result");
    this.result = Objects.requireNonNull(responseResultValue, "result");
    // -2 is ~1 and clears only the result bit.
    attributeFlags &= -2;
    return this;
  }
}
