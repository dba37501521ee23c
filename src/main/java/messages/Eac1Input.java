/*
 * Carries the EAC1 stage of a DIDAuthenticate request. On top of the inherited DID name and
 * handles, it holds the certificate list, the required and optional access-right templates, an age
 * extension, the certificate description and an optional transaction text. Each field is filled by
 * its own setter, with no checks and no link between fields. PaosRequests.Eac1Input pairs this
 * message with one certificate chosen from the list.
 */
package messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.auth.cvc.CertificateRoleInfo;
import app.auth.cvc.CvcRequest;
import auth.age.DateOfBirthExtension;
import description.DocumentInfo;

/**
 * DIDAuthenticate with EAC1InputType: the terminal's certificates, its certificate description,
 * the requested access rights and auxiliary data.
 */
public class Eac1Input extends ConnectionHandleMessage {

    /**
     * Starts as an empty mutable list, but the setter swaps in the caller's list itself, so later
     * changes through that list show here.
     */
    private List<CvcRequest> certificates = new ArrayList<>();
    /**
     * The Optional fields start as Optional.empty(), so readers can test for presence without a
     * null check as long as no setter has run.
     */
    private Optional<CertificateRoleInfo> requiredChat = Optional.empty();
    private Optional<CertificateRoleInfo> optionalChat = Optional.empty();
    private Optional<DateOfBirthExtension> authenticatedAuxiliaryData = Optional.empty();
    private DocumentInfo certificateDescription;
    private Optional<String> transactionInfo = Optional.empty();

    public List<CvcRequest> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<CvcRequest> certificates) {
        this.certificates = certificates;
    }

    /**
     * This getter and optionalChat drop the get prefix that the other accessors use.
     */
    public Optional<CertificateRoleInfo> requiredChat() {
        return requiredChat;
    }

    public void setRequiredChat(Optional<CertificateRoleInfo> requiredChat) {
        this.requiredChat = requiredChat;
    }

    public Optional<CertificateRoleInfo> optionalChat() {
        return optionalChat;
    }

    public void setOptionalChat(Optional<CertificateRoleInfo> optionalChat) {
        this.optionalChat = optionalChat;
    }

    /**
     * The names do not match here: getAuxiliaryData reads the field that
     * setAuthenticatedAuxiliaryData writes.
     */
    public Optional<DateOfBirthExtension> getAuxiliaryData() {
        return authenticatedAuxiliaryData;
    }

    public void setAuthenticatedAuxiliaryData(Optional<DateOfBirthExtension> authenticatedAuxiliaryData) {
        this.authenticatedAuxiliaryData = authenticatedAuxiliaryData;
    }

    public DocumentInfo getCertificateDescription() {
        return certificateDescription;
    }

    public void setCertificateDescription(DocumentInfo certificateDescription) {
        this.certificateDescription = certificateDescription;
    }

    public Optional<String> getTransactionInfo() {
        return transactionInfo;
    }

    public void setTransactionInfo(Optional<String> transactionInfo) {
        this.transactionInfo = transactionInfo;
    }
}
