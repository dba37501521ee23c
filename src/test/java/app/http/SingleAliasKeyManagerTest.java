/*
 * Checks that SingleAliasKeyManager serves the certificate and private key from the static
 * SdkConfig.frontCertProvider under the alias it was built with, and no key under another alias.
 */
package app.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Test;

import de.valvidex.sdk.CertificateProvider;
import de.valvidex.sdk.SdkConfig;

public class SingleAliasKeyManagerTest {

    /**
     * The provider is a static field, so it is cleared after each test to keep it from reaching
     * other tests.
     */
    @After
    public void removeProvider() {
        SdkConfig.frontCertProvider = null;
    }

    @Test
    public void offersTheProvidersCertificateAndKeyUnderItsAlias() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=client");
        // A self-signed certificate for the generated RSA key: subject and issuer are the same
        // name, the serial is 1, and validity starts at the epoch. Its DER bytes are what the
        // provider hands out.
        byte[] certificate = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(0), new Date(4_000_000_000_000L),
            name, keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()))
            .getEncoded();
        // The provider returns the certificate as DER and the private key in its default encoding,
        // which for a Java RSA key is PKCS#8; the test compares both byte for byte with what the
        // manager gives back.
        SdkConfig.frontCertProvider = new CertificateProvider() {
            @Override
            public boolean featureCertificate() {
                return true;
            }

            @Override
            public byte[] provideCertificateBytestream() {
                return certificate;
            }

            @Override
            public byte[] providePrivateKeyBytestream() {
                return keyPair.getPrivate().getEncoded();
            }
        };

        SingleAliasKeyManager manager = new SingleAliasKeyManager("client");

        // Key type RSA matches the provider's key; the issuers and the socket are passed as null.
        assertEquals("client", manager.chooseClientAlias(new String[] {"RSA"}, null, null));
        assertArrayEquals(certificate, manager.getCertificateChain("client")[0].getEncoded());
        assertArrayEquals(keyPair.getPrivate().getEncoded(), manager.getPrivateKey("client").getEncoded());
        assertNull(manager.getPrivateKey("other"));
    }
}
