/*
 * Presents one fixed alias to the TLS client handshake and answers with a certificate chain and
 * private key loaded once through CertificateLoader when it is built. Only the client-side lookups
 * work: listing client aliases and every server-side method throw UnsupportedOperationException.
 */
package app.http;

import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.net.ssl.X509KeyManager;

/*
 * Implementation of a X509KeyManager which contains only one single Key-Material alias
 */
public class SingleAliasKeyManager implements X509KeyManager {

   private final String alias;
  private final X509Certificate[] certificateChain;
   private final PrivateKey privateKey;

   /**
    * If no provider is configured, both stored values are null, and the handshake then gets null
    * for the alias it was told to use.
    */
   public SingleAliasKeyManager(String alias) throws IOException, NoSuchAlgorithmException, CertificateException, InvalidKeySpecException {
      this.alias = alias;
      CertificateLoader certificateLoader = new CertificateLoader();
      this.certificateChain = certificateLoader.loadCertificateChain();
      this.privateKey = certificateLoader.loadPrivateKey();
   }

   @Override
   public final String[] getClientAliases(String keyType, Principal[] issuers) {
      throw new UnsupportedOperationException();
   }


   @Override
   public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
      throw new UnsupportedOperationException();
   }

   @Override
   public X509Certificate[] getCertificateChain(String s) {
      if (this.alias.equals(s)) {
         return certificateChain;
      }
      return null;
   }

   @Override
   public final String[] getServerAliases(String keyType, Principal[] issuers) {
      throw new UnsupportedOperationException();
   }

   @Override
   public PrivateKey getPrivateKey(String s) {
      if (this.alias.equals(s)) {
         return privateKey;
      }
      return null;
   }

   /**
    * The key types and issuers the server asks for are ignored, so this alias is offered even when
    * its key does not match them.
    */
   @Override
   public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
      return alias;
   }
}
