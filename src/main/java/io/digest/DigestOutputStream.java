/*
 * Feeds every byte written through the OutputStream methods into the wrapped Bouncy Castle digest
 * and stores nothing else, so code that writes to a stream can be hashed; read the result through
 * getDigest.
 */
package io.digest;

import org.bouncycastle.crypto.Digest;

import java.io.IOException;
import java.io.OutputStream;

public class DigestOutputStream extends OutputStream {

   protected Digest digest;

   @Override
   public void write(int b) throws IOException {
      digest.update((byte) b);
   }

   @Override
   public void write(byte[] b, int off, int len) throws IOException {
      digest.update(b, off, len);
   }

   public DigestOutputStream(Digest digest) {
      super();
      this.digest = digest;
   }

   public Digest getDigest() {
      return digest;
   }

}
