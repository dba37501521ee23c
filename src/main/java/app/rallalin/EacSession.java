/*
 * Drives one PAOS conversation with the eID server for the EAC flow. Each send method builds a
 * result message and stamps it with a fresh random message ID. Once a reply has been parsed, it
 * also adds a RelatesTo that points at that reply's ID, so requests form a chain in call order.
 * The message is serialized by the configured writer, posted through PaosClient, and the reply is
 * parsed by a method of the configured parser. lastMessageId is the only mutable field and links
 * each request to the previous reply. A reply that fails its expected parse is retried as a
 * StartPaosResponse, so an early end of the exchange can reach the caller.
 */
package app.rallalin;

import messages.StartPaosResponse;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Optional;

import org.apache.http.HttpException;

import eac.ApduTransmitter;
import eac.Eac1Executor;
import eac.EacAuthenticator;
import eac.PaosContextFactory;
import eac.StartPaosFactory;
import eac.response.AbstractResponse;
import eac.response.Eac2ResponseBuilder;
import eac.response.ResultResponseBuilder;
import eid.client.StoppableProcess;
import eid.client.StoppableProcess.StopCondition;
import eid.paos.PaosMessageParser;
import messages.DidAuthenticateMessage;
import messages.Eac1Input;
import messages.Eac2Input;
import messages.EacAdditionalInput;
import messages.PaosResponse;
import writer.PaosWriter;
import util.RequestTransceiver;
import util.ResponseParser;

class EacSession extends StopCondition {

   /**
    * HTTP transport that posts each serialized request and returns the raw reply body.
    */
   private final PaosClient paosClient;
   /**
    * Parser for server replies; each send method picks the parse method matching the reply it
    * expects.
    */
   private final PaosMessageParser server;
   /**
    * Serializer for outgoing messages; each send method picks the serialize method matching its
    * request type.
    */
   private final PaosWriter cardCommunicator;
   private final SecureRandom random;

   /**
    * Null until the first reply parses successfully, and updated only on successful parses; failed
    * parses leave the previous value in place.
    */
   private String lastMessageId;

   EacSession(StoppableProcess process, SecureRandom random, PaosContextFactory.PaosConfiguration config) {
      super(process);
      this.random = random;
      this.paosClient = config.getPaosHandler();
      this.server = config.getInterceptor();
      this.cardCommunicator = config.getMessageInterceptor();
   }

   /**
    * Produces "urn:" followed by 64 hex digits, because randomHex encodes 32 random bytes.
    */
   private String generateMessageId() {
      return "urn:" + TrustedChannelUtils.randomHex(random);
   }

   /**
    * Returns the parsed reply and records its message ID for the next request's RelatesTo. On a
    * parse failure it tries the reply as a StartPaosResponse before reporting it as invalid.
    */
   private PaosResponse parseResponse(ResponseParser<String, ? extends PaosResponse> parser, String response)
         throws PaosResponseException {
      try {
         PaosResponse paosResponse = parser.apply(response);
         this.lastMessageId = paosResponse.getMessageId();
         return paosResponse;
      } catch (IOException parsingException) {
         try {
            // The server can end the exchange early with a StartPaosResponse instead of the
            // expected message; the parsed reply rides on the exception so PaosController can
            // still evaluate it.
            StartPaosResponse parsedPaos = this.server.parseStartPaosResponse(response);
            throw new PaosResponseException("Wild start paos response appeared", parsedPaos, parsingException);
         } catch (IOException ex) {
            // not a StartPaosResponse either
         }
         // Reached when the reply parses as neither the expected type nor a StartPaosResponse; the
         // original parse error is kept as the cause.
         throw new PaosResponseException("Invalid response", parsingException);
      }
   }

   private <T extends AbstractResponse> PaosResponse sendAndReceive(RequestTransceiver<T, String> transceiver,
         ResponseParser<String, ? extends PaosResponse> parser, T request)
         throws PaosResponseException, PaosTransceiveException {
      // checkStop runs before sending and again after the reply arrives, so a stop requested while
      // waiting on the network is seen before the reply is parsed.
      this.checkStop();
      request.setMessageId(generateMessageId());
      // The first request of a session has nothing to relate to, so RelatesTo is left unset.
      if (this.lastMessageId != null) {
         request.setRelatesTo(this.lastMessageId);
      }
      String response = transceive(transceiver, request);
      this.checkStop();
      return parseResponse(parser, response);
   }

