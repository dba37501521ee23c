/*
 * Abstract connection type returned by EServiceConnectionBuilder, adding nothing to
 * TlsConnectionBase.
 */
package app.eid.connection;

public abstract class EServiceConnection extends TlsConnectionBase {

}
