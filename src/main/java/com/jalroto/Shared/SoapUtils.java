package com.jalroto.Shared;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Opening and closing the socket connections to the tournament server.
 */
public class SoapUtils {
    /**
     * How long to wait for the server to accept a connection, in milliseconds.
     */
    private static final int CONNECT_TIMEOUT=5000;

    /**
     * Connects to the server at the given port. A secure connection trusts the certificates in
     * the trust store found as a resource beside resourceBase.
     *
     * @return the connected socket, or null when nothing answers.
     */
    public static Socket connectClient(String server,int port,boolean secure,String trustStore,
                                       String trustStorePassword,Class resourceBase) {
        try {
            Socket socket;
            if (secure) {
                KeyStore keys=KeyStore.getInstance(KeyStore.getDefaultType());
                try (InputStream in=resourceBase.getResourceAsStream(trustStore)) {
                    keys.load(in,trustStorePassword.toCharArray());
                }
                TrustManagerFactory trust=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keys);
                SSLContext context=SSLContext.getInstance("TLS");
                context.init(null,trust.getTrustManagers(),null);
                socket=context.getSocketFactory().createSocket();
            } else {
                socket=new Socket();
            }
            socket.connect(new InetSocketAddress(InetAddress.getByName(server),port),CONNECT_TIMEOUT);
            return socket;
        } catch (Exception e) {
            System.err.println("SoapUtils.connectClient("+server+","+port+"): "+e);
            return null;
        }
    }

    /**
     * Returns a line reader for the socket, or null on failure.
     */
    public static LineReaderWithTimeouts getReader(Socket socket) {
        try {
            return new LineReaderWithTimeouts(socket);
        } catch (IOException ioe) {
            System.err.println("SoapUtils.getReader(): "+ioe);
            return null;
        }
    }

    /**
     * Closes the reader and its socket.
     */
    public static void finishConnection(LineReaderWithTimeouts reader) {
        if (reader!=null) {
            reader.close();
        }
    }
}
