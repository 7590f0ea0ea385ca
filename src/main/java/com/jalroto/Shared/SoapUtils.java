package com.jalroto.Shared;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opening and closing the socket connections to the tournament server.
 */
public class SoapUtils {
    /**
     * How long to wait for the server to accept a connection, in milliseconds.
     */
    private static final int CONNECT_TIMEOUT=5000;

    /**
     * Connects to the server at the given port. Only plain connections are made; the program
     * asks for no secure one, so the trust store arguments are not used.
     *
     * @return the connected socket, or null when nothing answers.
     */
    public static Socket connectClient(String server,int port,boolean secure,String trustStore,
                                       String trustStorePassword,Class resourceBase) {
        // A secure request gets null, just like an unreachable server, so callers cannot tell the
        // two apart from the result.
        if (secure) {
            System.err.println("SoapUtils.connectClient(): Secure connections are not supported.");
            return null;
        }
        try {
            Socket socket=new Socket();
            // The name lookup runs before connect, so its time is not bounded by CONNECT_TIMEOUT.
            // An unknown host is an IOException and gives null.
            socket.connect(new InetSocketAddress(InetAddress.getByName(server),port),CONNECT_TIMEOUT);
            return socket;
        } catch (IOException ioe) {
            System.err.println("SoapUtils.connectClient("+server+","+port+"): "+ioe);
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
        // A null reader is allowed, so this can follow a failed getReader.
        if (reader!=null) {
            reader.close();
        }
    }
}
