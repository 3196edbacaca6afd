/*
 * Wraps another SSLSocketFactory so that the sockets it creates are limited to TLS 1.2. Each
 * createSocket overload forwards to the delegate and passes the result through enableTls, while
 * cipher-suite queries go straight to the delegate.
 */
package app.vpn.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * This is the only protocol left enabled on created sockets. setEnabledProtocols replaces the
     * whole enabled list, so all other versions are turned off.
     */
    public static final String[] TLS_PROTOCOLS = new String[] { "TLSv1.2" };

    public final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * A socket that is not an SSLSocket is returned as it is, with no protocol change.
     */
    public final Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }

    /**
     * Layers TLS over an existing socket. autoClose decides whether closing the TLS socket also
     * closes the underlying one.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(socket, host, port, autoClose));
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
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress address, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, address, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return enableTls(delegate.createSocket(address, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

}
