/*
 * Opens TLS client connections in three steps. SocketConnector first obtains a socket, using the
 * tunnel, timeout and retry settings. A BouncyCastle TlsClientProtocol then handshakes over that
 * socket's streams with either a PSK client or a certificate client. Finally the protocol, server
 * certificate and address are loaded into a connection builder. connectTls closes the socket if
 * setup throws an IOException and reports the failure as BribeTecException.
 */
package app.eid.connection;

import org.bouncycastle.tls.BasicTlsPSKIdentity;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;

import javax.net.SocketFactory;

import eid.client.SocketHolder;
import eid.client.BribeTecException;
import eid.client.ToggleMode;
import proxy.HttpTunnel;
import java.util.function.Supplier;

public abstract class TlsConnections
{
	private static TlsConnectionBase connectTls(final HttpTunnel tunnel, final SocketFactory factory,
	      final int connectionTimeout, final int connectionRetries, final long socketRetryDelay,
	      final ToggleMode tunnelTlsMode, final InetSocketAddress socketAddress, final ConnectionSetup setup)
	      throws BribeTecException
	{
		// Connecting and its retries happen outside the try, so failures here propagate as thrown
		// and there is no socket to close.
		final SocketHolder socketHolder = SocketConnector.connect(tunnel, factory, connectionTimeout, connectionRetries,
		      socketRetryDelay, tunnelTlsMode, socketAddress);
		try
		{
			return (TlsConnectionBase) setup.apply(socketHolder);
		}
		catch (final IOException e)
		{
			// A close failure is attached as suppressed to the setup error rather than replacing
			// it, so the handshake cause stays primary.
			try
			{
				socketHolder.close();
			}
			catch (final IOException closeFailure)
			{
				e.addSuppressed(closeFailure);
			}
			throw new BribeTecException("Failed during tls setup", e);
		}
	}

	/**
	 * Untyped callback shared by both factory methods; each lambda casts the argument to
	 * SocketHolder, and connectTls casts the result.
	 */
	private interface ConnectionSetup
	{
		Object apply(Object socketHolder) throws IOException;
	}

	/**
	 * A fresh BcTlsCrypto with its own SecureRandom, and the PSK identity built from the given
	 * name and key bytes, go into the client created for the handshake.
	 */
	static EidServerConnection createPskConnection(final int connectionTimeout, final int connectionRetries,
	      final long socketRetryDelay, final ToggleMode tunnelTlsMode, final InetSocketAddress socketAddress,
	      final String pskIdentityName, final byte[] pskBytes) throws BribeTecException
	{
		return (EidServerConnection) connectTls(HttpTunnel.create(), SocketFactory.getDefault(), connectionTimeout,
		      connectionRetries, socketRetryDelay, tunnelTlsMode, socketAddress, (socketHolder1) -> {
			      final SocketHolder socketHolder = (SocketHolder) socketHolder1;
			      return ((EidServerConnection2.EidServerConnectionBuilder) openConnection(socketHolder,
			            EidServerConnection2.builder(),
			            () -> new PskTlsClient(new BcTlsCrypto(new SecureRandom()),
			                  new BasicTlsPSKIdentity(pskIdentityName, pskBytes), socketHolder.getAddress()))).build();
		      });
	}

	static EServiceConnection createConnection(final int connectionTimeout, final int connectionRetries,
	      final long socketRetryDelay, final ToggleMode tunnelTlsMode, final InetSocketAddress socketAddress)
	      throws BribeTecException
	{
		return (EServiceConnection) connectTls(HttpTunnel.create(), SocketFactory.getDefault(), connectionTimeout,
		      connectionRetries, socketRetryDelay, tunnelTlsMode, socketAddress, (socketHolder1) -> {
			      final SocketHolder socketHolder = (SocketHolder) socketHolder1;
			      return ((EserviceConnection.EserviceConnectionBuilder) openConnection(socketHolder,
			            EserviceConnection.builder(), () -> {
				            return new CertificateTlsClient(new BcTlsCrypto(new SecureRandom()),
				                  socketHolder.getAddress());
			            })).build();
		      });
	}

	/**
	 * Sets all five required attributes exactly once, as build() demands; the stored socket is a
	 * TlsProtocolSocket over the protocol, not socketHolder's raw socket.
	 */
	private static TlsConnectionBase.TlsConnectionBuilder<? extends TlsConnectionBase> configureBuilder(
	      final TlsConnectionBase.TlsConnectionBuilder<? extends TlsConnectionBase> builder,
	      final SocketHolder socketHolder, final TlsClientProtocol protocol, final TlsCertificate serverCertificate)
	{
		builder.host(socketHolder.getAddress());
		builder.port(socketHolder.getPort());
		builder.tlsProtocol(protocol);
		builder.peerCertificate(serverCertificate);
		builder.socket(new TlsProtocolSocket(protocol));
		return builder;
	}

	private static TlsConnectionBase.TlsConnectionBuilder<? extends TlsConnectionBase> openConnection(
	      final SocketHolder socketHolder, final TlsConnectionBase.TlsConnectionBuilder<? extends TlsConnectionBase> builder,
	      final Supplier clientSupplier) throws IOException
	{
		final TlsClientProtocol protocol = new TlsClientProtocol(socketHolder.getInputStream(),
		      socketHolder.getOutputStream());
		final EidTlsClient client = (EidTlsClient) clientSupplier.get();
		// connect performs the full handshake on these blocking streams, so the server certificate
		// is read from the client only afterwards.
		protocol.connect(client);
		return configureBuilder(builder, socketHolder, protocol, client.getServerCertificate());
	}
}
