/*
 * Builds the connection to the eID server from the context's URL, PSK identity and key, then wraps
 * it in an HTTP client and a PAOS configuration that also receives the server's peer certificate.
 * An EacSession is then opened on that configuration and sends StartPAOS. The server's EAC1 input,
 * the session and the configuration come back together in Result, which the EAC step reads next. A
 * failed connection surfaces as PaosTransceiveException; a failed PAOS setup surfaces as
 * PaosException, after the connection is closed.
 */
package app.rallalin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.SecureRandom;

import app.eid.connection.EidServerConnection;
import app.eid.connection.EidServerConnectionBuilder;
import eac.PaosContextFactory;
import eac.PaosContextView;
import eac.StartPaosFactory;
import eid.client.BribeTecException;
import http.HttpClient;
import http.UrlUtils;
import messages.Eac1Input;

/**
 * Opens the TLS-PSK channel to the eID server, sends StartPAOS and receives the EAC1InputType.
 */
class StartPaosHandler {

   /**
    * These three values go to the connection builder as the timeout, the retry count and the pause
    * between retries.
    */
   private static final int CONNECTION_TIMEOUT_MS = 30000;
   private static final int CONNECTION_RETRIES = 3;
   private static final long CONNECTION_RETRY_INTERVAL_MS = 500;

   private final PaosContextView context;
   /**
    * One generator is shared by the EacSession and the StartPaosFactory of the run.
    */
   private final SecureRandom random = new SecureRandom();

   StartPaosHandler(PaosContextView context) {
      this.context = context;
   }

   Result startPaos() throws PaosTransceiveException, PaosException, PaosResponseException {
      URL url = context.getEidServerUrl();
      EidServerConnection connection;
      HttpClient httpClient;
      try {
         // Port comes from UrlUtils.getPortOrDefault, so a URL without an explicit port still
         // gives a target address.
         connection = new EidServerConnectionBuilder()
               .setConnectionTimeoutMs(CONNECTION_TIMEOUT_MS)
               .setConnectionRetries(CONNECTION_RETRIES)
               .setConnectionRetryInterval(CONNECTION_RETRY_INTERVAL_MS)
               .setTargetAddress(new InetSocketAddress(url.getHost(), UrlUtils.getPortOrDefault(url)))
               .setId(context.getPskIdentity())
               .setPreSharedKey(context.getPsk())
               .build();
         httpClient = new HttpClient(connection);
      } catch (BribeTecException | IOException e) {
         throw new PaosTransceiveException("Failed to connect to the eid server", e);
      }
      PaosContextFactory.PaosConfiguration configuration;
      try {
         // The PAOS client sends to the URL's path and query over this connection; the peer
         // certificate is passed with it.
         configuration = PaosContextFactory.create(new PaosClient(httpClient, UrlUtils.pathAndQuery(url)),
               connection.getPeerCertificate());
      } catch (IOException e) {
         // Closing releases the channel opened above; a failure while closing is attached as
         // suppressed, so the setup error stays the one thrown.
         try {
            connection.close();
         } catch (Exception closeError) {
            e.addSuppressed(closeError);
         }
         throw new PaosException("Failed to set up PAOS", e);
      }
      EacSession session = new EacSession(context.getProcessContext().getProcess(), random, configuration);
      // First exchange: StartPAOS goes out and the reply is taken as EAC1 input; errors here come
      // from the session, not from the catch blocks above.
      Eac1Input eac1Input = session.sendDidAuthenticateEac1(configuration, new StartPaosFactory(random).create());
      return new Result(session, eac1Input, configuration);
   }

   /**
    * The session on the open channel, the server's EAC1InputType and the configuration.
    */
   static final class Result {
      private final EacSession session;
      private final Eac1Input eac1Input;
      private final PaosContextFactory.PaosConfiguration configuration;

      Result(EacSession session, Eac1Input eac1Input, PaosContextFactory.PaosConfiguration configuration) {
         this.session = session;
         this.eac1Input = eac1Input;
         this.configuration = configuration;
      }

      EacSession getSession() {
         return session;
      }

      Eac1Input getEac1Input() {
         return eac1Input;
      }

      PaosContextFactory.PaosConfiguration getConfiguration() {
         return configuration;
      }
   }
}
