/*
 * Abstract connection type from EidServerConnectionBuilder; only this package can subclass it.
 */
package app.eid.connection;

public abstract class EidServerConnection extends TlsConnectionBase {

    EidServerConnection() {
    }

}
