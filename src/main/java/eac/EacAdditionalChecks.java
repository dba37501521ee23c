/*
 * Runs the checks on an EAC1 input. First, the terminal certificate's description-hash extension
 * must equal the SHA-256 hash of the certificate description. Next, the service certificates, plus
 * an optional extra one, must all be listed in that description, and the subject URL must share
 * origin with the context's bribeTec URL. It then checks the secret type, works out required and
 * optional access rights, and shows them with the certificate through the callback helper. Once
 * the subject URL has parsed, an AdditionalEacInfo holding the hashes, the URL and the digest goes
 * to the context's consumer, whatever the outcome.
 */
package eac;

import card.apdu.EncodedDate;

import eid.client2.CardInfo;

import app.auth.cvc.CvcRequest;
import app.auth.cvc.ExtensionSet;
import app.auth.cvc.ExtensionSet.ExtensionEntry;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.util.DigestFactory;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.util.encoders.Hex;

import description.DocumentInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.SneakyThrows;

import messages.Eac1Input;

import app.rallalin.PaosException;
import app.rallalin.TrustedChannelUtils;

import app.rights.ImmutableRightsPair;
import app.rights.RightsPair;

import app.bribetec.AdditionalEacInfo;

import http.UrlUtils;

public class EacAdditionalChecks {

    private static final Logger logger = LoggerFactory.getLogger(EacAdditionalChecks.class);
    /**
     * Compared with the OID of each extension entry; exactly one entry must carry it.
     */
    private static final ASN1ObjectIdentifier certificateDescriptionOid =
            new ASN1ObjectIdentifier("0.4.0.127.0.7.3.1.3.1");

    private EncodedDate computeDescriptionHash(final DocumentInfo descriptionData,
            final Digest digest) {
        return TrustedChannelUtils.digest(digest, descriptionData.getDescriptionData());
    }

    /**
     * Scans every entry instead of stopping at the first match, so a second matching entry is
     * rejected. No match at all is rejected too.
     */
    private ExtensionEntry findDescriptionHashExtension(final ExtensionSet extensions)
            throws PaosException {
        ExtensionEntry entry = null;
        for (final ExtensionEntry t : (List<ExtensionEntry>) extensions.getEntries()) {
            if (certificateDescriptionOid.equals(t.getOid())) {
                if (entry != null) {
                    throw new PaosException("Duplicate certificate description hash extension");
                }
                entry = t;
            }
        }
        if (entry == null) {
            throw new PaosException("Certificate Description Hash extension is missing");
        }
        return entry;
    }

    @SneakyThrows
    private URL buildSubjectUrl(final Eac1Input resultData) {
        try {
            return new URL(resultData.getCertificateDescription().getSubjectUrl());
        } catch (final MalformedURLException e) {
            throw new PaosException("Invalid subjectURL", e);
        }
    }

    /**
     * Passes the certificate description, transaction info, terminal certificate, rights and an
     * optional birth date to showCertificate. A ParseException from that call becomes
     * PaosException.
     */
    private void applyValidityPeriod(
                        final PaosContextView context,
                        final Eac1Input resultData,
                        final CvcRequest profile,
                        final RightsPair rights)
                                           throws PaosException {
        try {
            context.getCallbackHelper().showCertificate(
                    new CardInfo(resultData.getCertificateDescription(), resultData.getTransactionInfo(), profile), rights,
                    resultData.getAuxiliaryData().map(dd -> (Date) dd.getDateOfBirthValue().orElse(null)));
        } catch (final ParseException e) {
            throw new PaosException("Failed to parse validity period of terminal certificate", e);
        }
    }

    /**
     * A missing extension set, a missing or duplicated hash extension, and a hash mismatch each
     * end in PaosException.
     */
    private void verifyDescriptionHash(final DocumentInfo descriptionData,
            final Digest digest, final CvcRequest profile)
                                    throws PaosException {
        final EncodedDate documentHash = computeDescriptionHash(descriptionData, digest);
        final ExtensionEntry extension =
                findDescriptionHashExtension(((Optional<ExtensionSet>) profile.getCertificate().getExtensions())
                        .orElseThrow(() -> new PaosException("Terminal Certificate is missing its extensions")));
        // Arrays.equals compares the raw bytes, so the lengths and every byte must agree.
        if (!Arrays.equals(documentHash.getBytes(), extension.getValue().getOctets())) {
            throw new PaosException("Invalid certificate description hash");
        }
    }

