package app.http2;

/**
 * A request with an entity.
 *
 *
 */
public
interface EntityEnclosingRequest extends HttpRequest
{
    /**
     * Tells if this request should use the expect-continue handshake.
     * @return <code>true</code> if the expect continue handshake should be used,
     *  <code>false</code> otherwise.
     */
    boolean
    expectContinue();


    /**
     * Returns the entity enclosed with this request.
     * @return the entity
     */
    HttpEntity
    getEntity();


}     // interface EntityEnclosingRequest
