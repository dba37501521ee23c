/*
 * Mutable description of an identity document made of country, type and subtype strings.
 */
package de.valvidex.android.eid.models;

public class IdDocument {

    String idCountry;
    String idType;
    String idSubtype;

    public IdDocument() {

    }

    /**
     * This constructor leaves idSubtype null, so call setIdSubtype to fill it.
     */
    public IdDocument (String country, String type) {
        idCountry = country;
        idType = type;
    }

    public void setIdCountry(String c){
        this.idCountry = c;
    }

    public void setIdType(String t){
        this.idType = t;
    }
    public void setIdSubtype(String st){
        this.idSubtype = st;
    }
}
