package app.eid.connection;

import org.bouncycastle.tls.TlsProtocol;
import org.bouncycastle.tls.crypto.TlsCertificate;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Same contract as the eID server connection: immutable, built only via the strict builder, and
 * every reference field is non-null.
 */
public final class EserviceConnection extends EServiceConnection
{
	private final String host;
	private final int port;
	private final Socket socket;
	private final TlsProtocol tlsProtocol;
	private final TlsCertificate peerCertificate;

	private EserviceConnection(final String host, final int port, final Socket socket, final TlsProtocol tlsProtocol,
	      final TlsCertificate peerCertificate)
	{
		this.host = host;
		this.port = port;
		this.socket = socket;
		this.tlsProtocol = tlsProtocol;
		this.peerCertificate = peerCertificate;
	}

	public static EserviceConnectionBuilder builder()
	{
		return new EserviceConnectionBuilder();
	}

	/**
	 * Builder of EserviceConnection.
	 * <p>
	 * Set each value using method call with same name as attribute ({@code foo(theFoo)}). Attributes of this builder is strict, which means you can set value only once for each field.
	 * <p>
	 * Use {@link EserviceConnection#builder()} for creating new instance.
	 */
	static final class EserviceConnectionBuilder
	      implements TlsConnectionBase.TlsConnectionBuilder<EserviceConnection>
	{
		/**
		 * @param attributeSet  has attribute value been already set
		 * @param attributeName name of attribute that is checked that it has been not yet set
		 * @see #tlsProtocol(TlsProtocol)
		 * @see #peerCertificate(TlsCertificate)
		 * @see #socket(Socket)
		 * @see #port(int)
		 * @see #host(String)
		 */
		private static void checkNotSet(final boolean attributeSet, final String attributeName)
		{
			if (attributeSet)
			{
				throw new IllegalStateException(
				      "Builder of EserviceConnection is strict, attribute is already set: " + attributeName);
			}
		}

		private void checkAllSet()
		{
			// Any remaining bit fails the build, and the message names every missing attribute,
			// not just the first.
			if (this.unsetAttributes != 0)
			{
				throw new IllegalStateException(missingAttributes());
			}
		}

		private String missingAttributes()
		{
			final List<String> attributes = new ArrayList<String>();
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
			return "Cannot build EserviceConnection, some of required attributes are not set " + attributes;
		}

		/**
		 * @return new instance of EserviceConnection
		 * @throws IllegalStateException if any attribute have been not yet set
		 */
		public EserviceConnection build()
		{
			this.checkAllSet();
			return new EserviceConnection(this.host, this.port, this.socket, this.tlsProtocol, this.peerCertificate);
		}

		private EserviceConnectionBuilder()
		{
		}

		/**
		 * Bit i set means attribute i is still missing: 0 host, 1 port, 2 socket, 3 tlsProtocol, 4
		 * peerCertificate.
		 */
		private long unsetAttributes = 0x1F; // 5 attributes unset
		private String host;
		private int port;
		private Socket socket;
		private TlsProtocol tlsProtocol;
		private TlsCertificate peerCertificate;

		/**
		 * Sets value of {@code host}.
		 * <p>
		 * Required parameter.
		 *
		 * @param host value of {@code host} for instance
		 * @return updated builder
		 * @throws IllegalStateException if {@code host} has been already set
		 */
		@Override
		public final EserviceConnectionBuilder host(final String host)
		{
			checkNotSet(isHostSet(), "host");
			// The null check comes after the duplicate check but before the bit is cleared. A null
			// argument throws NullPointerException and host stays unset.
			this.host = Objects.requireNonNull(host, "host");
			this.unsetAttributes &= ~(1L << 0);
			return this;
		}

		private boolean isHostSet()
		{
			return (this.unsetAttributes & (1L << 0)) == 0;
		}

		/**
		 * Sets value of {@code peerCertificate}.
		 * <p>
		 * Required parameter.
		 *
		 * @param peerCertificate value of {@code peerCertificate} for instance
		 * @return updated builder
		 * @throws IllegalStateException if {@code peerCertificate} has been already set
		 */
		@Override
		public final EserviceConnectionBuilder peerCertificate(final TlsCertificate peerCertificate)
		{
			checkNotSet(isPeerCertificateSet(), "peerCertificate");
			this.peerCertificate = Objects.requireNonNull(peerCertificate, "peerCertificate");
			this.unsetAttributes &= ~(1L << 4);
			return this;
		}

		private boolean isPeerCertificateSet()
		{
			return (this.unsetAttributes & (1L << 4)) == 0;
		}

		/**
		 * Sets value of {@code port}.
		 * <p>
		 * Required parameter.
		 *
		 * @param port value of {@code port} for instance
		 * @return updated builder
		 * @throws IllegalStateException if {@code port} has been already set
		 */
		@Override
		public final EserviceConnectionBuilder port(final int port)
		{
			checkNotSet(isPortSet(), "port");
			// The port is neither validated nor range-checked. A value of 0 or a negative value
			// still marks the attribute as set.
			this.port = port;
			this.unsetAttributes &= ~(1L << 1);
			return this;
		}

		private boolean isPortSet()
		{
			return (this.unsetAttributes & (1L << 1)) == 0;
		}

		/**
		 * Sets value of {@code socket}.
		 * <p>
		 * Required parameter.
		 *
		 * @param socket value of {@code socket} for instance
		 * @return updated builder
		 * @throws IllegalStateException if {@code socket} has been already set
		 */
		@Override
		public final EserviceConnectionBuilder socket(final Socket socket)
		{
			checkNotSet(isSocketSet(), "socket");
			this.socket = Objects.requireNonNull(socket, "socket");
			this.unsetAttributes &= ~(1L << 2);
			return this;
		}

		private boolean isSocketSet()
		{
			return (this.unsetAttributes & (1L << 2)) == 0;
		}

		/**
		 * Sets value of {@code tlsProtocol}.
		 * <p>
		 * Required parameter.
		 *
		 * @param tlsProtocol value of {@code tlsProtocol} for instance
		 * @return updated builder
		 * @throws IllegalStateException if {@code tlsProtocol} has been already set
		 */
		@Override
		public final EserviceConnectionBuilder tlsProtocol(final TlsProtocol tlsProtocol)
		{
			checkNotSet(isTlsProtocolSet(), "tlsProtocol");
			this.tlsProtocol = Objects.requireNonNull(tlsProtocol, "tlsProtocol");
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
		// The class is final, so instanceof admits only this type. A connection of the other kind
		// never compares equal, even with identical fields, and null yields false.
		return obj instanceof EserviceConnection && sameAs((EserviceConnection) obj);
	}

	private boolean sameAs(final EserviceConnection other)
	{
		// All fields are guaranteed non-null by the builder, so no null guard is needed before
		// calling equals.
		return this.host.equals(other.host) && this.port == other.port && this.socket.equals(other.socket)
		      && this.tlsProtocol.equals(other.tlsProtocol) && this.peerCertificate.equals(other.peerCertificate);
	}

	@Override
	public int hashCode()
	{
		// Same accumulation as the other connection class: hash * 33 plus the field. Example: hash
		// 2 and port 80 give 2 + 64 + 80 = 146.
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
		return "EserviceConnection{" + "host=" + host + ", port=" + port + ", socket=" + socket + ", tlsProtocol="
		      + tlsProtocol + ", peerCertificate=" + peerCertificate + "}";
	}

	@Override
	public Socket getSocket()
	{
		return socket;
	}
}
