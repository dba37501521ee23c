/*
 * Static helpers for configuring TLS clients: one lists the signature and hash pairs the crypto
 * provider supports, the other rewrites the supported-groups extension to a fixed list.
 */
package app.eid.connection;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsExtensionsUtils;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.crypto.TlsCrypto;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * TLS signature algorithm and supported group helpers.
 */
abstract class TlsAlgorithms
{
	// brainpoolP256r1, secp384r1, secp256r1 named group ids
	static final int[] supportedGroupIds = { 26, 24, 23 };
	/**
	 * OIDs of the same three curves as supportedGroupIds, held in a set so lookups ignore order.
	 */
	static final Collection preferredCurveOids = new HashSet<>(
	      Arrays.asList(TeleTrusTNamedCurves.getOID("brainpoolP256r1"), SECNamedCurves.getOID("secp384r1"),
	            SECNamedCurves.getOID("secp256r1")));

	/**
	 * Pairs every signature algorithm with every hash algorithm, with signatures in the outer
	 * loop, and keeps only pairs the crypto supports. Result order follows the two iterables, and
	 * empty input gives an empty Vector.
	 */
	static Vector signatureAlgorithms(final TlsCrypto crypto, final Iterable<Short> signatureAlgorithms,
	      final Iterable<Short> hashAlgorithms)
	{
		final Vector result = new Vector();
		for (final short signatureAlgorithm : signatureAlgorithms)
		{
			for (final short hashAlgorithm : hashAlgorithms)
			{
				final SignatureAndHashAlgorithm algo = new SignatureAndHashAlgorithm(hashAlgorithm, signatureAlgorithm);
				if (crypto.hasSignatureAndHashAlgorithm(algo))
				{
					result.addElement(algo);
				}
			}
		}
		return result;
	}

	static Vector addSupportedGroups(Hashtable hsExtensions) throws IOException
	{
		// Acts only when a supported-groups entry already exists: it is replaced with the three
		// fixed ids, which are also returned. Otherwise the map is untouched and null is returned.
		if ( hsExtensions.containsKey(TlsExtensionsUtils.EXT_supported_groups) ) {
			//There was custom extension make sure we override it with expected contents.
			hsExtensions.remove(TlsExtensionsUtils.EXT_supported_groups);
			final Vector supportedGroups = new Vector();
			for (final int supportedGroup : supportedGroupIds) {
				supportedGroups.addElement(supportedGroup);
			}
			TlsExtensionsUtils.addSupportedGroupsExtension(hsExtensions, supportedGroups);
			return supportedGroups;
		}else {
			return null;
		}
	}
}
