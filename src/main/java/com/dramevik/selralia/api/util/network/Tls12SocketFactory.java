/*
 * Decorates another SSLSocketFactory: every createSocket overload delegates and then turns on
 * TLSv1.2 alone on the returned socket, while cipher suite queries pass straight through.
 */
package com.dramevik.selralia.api.util.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an SSLSocketFactory and enables TLSv1.2 on each socket it makes, for the old devices where
 * it is off by default.
 */
public class Tls12SocketFactory extends SSLSocketFactory {
	/**
	 * setEnabledProtocols replaces the whole list, so sockets end up with TLSv1.2 as their only
	 * enabled protocol.
	 */
	private static final String[] TLS_V12 = {"TLSv1.2"};

	private final SSLSocketFactory delegate;

	public Tls12SocketFactory(SSLSocketFactory delegate) {
		this.delegate = delegate;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over the already connected socket s; autoClose decides whether closing the
		// TLS socket also closes s.
		return enableTls12(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTls12(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTls12(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTls12(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
	}

	private Socket enableTls12(Socket socket) {
		// Sockets that are not SSLSockets come back untouched, since they have no protocol list to
		// set.
		if (socket instanceof SSLSocket)
			((SSLSocket) socket).setEnabledProtocols(TLS_V12);
		return socket;
	}
}
