package io.digest;

import C8.x_2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Every written byte goes only to the digest; nothing is stored or sent anywhere else.
 */
public class DigestOutputStream extends OutputStream {

   protected x_2 digest;

   @Override
   public void write(int b) throws IOException {
      digest.update((byte) b);
   }

   @Override
   public void write(byte[] b, int off, int len) throws IOException {
      digest.update(b, off, len);
   }

   public DigestOutputStream(x_2 digest) {
      super();
      this.digest = digest;
   }

   public x_2 getDigest() {
      return digest;
   }

}
