/*
 * Parses a set of security-info sequences read from an ASN.1 stream and sorts each one, by the OID
 * at its head, into security infos or terminal-authentication infos, dropping any other. The
 * original encoding of the whole set is kept for getEncoded, and both lists are exposed as
 * read-only views.
 */
package app.auth.cvc;

import card.apdu.DataField;
import card.apdu.EncodedDate;
import app.auth.asn1.ProtocolInfo;
import auth.age.TerminalAuthenticationInfo;
import oid.OidConstants;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CardAccessData {

    private final EncodedDate encoded;
    private final List securityInfos;
    private final List terminalInfos;

    private CardAccessData(EncodedDate data, List securityInfos,
            List terminalAuthInfos) {
        this.encoded = data;
        this.securityInfos = securityInfos;
        this.terminalInfos = terminalAuthInfos;
    }

    public static CardAccessData parse(ASN1InputStream asn1InputStream)
            throws IOException {

        List securityInfoList = new ArrayList();
        List terminalAuthInfoList = new ArrayList();
        // Only one object is read; it must be a set, and its own encoding, not the rest of the
        // stream, becomes the stored bytes.
        ASN1Object object = asn1InputStream.readObject();
        ASN1Set set = ASN1Set.getInstance(object);

        for (ASN1Encodable application : set) {

            ASN1Sequence sequence = ASN1Sequence.getInstance(application);
            ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(sequence.getObjectAt(0));
            // on matches OIDs strictly below SECURITY_INFO_OID, so the root OID itself is not
            // taken as a security info, whereas the terminal branch below also accepts an exact
            // match.
            if (oid.on(OidConstants.SECURITY_INFO_OID)) {
                securityInfoList.add(ProtocolInfo.parse(sequence));
            } else if (oid.on(OidConstants.TERMINAL_INFO_OID) || oid.equals(OidConstants.TERMINAL_INFO_OID)) {
                terminalAuthInfoList.add(TerminalAuthenticationInfo.fromSequence(sequence));
            }
        }

        return new CardAccessData(DataField.of(object.getEncoded()), securityInfoList, terminalAuthInfoList);
    }

    public byte[] getEncoded() {
        return encoded.getBytes();
    }

    public List getSecurityInfos() {
        return Collections.unmodifiableList(securityInfos);
    }

    public List getTerminalInfos() {
        return Collections.unmodifiableList(terminalInfos);
    }

}
