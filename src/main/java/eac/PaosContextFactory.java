package eac;

import java.io.IOException;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.tls.crypto.TlsCertificate;

import app.rallalin.PaosClient;
import eid.paos.PaosMessageParser;
import writer.PaosWriter;

/**
 * Makes the PAOS configuration of one connection to the eID server.
 */
public final class PaosContextFactory {

    private PaosContextFactory() {
    }

    /**
     * The client that posts to the server, the writer of the client's messages, the parser of the
     * server's, and the server's TLS certificate, which the certificate description must name.
     */
    public static PaosConfiguration create(PaosClient paosClient, TlsCertificate eidServerCertificate) throws IOException {
        try {
            InitPAOSContext.Builder builder = InitPAOSContext.builder()
                .setPaosClient(paosClient)
                .setPaosWriter(new PaosWriter())
                .setPaosParser(new PaosMessageParser());
            if (eidServerCertificate != null) {
                builder.setEidServerCertificate(Optional.of(eidServerCertificate));
            }
            return builder.build();
        } catch (ParserConfigurationException e) {
            throw new IOException("Could not create the PAOS parser", e);
        }
    }

    /**
     * The parts that carry the PAOS messages of one run.
     */
    public abstract static class PaosConfiguration {

        /** The eID server's certificate, when it is to be checked against the description. */
        public Optional emptyConnection() {
            return Optional.empty();
        }

        public abstract PaosClient getPaosHandler();

        public abstract PaosMessageParser getInterceptor();

        public abstract PaosWriter getMessageInterceptor();
    }
}
