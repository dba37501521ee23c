package eac.response;

import java.util.Optional;
import result.Result;
import card.apdu.EncodedDate;
import app.auth.cvc.CardAccessData;
import auth.age.EncodedPublicKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Strict builder for Eac1Response. Each of the five required attributes may be set only once, and
 * build() fails until all are set. Certification authority references are optional and may be
 * added any number of times.
 */
public final class Eac1ResponseBuilder {

  private Result result;
  private Optional certificateHolderAuthorizationTemplate;

  @SuppressWarnings("unchecked")
  private final List<EncodedDate> certificationAuthorityReferences = new ArrayList<>();
  private CardAccessData efCardAccess;
  private EncodedPublicKey idPicc;
  private EncodedDate challenge;
  // one bit per required attribute that is not set yet
  private long attributeFlags = 31;

  /**
   * Bit layout of attributeFlags: 1 result, 2 template, 4 efCardAccess, 8 idPicc, 16 challenge. A
   * cleared bit means the attribute is set.
   */
  private boolean isCertificateHolderAuthorizationTemplateSet() {
    return (attributeFlags & 2) == 0;
  }

  private boolean isChallengeSet() {
    return (attributeFlags & 16) == 0;
  }

  /**
   * Called before the null check in each setter. A rejected null therefore leaves the bit set and
   * the setter can still be called again.
   */
  private static void throwIfAlreadySet(boolean isSet, String attribute) {
    if (isSet) throw
      new IllegalStateException("Builder of eAC1OutputType is strict, attribute is already set: " + attribute);
  }

  /**
   * With strict, the list is copied, so references added to the builder after build() do not reach
   * the built response. For zero or one element, the unmodifiable empty or singleton list already
   * holds no link to the builder's list.
   */
  private static List<EncodedDate> unmodifiableCopy(boolean strict, List<EncodedDate> list) {
    switch (list.size()) {
      case 0: return Collections.emptyList();
      case 1: return Collections.singletonList(list.get(0));
      default:
        if (strict) return Collections.unmodifiableList(new ArrayList<>(list));
        if (list instanceof ArrayList<?>) ((ArrayList<?>) list).trimToSize();
        return Collections.unmodifiableList(list);
    }
  }

  private boolean isEfCardAccessSet() {
    return (attributeFlags & 4) == 0;
  }

  private boolean isIdPiccSet() {
    return (attributeFlags & 8) == 0;
  }

  private boolean isResultSet() {
    return (attributeFlags & 1) == 0;
  }

  /**
   * Names appear in a fixed order. For example, with only result and challenge set the list reads
   * [certificateHolderAuthorizationTemplate, efCardAccess, iDPICC].
   */
  private String describeMissingAttributes() {
    List<String> contexts = new ArrayList<>();
    if (!isResultSet()) contexts.add("result");
    if (!isCertificateHolderAuthorizationTemplateSet()) contexts.add("certificateHolderAuthorizationTemplate");
    if (!isEfCardAccessSet()) contexts.add("efCardAccess");
    if (!isIdPiccSet()) contexts.add("iDPICC");
    if (!isChallengeSet()) contexts.add("challenge");
    return "Cannot build eAC1OutputType, some of required attributes are not set " + contexts;
  }

  /**
   * Zero only after all five setters succeeded; 31 means none did.
   */
  private void throwIfIncomplete() {
    if (attributeFlags != 0) throw new IllegalStateException(describeMissingAttributes());
  }

  /**
   * Null is rejected before adding. Duplicates are kept and insertion order is preserved.
   */
  public final Eac1ResponseBuilder addCertificationAuthorityReference(EncodedDate certificationAuthorityReferenceElement) {
    certificationAuthorityReferences.add(
        Objects.requireNonNull(certificationAuthorityReferenceElement, "certificationAuthorityReferences element"));
    return this;
  }

  /**
   * Builds new instance of {@link
   * Eac1Response}.
   * @return An initialized instance.
   * @throws IllegalStateException If some of required attributes are not set.
   */
  public Eac1Response build() throws IOException {
    // Must come first, because unset fields are null and the Eac1Response constructor dereferences
    // every one of them.
    throwIfIncomplete();
    return Eac1Response.create(
      result,
      certificateHolderAuthorizationTemplate,
      unmodifiableCopy(true, certificationAuthorityReferences),
      efCardAccess,
      idPicc,
      challenge
    );
  }

  /**
   * Sets {@code certificateHolderAuthorizationTemplate} attribute to be used
   * for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param certificateHolderAuthorizationTemplateValue The value to use.
   * @throws NullPointerException If {@code certificateHolderAuthorizationTemplateValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final Eac1ResponseBuilder setCertificateHolderAuthorizationTemplate(final Optional certificateHolderAuthorizationTemplateValue) {
    throwIfAlreadySet(isCertificateHolderAuthorizationTemplateSet(), "certificateHolderAuthorizationTemplate");
    this.certificateHolderAuthorizationTemplate = Objects.requireNonNull(certificateHolderAuthorizationTemplateValue, "certificateHolderAuthorizationTemplate");
    // -3 is ~2 and clears only the template bit; 31 & -3 = 29.
    attributeFlags &= -3;
    return this;
  }

  /**
   * Sets {@code challenge} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param challengeValue The value to use.
   * @throws NullPointerException If {@code challengeValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final Eac1ResponseBuilder setChallenge(final EncodedDate challengeValue) {
    throwIfAlreadySet(isChallengeSet(), "challenge");
    this.challenge = Objects.requireNonNull(challengeValue, "challenge");
    // -17 is ~16; from 31 this gives 15.
    attributeFlags &= -17;
    return this;
  }

  /**
   * Sets {@code efCardAccess} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param efCardAccessValue The value to use.
   * @throws NullPointerException If {@code efCardAccessValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final Eac1ResponseBuilder setEfCardAccess(final CardAccessData efCardAccessValue) {
    throwIfAlreadySet(isEfCardAccessSet(), "efCardAccess");
    this.efCardAccess = Objects.requireNonNull(efCardAccessValue, "efCardAccess");
    // -5 is ~4 and clears only the efCardAccess bit.
    attributeFlags &= -5;
    return this;
  }

  /**
   * Sets {@code iDPICC} attribute to be used for the built instance.
   *
   * <p>The builder is strict, so this method must not be called more than once.
   * @param idPiccValue The value to use.
   * @throws NullPointerException If {@code idPiccValue} is {@code null}.
   * @throws IllegalStateException If the attribute is already set.
   */

  public final Eac1ResponseBuilder setIdPicc(final EncodedPublicKey idPiccValue) {
    throwIfAlreadySet(isIdPiccSet(), "iDPICC");
    this.idPicc = Objects.requireNonNull(idPiccValue, "iDPICC");
    // -9 is ~8 and clears only the idPicc bit.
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

  public final Eac1ResponseBuilder setResult(final Result responseResultValue) {
    throwIfAlreadySet(isResultSet(), "result");
    this.result = Objects.requireNonNull(responseResultValue, "result");
    // -2 is ~1 and clears only the result bit.
    attributeFlags &= -2;
    return this;
  }
}
