package de.valvidex.android.eid.models;

import o2.c_2;

/**
 * Both flags are public and mutable despite the getters, and there is no no-argument constructor.
 */
public class Capabilities {
    @c_2("ident")
    public boolean ident;

    @c_2("signing")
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
