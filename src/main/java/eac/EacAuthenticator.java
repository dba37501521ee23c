package eac;

import app.auth.cvc.CertificateRoleInfo;
import app.auth.cvc.CvcRequest;
import app.rallalin.PaosException;
import java.util.Optional;
import eac.response.Eac2ResponseBuilder;
import passport.security.EncodedPublicKey;
import ta.auth.TerminalAuthException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import chipauth.ChipAuthenticator;
import chipauth.ChipAuthException;
import chipauth.ChipAuthResult;
import eid.client2.WorkflowListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Performs Terminal Authentication and Chip Authentication.
 */
public class EacAuthenticator {
    /**
     * Finds the first certificate in iteration order whose CAR bytes equal the given CAR. With
     * duplicate CARs the earlier entry wins, so the list order set in buildCertificateList decides
     * the result. Throws if nothing matches, including on an empty list.
     */
    private static final Logger logger = LoggerFactory.getLogger(EacAuthenticator.class);

    /**
     * Finds the certificate whose CAR matches the given CAR.
     */
    private CvcRequest findCertificateByCar(Iterable<CvcRequest> certificates, card.apdu.EncodedDate car)
            throws PaosException {
        for (var certificate : certificates) {
            var foundCar = certificate.getCertificate().getCar();
            byte[] foundCarBytes = foundCar.getBytes();
            if (Arrays.equals(foundCarBytes, car.getBytes())) {
                return certificate;
            }
        }
        throw new PaosException("CAR not found in certificate list");
    }

    /**
     * Builds the list of candidate certificates for the chain.
     */
    private List<CvcRequest> buildCertificateList(
            Eac1Executor.Eac1Context eac1Context,
            Iterable<CvcRequest> cvcList) {
        // Start with the CV certificates of the context
        var certificates = new ArrayList<>(eac1Context.getAccessRightsList());
        // Add the given certificates, except terminal certificates
        for (var certificate : cvcList) {
            // Terminal certificates from the caller's list are left out, so the context's own
            // terminal certificate is the only one that can end a chain.
            if (certificate.getCertificate().getRole().getRole() != CertificateRoleInfo.Role.TERMINAL) {
                certificates.add(certificate);
            }
        }
        // Add the terminal certificate of the context
        certificates.add(eac1Context.getPaceConfig());
        return certificates;
    }

    /**
     * Builds the chain from the certificate matching the CAR down to a terminal certificate.
     */
    private List<CvcRequest> buildTrustedChain(List<CvcRequest> certificates, card.apdu.EncodedDate car)
            throws PaosException {

        // The chain runs from the certificate matching the CAR down to a terminal certificate. An
        // unknown CAR or a missing link throws a PaosException.
        var trustedChain = new ArrayList<CvcRequest>();

        CvcRequest currentCertificate = findCertificateByCar(certificates, car);
        // Stops only when findNextCertificate returns null, which happens once a terminal
        // certificate has been added.
        while (currentCertificate != null) {
            trustedChain.add(currentCertificate);
            currentCertificate = findNextCertificate(certificates, currentCertificate);
        }

        return trustedChain;
    }

    /**
     * Finds the certificate whose CAR matches the CHR of the current one.
     * Returns null if the current certificate is a terminal certificate.
     */
    private CvcRequest findNextCertificate(
            Iterable<CvcRequest> certificates,
            CvcRequest currentCertificate) throws PaosException {
        // A terminal certificate ends the chain. It is added by the caller but never used to look
        // up a successor.
        if (currentCertificate.getCertificate().getRole().getRole() == CertificateRoleInfo.Role.TERMINAL) {
            return null;
        }
        // The successor is the first certificate that is not self-signed and whose CAR bytes equal
        // this certificate's CHR bytes.
        for (var certificate : certificates) {
            var currentChr = currentCertificate.getCertificate().getChr();
            var car = certificate.getCertificate().getCar();
            byte[] currentChrBytes = currentChr.getBytes();
            byte[] carBytes = car.getBytes();
            if (Arrays.equals(carBytes, certificate.getCertificate().getChr().getBytes())) {
                continue;
            }
            if (Arrays.equals(currentChrBytes, carBytes)) {
                return certificate;
            }
        }
        // Reached when a non-terminal certificate has no successor in the list.
        throw new PaosException("Certificate chain is invalid");
    }

