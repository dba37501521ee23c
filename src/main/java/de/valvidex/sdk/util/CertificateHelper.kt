/*
 * Parses Base64 text or raw DER bytes into X509Certificate objects, checks a certificate's
 * validity period and compares two certificates by the SHA-256 digest of their encodings. The
 * helpers sit in the companion of an abstract class, so they are called on the class and no
 * instance is made. parseCertificate decodes the Base64 first and then hands the bytes to
 * decodeCertificate.
 */
package de.valvidex.sdk.util

import android.util.Base64
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

abstract class CertificateHelper {
    companion object {

        private fun decodeBase64(encoded: String): ByteArray {
            return Base64.decode(encoded, Base64.DEFAULT)
        }

        @Throws(NoSuchAlgorithmException::class, CertificateEncodingException::class)
        private fun sha256Digest(certificate: X509Certificate): ByteArray {
            return MessageDigest.getInstance("SHA-256").digest(certificate.encoded)
        }

        /**
         * Any exception from checkValidity, such as a period that has expired or not yet begun at
         * the current time, yields false instead of propagating.
         */
        fun isValid(certificate: X509Certificate): Boolean {
            return try {
                certificate.checkValidity();
                true
            } catch (ex: Exception) {
                false
            }
        }

        @Throws(NoSuchAlgorithmException::class, CertificateEncodingException::class)
        fun haveSameDigest(cert1: X509Certificate, cert2: X509Certificate): Boolean {
            return sha256Digest(cert1).contentEquals(sha256Digest(cert2))
        }

        @Throws(CertificateException::class)
        fun parseCertificate(value: String): X509Certificate {
            return (decodeCertificate(decodeBase64(value)))
        }

        @Throws(CertificateException::class)
        fun decodeCertificate(encoded: ByteArray): X509Certificate {
            return (CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(encoded)) as X509Certificate)
        }
    }
}