    @SneakyThrows
    private void verifyCertificateHashes(
            final Digest digest,
            final DocumentInfo descriptionData,
            final Collection<TlsCertificate> serviceCertificates,
            final Optional certificates) {
        final List<EncodedDate> hashes;
        try {
            hashes = TrustedChannelUtils.hashCertificates(digest, serviceCertificates);
            if (certificates.isPresent()) {
                hashes.add(TrustedChannelUtils.hashCertificate(digest, (TlsCertificate) certificates.get()));
            }
        } catch (final IOException e) {
            throw new PaosException("Failed to hash certificates", e);
        }
        if (!descriptionData.getCertificateHashes().containsAll(hashes)) {
            throw new PaosException("Missing hashes in CertificateDescription");
        }
    }

    @SneakyThrows
    private void verifySameOrigin(final URL subjectUrl, final URL bribeTecUrl) {
        if (!UrlUtils.isSameOrigin(bribeTecUrl, subjectUrl)) {
            throw new PaosException("Failed subject url and bribetec url same origin check");
        }
    }

    /**
     * ImmutableRightsPair is given the optional rights first, then the required ones.
     */
    ImmutableRightsPair getAccessRights(final Eac1Input resultData, final CvcRequest profile) {
        final List<String> required = TrustedChannelUtils.getRequiredChat(resultData, profile);
        logger.info("Required Access Rights: {}", required);
        final List<String> optional = TrustedChannelUtils.getOptionalChat(resultData, profile);
        logger.info("Optional Access Rights: {}", optional);
        return new ImmutableRightsPair(optional, required);
    }

    public DescriptionProvider runAdditionalEacCheck(
            final PaosContextView context,
            final Optional certificates,
            final Eac1Input resultData) throws PaosException {
        final AdditionalEacInfo.Builder dataBuilder = AdditionalEacInfo.builder();
        // A single digest instance computes both the description hash and the certificate hashes,
        // and is then handed to the info consumer.
        final Digest digest = DigestFactory.createSHA256();

        logger.info("Executing Additional EAC Check");
        final CvcRequest terminalCert = TrustedChannelUtils.findTerminalCertificate(resultData.getCertificates());
        final DocumentInfo documentInfo = resultData.getCertificateDescription();
        logger.debug("Certificate Description: {}", Hex.toHexString(documentInfo.getDescriptionData().getBytes()));
        logger.debug("Certificate Hashes from Certificate Description: ");
        for (final EncodedDate h : documentInfo.getCertificateHashes()) {
            logger.debug(Hex.toHexString(h.getBytes()));
        }
        // These calls run before the try, so a failed description-hash check or a malformed
        // subject URL skips the consumer entirely.
        verifyDescriptionHash(documentInfo, digest, terminalCert);
        logger.info("Certificate Description is valid");
        // Hashes are recorded for the info only after the description check has passed.
        dataBuilder.addCertificateHashes(documentInfo.getCertificateHashes());

        final URL subjectUrl = buildSubjectUrl(resultData);
        logger.info("SubjectUrl: {}", subjectUrl);

        try {
            verifyCertificateHashes(digest, documentInfo, context.getEserviceCertificates(),
                    certificates);
            logger.info("Certificate Hashes found");

            verifySameOrigin(subjectUrl, context.getBribeTecURL());
            logger.info("Subject URL matches TC Token URL");

            logger.info("Checking CAN Mode");
            TrustedChannelUtils.verifySecretType(context, terminalCert);

            logger.info("Calculate AccessRights for PACE");

            final RightsPair rights = getAccessRights(resultData, terminalCert);
            applyValidityPeriod(context, resultData, terminalCert, rights);

            final AdditionalEacCheckContext.Builder builder =
                    AdditionalEacCheckContext.builder();

            builder.setTerminalCertificate(terminalCert);

            // Only the terminal certificate is set on the returned context.
            return builder.build();
        } finally {
            context.getAdditionalEacInfoConsumer().accept(
                    dataBuilder.setSubjectUrl(subjectUrl)
                            .setDigest(digest)
                            .build());
        }
    }

    public interface DescriptionProvider {

        CvcRequest getDescription();
    }
}