    /**
     * Builds the trusted chain with the new CAR, falling back to the old CAR.
     * Throws a PaosException if neither yields a chain.
     */
    List<CvcRequest> getTrustedChain(
            Eac1Executor.Eac1Context eac1Context,
            Iterable<CvcRequest> cvcList) throws PaosException {

        // Built once and shared by both the new-CAR and the old-CAR attempt.
        var certificateList = buildCertificateList(eac1Context, cvcList);
        // Try the new CAR first, then the old CAR
        return (List<CvcRequest>) Optional.ofNullable((List<CvcRequest>) eac1Context.getCertificates().map(newCar -> {
                    try {
                        return buildTrustedChain(certificateList, (card.apdu.EncodedDate) newCar);
                    } catch (PaosException e) {
                        logger.info("Could not build trustedChain for NewCAR");
                        return null;
                    }
                })
                .orElseGet(() -> (List<CvcRequest>) eac1Context.getEmptyCertificates().map(oldCar -> {
                            try {
                                return buildTrustedChain(certificateList, (card.apdu.EncodedDate) oldCar);
                            } catch (PaosException e) {
                                logger.info("Could not build trustedChain for OldCAR");
                                return null;
                            }
                        })
                        .orElse(null)))
                .orElseThrow(() -> new PaosException("Certificate chain is invalid"));
    }

    /**
     * Runs Chip Authentication.
     */
    ChipAuthResult runChipAuthentication(
            card.apdu.CommandProcessor paceConfig,
            EncodedPublicKey encodedPublicKey) throws ChipAuthException {
        return new ChipAuthenticator(paceConfig, encodedPublicKey).perform();
    }

    /**
     * Performs Terminal Authentication with the trusted chain, then Chip Authentication.
     */
    public AuthenticationOutput authenticate(
            Eac1Executor.Eac1Context eac1Context,
            Iterable<CvcRequest> cvcList,
            card.apdu.EncodedDate car,
            EncodedPublicKey idPICC) throws PaosException {

        logger.info("Check CVCertificate list from EAC1Context");
        // Runs outside the try, so a chain failure reaches the caller as the original
        // PaosException and is not wrapped.
        List<CvcRequest> trustedChain = getTrustedChain(eac1Context, cvcList);

        try {
            // Create builder for Eac2Context information
            Eac2Context.Builder eac2ContextBuilder = Eac2Context.builder();

            // Terminal Authentication
            logger.info("Continue Terminal Authenticatin");
            // Terminal Authentication gets the chip key, re-encoded from its point as a
            // terminal.EncodedPublicKey, together with the caller's CAR and the chain.
            eac1Context.getChallenge().resume(
                    new auth.age.EncodedPublicKey(idPICC.getEncodedPoint()),
                    car,
                    trustedChain);
            // Reported only after resume returns without throwing. Chip Authentication starts only
            // after this point.
            eac1Context.getEacResult().onStateChanged(WorkflowListener.Progress.TA_COMPLETED);

            // Chip Authentication
            logger.info("Perform Chip Authentication");
            ChipAuthResult chipAuthResult = runChipAuthentication(eac1Context.buildPaceConfig(eac2ContextBuilder),
                    idPICC);
            eac1Context.getEacResult().onStateChanged(WorkflowListener.Progress.CA_COMPLETED);
            // The serial number may be absent. The debug log prints null in that case, and the
            // value is stored as is.
            var certificateSerialNumber = chipAuthResult.getSecurityObject().getSignerSerial();
            logger.debug("Acquired Certificate Serial Number {}", certificateSerialNumber.orElse(null));
            eac2ContextBuilder.setCertificateSerialNumber(certificateSerialNumber);
            logger.info("Build eac2outputtype");
            eac2ContextBuilder.setEac2OutputTypeBuilder(
                    new Eac2ResponseBuilder()
                            .setEfCardSecurity(Optional.of(chipAuthResult.getSecurityObject()))
                            .setAuthenticationToken(Optional.of(chipAuthResult.getAuthenticationToken()))
                            .setNonce(Optional.of(chipAuthResult.getNonce()))
                            .setChallenge(Optional.empty()));
            return eac2ContextBuilder.build();
        } catch (TerminalAuthException e) {
            throw new PaosException("Failed to perform Terminal Authentication", e);
        } catch (ChipAuthException e) {
            throw new PaosException("Failed to perform Chip Authentication", e);
        }
    }

    /**
     * Result of authenticate: the EAC2 output builder and the certificate serial number.
     */
    public interface AuthenticationOutput {
        Eac2ResponseBuilder getEac2OutputTypeBuilder();

        Optional getCertificateSerialNumber();
    }
}
