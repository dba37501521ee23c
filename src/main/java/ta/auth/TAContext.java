/*
 * Immutable value that holds everything terminal authentication needs: a card CommandProcessor, TA
 * infos, a terminal certificate and optional authenticated auxiliary data. builder() starts a
 * staged builder whose step interfaces force the setters into a fixed order: card, then tAInfos,
 * then terminal certificate, then auxiliary data, then build. The Builder records which attributes
 * are still unset in a four-bit mask. Each setter rejects null and a second call, and build
 * refuses to run until every bit is cleared. equals and hashCode cover all four fields.
 */
package ta.auth;

import java.util.Optional;
import card.apdu.CommandProcessor;
import app.auth.cvc.CvcRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class TAContext implements TAContextSource {
   private final CommandProcessor card;
   private final Iterable tAInfos;
   private final CvcRequest terminalCertificate;
   private final Optional authenticatedAuxiliaryData;

   /**
    * The Builder is typed as CardStep, so the chain must start with setCard; each step then
    * exposes only the next setter.
    */
   public static TAContext.CardStep builder() {
      return new TAContext.Builder();
   }

   /**
    * Reached only from Builder.build, which has already checked that every field is set and
    * non-null, so equals, hashCode and toString never check for null.
    */
   private TAContext(CommandProcessor card, Iterable tAInfos, CvcRequest terminalCertificate, Optional authenticatedAuxiliaryData) {
      this.card = card;
      this.tAInfos = tAInfos;
      this.terminalCertificate = terminalCertificate;
      this.authenticatedAuxiliaryData = authenticatedAuxiliaryData;
   }

   public CvcRequest getTerminalCertificate() {
      return this.terminalCertificate;
   }

   public Optional getAuthenticatedAuxiliaryData() {
      return this.authenticatedAuxiliaryData;
   }

   public CommandProcessor getCard() {
      return this.card;
   }

   public Iterable getTAInfos() {
      return this.tAInfos;
   }

   public boolean equals(Object another) {
      if (this == another) {
         return true;
      } else {
         // instanceof is false for null, so equals(null) returns false without reaching
         // fieldsEqual.
         return another instanceof TAContext && this.fieldsEqual((TAContext)another);
      }
   }

   private boolean fieldsEqual(TAContext another) {
      return this.card.equals(another.card) && this.tAInfos.equals(another.tAInfos) && this.terminalCertificate.equals(another.terminalCertificate) && this.authenticatedAuxiliaryData.equals(another.authenticatedAuxiliaryData);
   }

   public int hashCode() {
      // Each step computes h = 33*h + fieldHash, because h + (h << 5) equals 33h; int overflow
      // wraps silently. For example, if card.hashCode() is 0, then h becomes 5381*33 = 177573
      // after the first step.
      int h = 5381;
      h += (h << 5) + this.card.hashCode();
      h += (h << 5) + this.tAInfos.hashCode();
      h += (h << 5) + this.terminalCertificate.hashCode();
      h += (h << 5) + this.authenticatedAuxiliaryData.hashCode();
      return h;
   }

   public String toString() {
      CommandProcessor card = this.card;
      Iterable tAInfos = this.tAInfos;
      CvcRequest terminalCertificate = this.terminalCertificate;
      Optional authenticatedAuxiliaryData = this.authenticatedAuxiliaryData;
      return "TAContext{"
              + "card=" + card
              + ", "
              + "tAInfos=" + tAInfos
              + ", "
              + "terminalCertificate=" + terminalCertificate
              + ", "
              + "authenticatedAuxiliaryData=" + authenticatedAuxiliaryData
              + "}";
   }

   /**
    * Final stage of the chain: only build is visible here.
    */
   public interface BuildStep {
      TAContext build();
   }

   /**
    * Fourth stage of the chain; an empty Optional is an acceptable value.
    */
   public interface AuxiliaryDataStep {
      TAContext.BuildStep setAuthenticatedAuxiliaryData(Optional authenticatedAuxiliaryData);
   }

   public interface TerminalCertStep {
      TAContext.AuxiliaryDataStep setTerminalCertificate(CvcRequest terminalCertificate);
   }

   public interface TAInfosStep {
      TAContext.TerminalCertStep setTAInfos(Iterable tAInfos);
   }

   public interface CardStep {
      TAContext.TAInfosStep setCard(CommandProcessor card);
   }

   /**
    * One object implements every step interface, so each setter returns this. A caller holding the
    * concrete Builder type can call the setters in any order, and the bit checks still catch
    * duplicate and missing attributes at run time.
    */
   public static final class Builder implements TAContext.CardStep, TAContext.TAInfosStep, TAContext.TerminalCertStep, TAContext.AuxiliaryDataStep, TAContext.BuildStep {
      private CommandProcessor card;
      private Iterable tAInfos;
      private CvcRequest terminalCertificate;
      private Optional authenticatedAuxiliaryData;
      // one bit per required attribute that is not yet set
      private long initBits;

      private Builder() {
         // 15 is binary 1111, one bit per attribute: card 1, tAInfos 2, terminalCertificate 4,
         // authenticatedAuxiliaryData 8.
         this.initBits = 15L;
      }

      public final TAContext.Builder setCard(CommandProcessor card) {
         // The duplicate check runs first, so a second call throws IllegalStateException and
         // leaves the stored value unchanged. If requireNonNull throws on null, the bit stays set
         // and the attribute still counts as missing.
         checkNotSet(this.isCardSet(), "card");
         this.card = Objects.requireNonNull(card, "card");
         // -2L is ~1L, so this clears bit 0: for example, 15 & -2 = 14.
         this.initBits &= -2L;
         return this;
      }

      public final TAContext.Builder setTAInfos(Iterable tAInfos) {
         checkNotSet(this.isTAInfosSet(), "tAInfos");
         this.tAInfos = Objects.requireNonNull(tAInfos, "tAInfos");
         // -3L is ~2L, so this clears bit 1: for example, 14 & -3 = 12.
         this.initBits &= -3L;
         return this;
      }

      public final TAContext.Builder setTerminalCertificate(CvcRequest terminalCertificate) {
         checkNotSet(this.isTerminalCertificateSet(), "terminalCertificate");
         this.terminalCertificate = Objects.requireNonNull(terminalCertificate, "terminalCertificate");
         // -5L is ~4L, so this clears bit 2: for example, 12 & -5 = 8.
         this.initBits &= -5L;
         return this;
      }

      /**
       * The Optional itself must be non-null, but Optional.empty() counts as set.
       */
      public final TAContext.Builder setAuthenticatedAuxiliaryData(Optional authenticatedAuxiliaryData) {
         checkNotSet(this.isAuxiliaryDataSet(), "authenticatedAuxiliaryData");
         this.authenticatedAuxiliaryData = Objects.requireNonNull(authenticatedAuxiliaryData, "authenticatedAuxiliaryData");
         // -9L is ~8L, so this clears the last bit: for example, 8 & -9 = 0, and build is now
         // allowed.
         this.initBits &= -9L;
         return this;
      }

      /**
       * Building does not reset the mask, so calling build again returns another TAContext equal
       * to the first.
       */
      public TAContext build() {
         this.checkAllSet();
         return new TAContext(this.card, this.tAInfos, this.terminalCertificate, this.authenticatedAuxiliaryData);
      }

      private boolean isCardSet() {
         // A cleared bit means the attribute is set; each is...Set method below tests its own bit
         // the same way.
         return (this.initBits & 1L) == 0L;
      }

      private boolean isTAInfosSet() {
         return (this.initBits & 2L) == 0L;
      }

      private boolean isTerminalCertificateSet() {
         return (this.initBits & 4L) == 0L;
      }

      private boolean isAuxiliaryDataSet() {
         return (this.initBits & 8L) == 0L;
      }

      private static void checkNotSet(boolean isSet, String name) {
         if (isSet) {
            throw new IllegalStateException("Builder of TAContext is strict, attribute is already set: " + name);
         }
      }

      private void checkAllSet() {
         // Any remaining bit means at least one attribute is missing.
         if (this.initBits != 0L) {
            throw new IllegalStateException(this.missingAttributesMessage());
         }
      }

      /**
       * Names are listed in the fixed setter order: for example, initBits 12 gives
       * [terminalCertificate, authenticatedAuxiliaryData].
       */
      private String missingAttributesMessage() {
         List<String> attributes = new ArrayList();
         if (!this.isCardSet()) {
            attributes.add("card");
         }
         if (!this.isTAInfosSet()) {
            attributes.add("tAInfos");
         }
         if (!this.isTerminalCertificateSet()) {
            attributes.add("terminalCertificate");
         }
         if (!this.isAuxiliaryDataSet()) {
            attributes.add("authenticatedAuxiliaryData");
         }
         return "Cannot build TAContext, some of required attributes are not set " + attributes;
      }
   }
}
