package app.http2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The entity of an HTTP message.
 *
 *
 */
public
interface HttpEntity
{
    /**
     * Writes the entity content out to the output stream.
     *
     * @param outstream the output stream to write entity content to
     */
    void
    writeTo(final OutputStream outstream)
            throws IOException;


    /**
     * Tells if this entity is repeatable.
     *
     * @return <tt>true</tt> if this entity is repeatable,
     *         <tt>false</tt> otherwise.
     */
    boolean
    isRepeatable();


    /**
     * Determines whether chunked transfer coding
     * is used for this message entity.
     *
     * @return <tt>true</tt> if chunked transfer encoding used,
     *         <tt>false</tt> otherwise.
     */
    boolean
    isChunked();


    /**
     * Obtains the length of this entity.
     *
     * @return  the number of bytes of the content
     */
    long
    getContentLength();


    /**
     * Obtains the content encoding of this entity.
     *
     * @return  the content encoding
     */
    Header
    getContentEncoding();


    /**
     * Obtains the content type of this entity.
     *
     * @return  the content type
     */
    Header
    getContentType();


    /**
     * Returns a content stream of the entity.
     *
     * @return entity content stream.
     */
    InputStream
    getContent();

}     // interface HttpEntity
