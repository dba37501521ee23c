/*
 * Wraps a ClientInfo in a field named clientInfo and keeps the same reference.
 */
package de.valvidex.android.eid.models;

public class ClientInfoPayload {
    ClientInfo clientInfo;
    public ClientInfoPayload(ClientInfo cI) {
        this.clientInfo = cI;
    }
}
