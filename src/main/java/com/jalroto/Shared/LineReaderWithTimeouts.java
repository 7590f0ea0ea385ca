package com.jalroto.Shared;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Reads UTF-8 lines from a socket, each with its own time limit.
 */
public class LineReaderWithTimeouts {
    private Socket link;
    private InputStream input;
    /**
     * The part of a line read before a time-out, kept for the next call.
     */
    private ByteArrayOutputStream partialLine;

    public LineReaderWithTimeouts(Socket socket) throws IOException {
        link=socket;
        input=new BufferedInputStream(socket.getInputStream());
        partialLine=new ByteArrayOutputStream();
    }

    /**
     * Returns the next line without its end, or null when none is complete within the given
     * number of seconds.
     *
     * @throws SocketException at the end of the stream or when the socket is closed.
     */
    public String readLine(int seconds) throws SocketException {
        try {
            // The limit applies to each read, not to the whole line, so a line that trickles in
            // can take longer. Zero seconds means no limit.
            link.setSoTimeout(seconds*1000);
            while (true) {
                int c=input.read();
                if (c==-1) {
                    // Bytes of an unfinished last line are never returned.
                    throw new SocketException("End of stream.");
                }
                if (c=='\n') {
                    String line=new String(partialLine.toByteArray(),StandardCharsets.UTF_8);
                    partialLine.reset();
                    // Strips one trailing CR, so CRLF and LF lines read the same.
                    return line.endsWith("\r")?line.substring(0,line.length()-1):line;
                }
                // Bytes are kept rather than characters, so a UTF-8 character split by a time-out
                // is decoded whole once the line ends.
                partialLine.write(c);
            }
        } catch (SocketTimeoutException ste) {
            // partialLine keeps what was read, so the next call continues the same line.
            return null;
        } catch (SocketException se) {
            throw se;
        } catch (IOException ioe) {
            throw new SocketException(ioe.toString());
        }
    }

    /**
     * Closes the socket this reader reads from.
     */
    public void close() {
        try {
            link.close();
        } catch (IOException ioe) {
            System.err.println("LineReaderWithTimeouts.close(): "+ioe);
        }
    }
}
