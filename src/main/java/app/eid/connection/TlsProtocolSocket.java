/*
 * Presents an established TLS protocol as a java.net.Socket for code that expects one. Reads and
 * writes use the protocol's streams, wrapped once in non-closing stream classes. The
 * connection-state queries are all answered from whether the protocol is closed. Connecting,
 * binding, address lookups, channels, socket options and half-close throw
 * UnsupportedOperationException. close only logs, so the session ends only through the protocol.
 */
package app.eid.connection;

import org.bouncycastle.tls.TlsProtocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fake socket that wraps TlsProtocol and allows it to be used in places where Socket-interface is needed.
 */
final class TlsProtocolSocket extends Socket implements AutoCloseable
{
	private static final Logger LOG = LoggerFactory.getLogger(TlsProtocolSocket.class);
	private final TlsProtocol tlsProtocol;
	/**
	 * Created once in the constructor, so getInputStream returns the same wrapper on every call.
	 */
	private final NonClosingInputStream inputStream;
	private final NonClosingOutputStream outputStream;

	@Override
	public void connect(SocketAddress endpoint)
	{
		// The protocol is already connected when this object is built, so connecting again is
		// refused.
		throw new UnsupportedOperationException("connect");
	}

	@Override
	public void connect(SocketAddress endpoint, int timeout)
	{
		throw new UnsupportedOperationException("connect");
	}

	/**
	 * Expects a protocol whose handshake has finished; both streams are captured here once and
	 * reused.
	 */
	TlsProtocolSocket(final TlsProtocol tlsProtocol)
	{
		this.tlsProtocol = tlsProtocol;
		this.inputStream = new NonClosingInputStream(tlsProtocol.getInputStream());
		this.outputStream = new NonClosingOutputStream(tlsProtocol.getOutputStream());
	}

	@Override
	public void bind(SocketAddress bindpoint)
	{
		throw new UnsupportedOperationException("bind");
	}

	@Override
	public synchronized void close()
	{
		// Leaves the TLS protocol open; after this call the streams still reach the live session
		// and isClosed stays false.
		LOG.warn("Tried to close socket");
	}

	@Override
	public SocketChannel getChannel()
	{
		throw new UnsupportedOperationException("getChannel");
	}

	@Override
	public InetAddress getInetAddress()
	{
		// Address queries throw; the owning connection's getAddress and getPort hold the host and
		// port.
		throw new UnsupportedOperationException("getInetAddress");
	}

	@Override
	public InputStream getInputStream()
	{
		return inputStream;
	}

	@Override
	public boolean getKeepAlive()
	{
		throw new UnsupportedOperationException("getKeepAlive");
	}

	@Override
	public InetAddress getLocalAddress()
	{
		throw new UnsupportedOperationException("getLocalAddress");
	}

	@Override
	public int getLocalPort()
	{
		throw new UnsupportedOperationException("getLocalPort");
	}

	@Override
	public SocketAddress getLocalSocketAddress()
	{
		throw new UnsupportedOperationException("getLocalSocketAddress");
	}

	@Override
	public boolean getOOBInline()
	{
		throw new UnsupportedOperationException("getOOBInline");
	}

	@Override
	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	@Override
	public int getPort()
	{
		throw new UnsupportedOperationException("getPort");
	}

	@Override
	public synchronized int getReceiveBufferSize()
	{
		throw new UnsupportedOperationException("getReceiveBufferSize");
	}

	@Override
	public SocketAddress getRemoteSocketAddress()
	{
		throw new UnsupportedOperationException("getRemoteSocketAddress");
	}

	@Override
	public boolean getReuseAddress()
	{
		throw new UnsupportedOperationException("getReuseAddress");
	}

	@Override
	public synchronized int getSendBufferSize()
	{
		throw new UnsupportedOperationException("getSendBufferSize");
	}

	@Override
	public int getSoLinger()
	{
		throw new UnsupportedOperationException("getSoLinger");
	}

	@Override
	public synchronized int getSoTimeout()
	{
		throw new UnsupportedOperationException("getSoTimeout");
	}

	@Override
	public boolean getTcpNoDelay()
	{
		throw new UnsupportedOperationException("getTcpNoDelay");
	}

	@Override
	public int getTrafficClass()
	{
		throw new UnsupportedOperationException("getTrafficClass");
	}

	@Override
	public boolean isBound()
	{
		// Bound is reported the same as connected: true until the protocol closes.
		return isConnected();
	}

	@Override
	public boolean isClosed()
	{
		return this.tlsProtocol.isClosed();
	}

	@Override
	public boolean isConnected()
	{
		// True while the TLS protocol is open; this socket's own close never changes it.
		return !this.tlsProtocol.isClosed();
	}

	@Override
	public boolean isInputShutdown()
	{
		// Both half-close flags mirror full protocol closure, because shutdownInput and
		// shutdownOutput are unsupported.
		return this.tlsProtocol.isClosed();
	}

	@Override
	public boolean isOutputShutdown()
	{
		return this.tlsProtocol.isClosed();
	}

	@Override
	public void sendUrgentData(int value)
	{
		throw new UnsupportedOperationException("sendUrgentData");
	}

	@Override
	public void setKeepAlive(boolean on)
	{
		throw new UnsupportedOperationException("setKeepAlive");
	}

	@Override
	public void setOOBInline(boolean on)
	{
		throw new UnsupportedOperationException("setOOBInline");
	}

	@Override
	public void setPerformancePreferences(int connectionTime, int latency, int bandwidth)
	{
		throw new UnsupportedOperationException("setPerformancePreferences");
	}

	@Override
	public synchronized void setReceiveBufferSize(int size)
	{
		throw new UnsupportedOperationException("setReceiveBufferSize");
	}

	@Override
	public void setReuseAddress(boolean on)
	{
		throw new UnsupportedOperationException("setReuseAddress");
	}

	@Override
	public synchronized void setSendBufferSize(int size)
	{
		throw new UnsupportedOperationException("setSendBufferSize");
	}

	@Override
	public void setSoLinger(boolean on, int timeout)
	{
		throw new UnsupportedOperationException("setSoLinger");
	}

	@Override
	public synchronized void setSoTimeout(int timeout)
	{
		// Read timeouts cannot be set through this wrapper, so reads block for as long as the
		// protocol's stream does.
		throw new UnsupportedOperationException("setSoTimeout");
	}

	@Override
	public void setTcpNoDelay(boolean on)
	{
		throw new UnsupportedOperationException("setTcpNoDelay");
	}

	@Override
	public void setTrafficClass(int tc)
	{
		throw new UnsupportedOperationException("setTrafficClass");
	}

	@Override
	public void shutdownInput()
	{
		// Half-close is unsupported; ending either direction means closing the whole protocol.
		throw new UnsupportedOperationException("shutdownInput");
	}

	@Override
	public void shutdownOutput()
	{
		throw new UnsupportedOperationException("shutdownOutput");
	}
}
