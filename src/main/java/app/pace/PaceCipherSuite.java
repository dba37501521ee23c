/*
 * Maps PACE algorithm OIDs to a cipher suite and its key length in bytes.
 */
package app.pace;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.util.Objects;

import oids.PaceOids;

public enum PaceCipherSuite {
   DESede(0),
   AES128(16),
   AES192(24),
   AES256(32);

   private final int keyLength;

   private PaceCipherSuite(int keyLength) {
      this.keyLength = keyLength;
   }

   public static PaceCipherSuite fromOid(ASN1ObjectIdentifier oid) {
      if (Objects.equals(oid, PaceOids.AES_128)) {
         return AES128;
      } else if (Objects.equals(oid, PaceOids.AES_192)) {
         return AES192;
      } else if (Objects.equals(oid, PaceOids.AES_256)) {
         return AES256;
      } else {
         // fromOid never returns DESede. A null OID also reaches this line, where getId throws
         // NullPointerException.
         throw new IllegalArgumentException("Unsupported PACE OID " + oid.getId());
      }
   }

   /**
    * The length is returned boxed, so callers compare it with equals or unbox it.
    */
   public Integer getKeyLength() {
      return this.keyLength;
   }
}
