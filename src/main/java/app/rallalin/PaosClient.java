/*
 * Posts serialized PAOS XML to one fixed endpoint and returns the response body as a string. The
 * constructor prepares a POST request builder with PAOS Accept and version headers. Each exchange
 * sets the UTF-8 body on that builder, builds and executes the request, and rejects any status
 * other than 200 or 202.
 */
package app.rallalin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import java.util.Optional;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import http.HttpClient;
import http.RequestBuilder;
import http.RequestProvider;

/**
 * <p>
 * PaosClient.</p>
 *
 */
public class PaosClient {

   private static final Logger LOGGER = LoggerFactory.getLogger(PaosClient.class);

   private final HttpClient httpClient;
   private final RequestBuilder requestBuilder;
   /**
    * Media type for request bodies; its UTF-8 charset matches the encoding used for the payload
    * bytes in buildRequest.
    */
   private static final ContentType paosContentType = ContentType.create("application/vnd.paos+xml", StandardCharsets.UTF_8);

   /**
    * <p>
    * Constructor for PaosClient.</p>
    *
    * @param httpClient a {@link http.HttpClient} object.
    * @param endpoint a {@link java.lang.String} object.
    */
   public PaosClient(HttpClient httpClient, String endpoint) {
      this.httpClient = httpClient;
      this.requestBuilder = new RequestBuilder()
            .setPath(endpoint)
            .post()
            .header("Accept", "application/vnd.paos+xml")
            .header("PAOS",
                  "ver=\"urn:liberty:2003-08\",\"urn:liberty:2006-08\";http://www.bsi.bund.de/ecard/api/1.0/PAOS/GetNextCommand");
   }

   /**
    * Sets the body on the builder created in the constructor, so the path and headers are reused
    * for every request.
    */
   RequestProvider buildRequest(String xmlPayload) {
      return this.requestBuilder
            .setBody(Optional.of(new ByteArrayEntity(xmlPayload.getBytes(StandardCharsets.UTF_8), paosContentType)))
            .build();
   }

   String exchange(String apdu) throws IOException, HttpException {

      LOGGER.trace("Request Body \n {}", apdu);
      RequestProvider request = buildRequest(apdu);
      HttpResponse response = this.httpClient.execute(request);

      int statuscode = response.getStatusLine().getStatusCode();
      // Both 200 and 202 count as success and the body is read in either case; any other status
      // becomes an IOException, which EacSession wraps as a transceive failure.
      if (statuscode != 200 && statuscode != 202) {
         throw new IOException("Failed PAOS request");
      }

      String answer = EntityUtils.toString(response.getEntity());
      LOGGER.trace("Response Body \n {}", answer);
      return answer;
   }
}
