/*
 * Holds an established TLS connection's host, port, wrapper socket, protocol engine and server
 * certificate as immutable fields, and creates instances only through a strict nested builder. The
 * builder tracks which of the five required attributes are still unset in a bit mask. It rejects
 * any attribute set twice and refuses to build until every bit is cleared. Equality and hashing
 * combine all five fields.
 */
package app.eid.connection;

import org.bouncycastle.tls.TlsProtocol;
import org.bouncycastle.tls.crypto.TlsCertificate;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class EidServerConnection2 extends EidServerConnection
{
	private final String host;
	private final int port;
	private final Socket socket;
	private final TlsProtocol tlsProtocol;
	private final TlsCertificate peerCertificate;

	/**
	 * Private, so instances come only from build(), which has already confirmed that all five
	 * fields were supplied.
	 */
	private EidServerConnection2(final String host, final int port, final Socket socket, final TlsProtocol tlsProtocol,
	      final TlsCertificate peerCertificate)
	{
		this.host = host;
		this.port = port;
		this.socket = socket;
		this.tlsProtocol = tlsProtocol;
		this.peerCertificate = peerCertificate;
	}

	public static EidServerConnectionBuilder builder()
	{
		return new EidServerConnectionBuilder();
	}

	/**
	 * Implements the builder contract from TlsConnectionBase so TlsConnections can fill it
	 * generically; setters may run in any order, each once.
	 */
	static final class EidServerConnectionBuilder
	      implements TlsConnectionBase.TlsConnectionBuilder<EidServerConnection2>
	{
		/**
		 * Shared guard for the setters: it throws when the attribute's bit is already cleared, so
		 * a second call never overwrites the first value.
		 */
		private static void checkNotSet(final boolean attributeSet, final String attributeName)
		{
			if (attributeSet)
			{
				throw new IllegalStateException(
				      "Builder of EidServerConnection is strict, attribute is already set: " + attributeName);
			}
		}

		private void checkAllSet()
		{
			if (this.unsetAttributes != 0)
			{
				throw new IllegalStateException(missingAttributes());
			}
		}

		/**
		 * Checks the bits in a fixed order, so with only host and socket set the message ends with
		 * [port, tlsProtocol, peerCertificate].
		 */
		private String missingAttributes()
		{
			final List<String> attributes = new ArrayList<>();
			if (!this.isHostSet())
			{
				attributes.add("host");
			}
			if (!this.isPortSet())
			{
				attributes.add("port");
			}
			if (!this.isSocketSet())
			{
				attributes.add("socket");
			}
			if (!this.isTlsProtocolSet())
			{
				attributes.add("tlsProtocol");
			}
			if (!this.isPeerCertificateSet())
			{
				attributes.add("peerCertificate");
			}
			return "Cannot build EidServerConnection, some of required attributes are not set " + attributes;
		}

		public EidServerConnection2 build()
		{
			this.checkAllSet();
			return new EidServerConnection2(this.host, this.port, this.socket, this.tlsProtocol,
			      this.peerCertificate);
		}

		private EidServerConnectionBuilder()
		{
		}

		/**
		 * Host is bit 0, port 1, socket 2, tlsProtocol 3 and peerCertificate 4, so 31 (binary
		 * 11111) starts all five as unset and each setter clears its own bit.
		 */
		private long unsetAttributes = 31;
		private String host;
		private int port;
		private Socket socket;
		private TlsProtocol tlsProtocol;
		private TlsCertificate peerCertificate;

		@Override
		public final EidServerConnectionBuilder host(final String value)
		{
			checkNotSet(isHostSet(), "host");
			// Null fails here, after the already-set check but before the bit is cleared, so the
			// attribute can still be supplied by a later call.
			this.host = Objects.requireNonNull(value, "host");
			this.unsetAttributes &= ~(1L << 0);
			return this;
		}

		private boolean isHostSet()
		{
			return (this.unsetAttributes & (1L << 0)) == 0;
		}

		@Override
		public final EidServerConnectionBuilder peerCertificate(final TlsCertificate value)
		{
			checkNotSet(isPeerCertificateSet(), "peerCertificate");
			this.peerCertificate = Objects.requireNonNull(value, "peerCertificate");
			this.unsetAttributes &= ~(1L << 4);
			return this;
		}

		private boolean isPeerCertificateSet()
		{
			return (this.unsetAttributes & (1L << 4)) == 0;
		}

		@Override
		public final EidServerConnectionBuilder port(final int value)
		{
			checkNotSet(isPortSet(), "port");
			// No range check: any int, including 0 or a negative value, is accepted and marks bit
			// 1 as set.
			this.port = value;
			this.unsetAttributes &= ~(1L << 1);
			return this;
		}

		private boolean isPortSet()
		{
			return (this.unsetAttributes & (1L << 1)) == 0;
		}

		@Override
		public final EidServerConnectionBuilder socket(final Socket value)
		{
			checkNotSet(isSocketSet(), "socket");
			this.socket = Objects.requireNonNull(value, "socket");
			this.unsetAttributes &= ~(1L << 2);
			return this;
		}

		private boolean isSocketSet()
		{
			return (this.unsetAttributes & (1L << 2)) == 0;
		}

		@Override
		public final EidServerConnectionBuilder tlsProtocol(final TlsProtocol value)
		{
			checkNotSet(isTlsProtocolSet(), "tlsProtocol");
			this.tlsProtocol = Objects.requireNonNull(value, "tlsProtocol");
			this.unsetAttributes &= ~(1L << 3);
			return this;
		}

		private boolean isTlsProtocolSet()
		{
			return (this.unsetAttributes & (1L << 3)) == 0;
		}
	}

	@Override
	public TlsCertificate getPeerCertificate()
	{
		return this.peerCertificate;
	}

	@Override
	TlsProtocol getTlsProtocol()
	{
		return this.tlsProtocol;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// sameAs dereferences every field without null checks, which holds because the builder
		// rejects null for all object fields.
		return obj instanceof EidServerConnection2 && sameAs((EidServerConnection2) obj);
	}

	private boolean sameAs(final EidServerConnection2 other)
	{
		return this.host.equals(other.host) && this.port == other.port && this.socket.equals(other.socket)
		      && this.tlsProtocol.equals(other.tlsProtocol) && this.peerCertificate.equals(other.peerCertificate);
	}

	@Override
	public int hashCode()
	{
		// Each step computes hash = 33 * hash + next field, and int overflow wraps. The fields are
		// folded in order, so swapping lines changes the hash values.
		final int start = 177573;
		int hash = start + this.host.hashCode();
		hash += (hash << 5) + this.port;
		hash += (hash << 5) + this.socket.hashCode();
		hash += (hash << 5) + this.tlsProtocol.hashCode();
		hash += (hash << 5) + this.peerCertificate.hashCode();
		return hash;
	}

	@Override
	public String getAddress()
	{
		return host;
	}

	@Override
	public int getPort()
	{
		return port;
	}

	@Override
	public String toString()
	{
		return "EidServerConnection{" + "host=" + host + ", port=" + port + ", socket=" + socket + ", tlsProtocol="
		      + tlsProtocol + ", peerCertificate=" + peerCertificate + "}";
	}

	@Override
	public Socket getSocket()
	{
		// As filled by TlsConnections, this is a TlsProtocolSocket over the TLS protocol, and
		// closing it only logs.
		return socket;
	}
}
