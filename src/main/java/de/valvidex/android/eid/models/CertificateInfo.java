/*
 * Describes a certificate by issuer, subject, purpose and terms of use as strings; only the issuer
 * URL has a getter.
 */
package de.valvidex.android.eid.models;

public final class CertificateInfo {
    private final String issuerName;
    private final String issuerUrl;
    private final String purpose;
    private final String subjectName;
    private final String subjectUrl;
    private final String termsOfUsage;

    /**
     * Every field starts as an empty string rather than null, so a new instance returns "" from
     * getIssuerUrl.
     */
    public CertificateInfo() {
        issuerName = "";
        issuerUrl = "";
        purpose = "";
        subjectName = "";
        subjectUrl = "";
        termsOfUsage = "";
    }

    public final String getIssuerUrl() {
        return issuerUrl;
    }

    /**
     * toString leaves out issuerUrl, subjectUrl and termsOfUsage.
     */
    public String toString() {
        return "CertificateInfo(issuerName=" + issuerName + ", purpose=" + purpose + ", subjectName=" + subjectName + ")";
    }
}
