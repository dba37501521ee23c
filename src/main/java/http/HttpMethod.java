/*
 * Request methods RequestBuilder can set; each name is sent as the request-line method.
 */
package http;

public enum HttpMethod {
    GET,
    CONNECT,
    POST
}
