/*
 * Holds effective and expiration dates as plain strings; the class never parses or compares them.
 */
package de.valvidex.android.eid.models;

public final class CertificateValidity {
    private final String effectiveDate;
    private final String expirationDate;

    /**
     * Both fields start as empty strings, so a new instance returns "" from each getter instead of
     * null.
     */
    public CertificateValidity() {
        effectiveDate = "";
        expirationDate = "";
    }

    public final String getEffectiveDate() {
        return effectiveDate;
    }

    public final String getExpirationDate() {
        return expirationDate;
    }

    public String toString() {
        return "CertificateValidity(effectiveDate=" + effectiveDate + ", expirationDate=" + expirationDate + ")";
    }
}
