/*
 * Joins ConfigSource and CertificateListenerProvider into one type without adding members.
 */
package app.pace3;

import eid.client2.CertificateListenerProvider;

public interface PinAuthRequest extends ConfigSource, CertificateListenerProvider {
}
