/*
 * Two boolean flags, ident and signing; the SerializedName annotations fix their Gson JSON keys,
 * the constructor sets both and the getters read them back.
 */
package de.valvidex.android.eid.models;

import com.google.gson.annotations.SerializedName;

public class Capabilities {
    @SerializedName("ident")
    public boolean ident;

    @SerializedName("signing")
    public boolean signing;

    public boolean getIdent(){
        return this.ident;
    }

    public boolean getSigning(){
        return this.signing;
    }

    public Capabilities(boolean ident, boolean signing){
        this.ident = ident;
        this.signing = signing;
    }
}
