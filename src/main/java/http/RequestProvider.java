/*
 * Supplies the Apache request that HttpClient.execute sends.
 */
package http;

import org.apache.http.HttpRequest;

public interface RequestProvider {
    HttpRequest getRequest();
}
