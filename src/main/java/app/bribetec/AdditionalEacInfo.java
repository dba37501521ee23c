package app.bribetec;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.crypto.Digest;

/**
 * What the additional EAC checks learned from the certificate description: the certificate hashes
 * it lists, its subject URL and the digest they were checked with. Later TLS connections to the
 * eService are checked against the hashes.
 */
public final class AdditionalEacInfo {

    private final List<Object> certificateHashes;
    private final URL subjectUrl;
    private final Digest digest;

    private AdditionalEacInfo(Builder builder) {
        this.certificateHashes = Collections.unmodifiableList(new ArrayList<>(builder.certificateHashes));
        this.subjectUrl = builder.subjectUrl;
        this.digest = builder.digest;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Object> getCertificateHashes() {
        return certificateHashes;
    }

    public URL getSubjectUrl() {
        return subjectUrl;
    }

    public Digest getDigest() {
        return digest;
    }

    public static final class Builder {
        private final List<Object> certificateHashes = new ArrayList<>();
        private URL subjectUrl;
        private Digest digest;

        private Builder() {
        }

        public Builder addCertificateHashes(Collection<?> hashes) {
            certificateHashes.addAll(hashes);
            return this;
        }

        public Builder setSubjectUrl(URL subjectUrl) {
            this.subjectUrl = subjectUrl;
            return this;
        }

        public Builder setDigest(Digest digest) {
            this.digest = digest;
            return this;
        }

        public AdditionalEacInfo build() {
            return new AdditionalEacInfo(this);
        }
    }
}
