/*
 * Immutable PACE result holding card access data, optional old and new CAR, the card's public key,
 * session keys and an optional card channel. The builder collects the five attributes and refuses
 * to build until all are set, which gives a result without a channel. withCard then makes a copy
 * whose channel wraps a plain link with the session keys. equals, hashCode and toString ignore the
 * channel.
 */
package pace;

import app.securechannel.SecureCommandChannel;
import card.apdu.CommandProcessor;

import app.auth.cvc.CardAccessData;
import app.securechannel.SessionKeys;
import auth.age.EncodedPublicKey;
import java.util.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PaceResultImpl implements PaceResult {
  private final CardAccessData cardAccess;
  private final Optional newCar;
  private final Optional oldCar;
  private final EncodedPublicKey idPicc;
  private final SessionKeys sessionKeys;
  private final CommandProcessor card;

  private PaceResultImpl(CardAccessData cardAccess, Optional newCar, Optional oldCar, EncodedPublicKey idPicc, SessionKeys sessionKeys) {
    this.cardAccess = cardAccess;
    this.newCar = newCar;
    this.oldCar = oldCar;
    this.idPicc = idPicc;
    this.sessionKeys = sessionKeys;
    // Results from the builder have no channel, so getCard returns null until withCard has been
    // used.
    this.card = null;
  }

  private PaceResultImpl(PaceResultImpl result, CommandProcessor link) {
    this.cardAccess = result.cardAccess;
    this.newCar = result.newCar;
    this.oldCar = result.oldCar;
    this.idPicc = result.idPicc;
    this.sessionKeys = result.sessionKeys;
    // The channel is created from the copied result's session keys, so commands over the link use
    // the same keys stored in this result.
    this.card = new SecureCommandChannel(link, result.sessionKeys);
  }

  /**
   * The same result with the secure messaging channel over the given plain link to the card.
   */
  public PaceResultImpl withCard(CommandProcessor link) {
    return new PaceResultImpl(this, link);
  }

  @Override
  public CommandProcessor getCard() {
    return this.card;
  }

  private boolean fieldsEqual(PaceResultImpl other) {
    // The card channel is left out, so a result and its withCard copy compare equal.
    return this.cardAccess.equals(other.cardAccess) && this.newCar.equals(other.newCar) && this.oldCar.equals(other.oldCar) && this.idPicc.equals(other.idPicc) && this.sessionKeys.equals(other.sessionKeys);
  }

  public static PaceResultImpl.PaceResultBuilder builder() {
    return new PaceResultImpl.PaceResultBuilder();
  }

  @Override
  public Optional getOldCar() {
    return this.oldCar;
  }

  @Override
  public CardAccessData getCardAccess() {
    return this.cardAccess;
  }

  @Override
  public SessionKeys getSessionKeys() {
    return this.sessionKeys;
  }

  @Override
  public EncodedPublicKey getIdPicc() {
    return this.idPicc;
  }

  @Override
  public Optional getNewCar() {
    return this.newCar;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else {
      return o instanceof PaceResultImpl && this.fieldsEqual((PaceResultImpl)o);
    }
  }

  @Override
  public int hashCode() {
    int h = 5381;
    // Each step computes h = h * 33 + fieldHash, because h + (h << 5) is 33h. Starting from 5381,
    // the first step gives 177573 + cardAccess.hashCode(). The int overflows silently and wraps.
    h += (h << 5) + this.cardAccess.hashCode();
    h += (h << 5) + this.newCar.hashCode();
    h += (h << 5) + this.oldCar.hashCode();
    h += (h << 5) + this.idPicc.hashCode();
    h += (h << 5) + this.sessionKeys.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "PACEResult{eFCardAccess=" + this.cardAccess + ", newCAR=" + this.newCar + ", oldCAR=" + this.oldCar + ", iDPICC=" + this.idPicc + ", sMKeys=" + this.sessionKeys + "}";
  }

  public static final class PaceResultBuilder {
    private CardAccessData cardAccess;
    private Optional newCar;
    private Optional oldCar;
    private EncodedPublicKey idPicc;
    private SessionKeys sessionKeys;
    // Bitmaske der noch nicht gesetzten Pflichtattribute
    private long missingFlags = 31L;

    private PaceResultBuilder() {
    }

    /**
     * Bit 1 is eFCardAccess, 2 is newCAR, 4 is oldCAR, 8 is iDPICC and 16 is sMKeys; the start
     * value 31 marks all five as missing. After only setCardAccess and setIdPicc, flags are 31 &
     * ~1 & ~8 = 22, and the message lists newCAR, oldCAR and sMKeys.
     */
    private String missingAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((this.missingFlags & 1L) != 0L) {
        attributes.add("eFCardAccess");
      }

      if ((this.missingFlags & 2L) != 0L) {
        attributes.add("newCAR");
      }

      if ((this.missingFlags & 4L) != 0L) {
        attributes.add("oldCAR");
      }

      if ((this.missingFlags & 8L) != 0L) {
        attributes.add("iDPICC");
      }

      if ((this.missingFlags & 16L) != 0L) {
        attributes.add("sMKeys");
      }

      return "Cannot build PACEResult, some of required attributes are not set " + attributes;
    }

    public PaceResultImpl build() {
      // Any remaining bit means an attribute was never set. Null cannot slip in, since each setter
      // rejects null before clearing its bit.
      if (this.missingFlags != 0L) {
        throw new IllegalStateException(this.missingAttributesMessage());
      } else {
        return new PaceResultImpl(this.cardAccess, this.newCar, this.oldCar, this.idPicc, this.sessionKeys);
      }
    }

    public PaceResultImpl.PaceResultBuilder setCardAccess(CardAccessData cardAccess) {
      this.cardAccess = (CardAccessData) Objects.requireNonNull(cardAccess, "eFCardAccess");
      // -2L is ~1L, so only the eFCardAccess bit is cleared. The other setters use ~2, ~4, ~8 and
      // ~16 the same way, and calling a setter again just replaces the value.
      this.missingFlags &= -2L;
      return this;
    }

    public PaceResultImpl.PaceResultBuilder setIdPicc(EncodedPublicKey idPicc) {
      this.idPicc = (EncodedPublicKey)Objects.requireNonNull(idPicc, "iDPICC");
      this.missingFlags &= -9L;
      return this;
    }

    public PaceResultImpl.PaceResultBuilder setNewCar(Optional newCar) {
      // An empty Optional is allowed and counts as set; only a null Optional is rejected.
      this.newCar = (Optional)Objects.requireNonNull(newCar, "newCAR");
      this.missingFlags &= -3L;
      return this;
    }

    public PaceResultImpl.PaceResultBuilder setOldCar(Optional oldCar) {
      this.oldCar = (Optional)Objects.requireNonNull(oldCar, "oldCAR");
      this.missingFlags &= -5L;
      return this;
    }

    public PaceResultImpl.PaceResultBuilder setSessionKeys(SessionKeys sessionKeys) {
      this.sessionKeys = (SessionKeys)Objects.requireNonNull(sessionKeys, "sMKeys");
      this.missingFlags &= -17L;
      return this;
    }
  }
}
