/*
 * Reads the file with short identifier 0x1E through a BinaryFileReader on the given connection,
 * and parses its content as ASN.1 into a HexIdentifierList.
 */
package efdir;

import app.auth.cvc.HexIdentifierList;
import card.apdu.CommandProcessor;
import card.apdu.DataProcessException;
import nfc.card.BinaryFileReader;

import org.bouncycastle.asn1.ASN1InputStream;

import java.io.IOException;

/**
 * Reads EF.DIR (short file identifier 0x1E) and lists the application identifiers it holds.
 */
public class EfDirReader {
    private static final byte EF_DIR_SFI = 0x1E;

    private final CommandProcessor connection;

    public EfDirReader(CommandProcessor connection) {
        this.connection = connection;
    }

    public HexIdentifierList read() throws DataProcessException {
        return (HexIdentifierList) new BinaryFileReader(connection).readAll(EF_DIR_SFI, content -> {
            try (ASN1InputStream in = new ASN1InputStream(content)) {
                return HexIdentifierList.parse(in);
            } catch (IOException | RuntimeException e) {
                throw new DataProcessException("Invalid EF.DIR", e);
            }
        });
    }
}
