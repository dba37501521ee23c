/*
 * Gathers the texts of a parsed DocumentInfo, the optional transaction info and the two validity
 * dates of the terminal certificate into one object for display. The constructor parses the dates
 * once, so a certificate with a malformed date makes construction fail with ParseException. The
 * text getters read straight from the description and return null for fields it lacks.
 */
package eid.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import app.auth.cvc.CvcRequest;
import card.apdu.EncodedDate;
import description.DocumentInfo;

/**
 * What the user is shown before agreeing to the access rights: the service provider and the issuer
 * of its certificate from the certificate description, the transaction info, and the validity of
 * the terminal certificate.
 */
public class CardInfo {

    private final DocumentInfo description;
    private final Optional<String> transactionInfo;
    private final Date effectiveDateOfCertificate;
    private final Date expirationDateOfCertificate;

    public CardInfo(DocumentInfo description, Optional<String> transactionInfo, CvcRequest terminalCertificate)
            throws ParseException {
        this.description = description;
        this.transactionInfo = transactionInfo;
        // the certificate's effective (5F25) and expiration (5F24) dates, one digit a byte: YYMMDD
        this.effectiveDateOfCertificate = parseDate(terminalCertificate.getCertificate().getEffectiveDate());
        this.expirationDateOfCertificate = parseDate(terminalCertificate.getCertificate().getExpirationDate());
    }

    private static Date parseDate(EncodedDate date) throws ParseException {
        StringBuilder digits = new StringBuilder();
        for (byte digit : date.getBytes()) {
            // Each byte holds a digit's numeric value, not its character code: 0x01 is accepted,
            // while ASCII '1' (0x31, 49) is rejected, and the error offset is set to that byte's
            // index.
            if (digit < 0 || digit > 9) {
                throw new ParseException("Invalid date digit", digits.length());
            }
            digits.append(digit);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.ROOT);
        // With UTC, each date stands for midnight UTC whatever the device's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Non-lenient parsing rejects out-of-range values such as month 13 instead of rolling them
        // into the next year; SimpleDateFormat's own century rule places the two-digit year.
        format.setLenient(false);
        return format.parse(digits.toString());
    }

    public String getTermsOfUsage() {
        return description.getTermsOfUsage();
    }

    public String getServiceProvider() {
        return description.getSubjectName();
    }

    public String getUrlOfProvider() {
        return description.getSubjectUrl();
    }

    public String getCertificateIssuer() {
        return description.getIssuerName();
    }

    public String getUrlOfCertificateIssuer() {
        return description.getIssuerUrl();
    }

    public Optional<String> getTransactionInfo() {
        return transactionInfo;
    }

    public Date getEffectiveDateOfCertificate() {
        return effectiveDateOfCertificate;
    }

    public Date getExpirationDateOfCertificate() {
        return expirationDateOfCertificate;
    }
}