   /**
    * Serializes the request and exchanges it; HTTP and I/O failures, including a rejected status
    * from PaosClient, become PaosTransceiveException, which PaosController maps to connection
    * results.
    */
   private <T extends AbstractResponse> String transceive(RequestTransceiver<T, String> transceiver, T request)
         throws PaosTransceiveException {
      try {
         return paosClient.exchange(transceiver.apply(request));
      } catch (HttpException | IOException error) {
         throw new PaosTransceiveException("Failed to transceive request", error);
      }
   }
   
   /**
    * Reports failure to the server by sending ERROR_RESULT; PaosController uses this when EAC did
    * not succeed, and the reply is expected to close the exchange.
    */
   StartPaosResponse sendStartPaos() throws PaosResponseException, PaosTransceiveException {
      return (StartPaosResponse) sendAndReceive(cardCommunicator::serializeResult, server::parseStartPaosResponse,
            new ResultResponseBuilder().setResult(TrustedChannelUtils.ERROR_RESULT).build());
   }

   /**
    * Sends the EAC1 output with OK_RESULT and expects the server's EAC2 input; a failure to build
    * the output is reported as PaosException.
    */
   Eac2Input sendEac1(Eac1Executor.Eac1Context context) throws PaosResponseException, PaosException, PaosTransceiveException {
      try {
         return (Eac2Input) sendAndReceive(cardCommunicator::serializeEac1Output, server::parseEac2InputType,
               context.getOutputBuilder().setResult(TrustedChannelUtils.OK_RESULT).build());
      } catch (IOException e) {
         throw new PaosException("Failed to build eac1outputtype", e);
      }
   }

   /**
    * Sends the EAC2 output with OK_RESULT; the reply is parsed as a DidAuthenticate message.
    */
   DidAuthenticateMessage sendEac2(EacAuthenticator.AuthenticationOutput output) throws PaosResponseException, PaosTransceiveException {
      return (DidAuthenticateMessage) sendAndReceive(cardCommunicator::serializeEac2Output, server::parseDidAuthenticate,
            output.getEac2OutputTypeBuilder().setResult(TrustedChannelUtils.OK_RESULT).build());
   }

   /**
    * Builds an EAC2 output carrying only the challenge from the EAC1 context; card security,
    * authentication token and nonce are explicitly empty.
    */
   EacAdditionalInput sendMutualAuth(Eac1Executor.Eac1Context context) throws PaosResponseException, PaosTransceiveException {
      Eac2ResponseBuilder eac2OutputTypeBuilder = new Eac2ResponseBuilder().setEfCardSecurity(Optional.empty())
            .setAuthenticationToken(Optional.empty())
            .setNonce(Optional.empty())
            .setChallenge(Optional.of(context.getChallenge().getChallenge()))
            .setResult(TrustedChannelUtils.OK_RESULT);

      return (EacAdditionalInput) sendAndReceive(cardCommunicator::serializeEac2Output, server::parseEacAdditionalInput,
            eac2OutputTypeBuilder.build());
   }

   /**
    * Uses the serializer and parser of the passed configuration rather than this session's fields;
    * session identifier and slot handle are fresh 64-hex-digit random values on every call.
    */
   Eac1Input sendDidAuthenticateEac1(PaosContextFactory.PaosConfiguration configuration, StartPaosFactory.StartPaos startPaos)
         throws PaosResponseException, PaosTransceiveException {
      return (Eac1Input) sendAndReceive(configuration.getMessageInterceptor()::serializeStartPaos,
            configuration.getInterceptor()::parseEac1InputType,
            startPaos.getStartPaosBuilder()
                  .setSessionIdentifier(TrustedChannelUtils.randomHex(random))
                  .setSlotHandle(TrustedChannelUtils.randomHex(random))
                  .build());
   }

   /**
    * Sends the collected transmit responses; the reply is expected to be the server's final
    * StartPaosResponse.
    */
   StartPaosResponse sendDidAuthenticate(ApduTransmitter.TransmitState transmitState) throws PaosResponseException, PaosTransceiveException {
      return (StartPaosResponse) sendAndReceive(cardCommunicator::serializeTransmitResponse, server::parseStartPaosResponse,
            transmitState.getResponses().build());
   }
}
