package com.jalroto.Shared;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * What both ends of a tournament service link share: building and reading the service
 * documents, their password digest, status and data blobs.
 */
public class TsrServiceCommon {
    public static final String SERVICE_STATUS_OK="OK";
    public static final String SERVICE_STATUS_BAD_PASSWORD="BadPassword";
    public static final String SERVICE_STATUS_UNAVAILABLE="Unavailable";
    public static final String SERVICE_STATUS_CORRUPT="Corrupt";

    /**
     * Builds an empty message of the given type for the given service, to be sent over socket
     * when it is closed. Returns null on failure.
     */
    public XmlUtils.FileInfo buildServiceDocument(Socket socket,String type,String service) {
        try {
            // The factory is not namespace-aware, so "soap:Envelope" is a plain tag name, and
            // lookups must use the full prefixed name.
            Document doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element envelope=doc.createElement("soap:Envelope");
            doc.appendChild(envelope);
            // Keeping the socket makes closeFileInfo send the message.
            XmlUtils.FileInfo file=new XmlUtils.FileInfo(doc,socket);
            Element body=XmlUtils.addChildElement(file,envelope,"soap:Body");
            Element docType=XmlUtils.addChildElement(file,body,type);
            docType.setAttribute("service",service);
            // Milliseconds go into the digest input, so each message gets its own digest.
            docType.setAttribute("time",Long.toString(System.currentTimeMillis()));
            return file;
        } catch (Exception e) {
            System.err.println("TsrServiceCommon.buildServiceDocument(): "+e);
            return null;
        }
    }

    /**
     * Returns the type element of a message, the one inside its body, or null.
     */
    public Element getDocumentType(XmlUtils.FileInfo file) {
        if (file==null||file.document==null) {
            return null;
        }
        Element body=XmlUtils.getChildElement(file,file.document.getDocumentElement(),"soap:Body");
        if (body==null) {
            return null;
        }
        // Takes the first element and skips whitespace text between tags.
        for (Node n=body.getFirstChild(); n!=null; n=n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element)n;
            }
        }
        return null;
    }

    /**
     * Returns the text the password digest is made from: the type's tag, service and time, and
     * the password. Null when any is missing.
     */
    public String getHashInput(XmlUtils.FileInfo file,Element type,String password) {
        if (type==null||password==null) {
            return null;
        }
        // Joined without separators: tag "Login", service "Reg", time "42" and password "pw" give
        // "LoginReg42pw". An absent attribute adds nothing, since DOM getAttribute returns an
        // empty string. Both ends must build this string the same way.
        return type.getTagName()+type.getAttribute("service")+type.getAttribute("time")+password;
    }

    /**
     * Returns the SHA-256 digest of the text in hexadecimal, or null for null text.
     */
    public String getDigestText(String text) {
        if (text==null) {
            return null;
        }
        try {
            // UTF-8 bytes, so both ends hash the same bytes. The 32-byte digest becomes 64 hex
            // characters.
            byte[] digest=MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex=new StringBuilder();
            for (byte b : digest) {
                // A negative byte also formats as two lowercase digits, e.g. -1 gives "ff".
                hex.append(String.format("%02x",b));
            }
            return hex.toString();
        } catch (Exception e) {
            System.err.println("TsrServiceCommon.getDigestText(): "+e);
            return null;
        }
    }

    /**
     * Reads one message. Waits up to firstLineSeconds for it to start and up to lineSeconds for
     * each next line, up to the line that closes its root.
     *
     * @return the message, or null on a time-out, a document that does not parse, or one of
     *         another type or service.
     * @throws SocketException when the link is lost.
     */
    public XmlUtils.FileInfo getServiceDocument(LineReaderWithTimeouts reader,int lineSeconds,
                                                int firstLineSeconds,String type,String service)
                                                throws SocketException {
        String line=reader.readLine(firstLineSeconds);
        if (line==null) {
            return null;
        }
        line=line.trim();
        // The stray line is consumed and lost.
        if (!line.startsWith("<")) {
            System.err.println("TsrServiceCommon.getServiceDocument(): \""+line+"\" starts no document.");
            return null;
        }
        // The end tag comes from the root's name, cut at a space, '>' or '/'. Example:
        // "<soap:Envelope>" gives "</soap:Envelope>". A message on one line skips the loop.
        String endLine="</"+line.substring(1).split("[\\s>/]",2)[0]+">";
        StringBuilder text=new StringBuilder(line);
        // Relies on closeFileInfo putting the root's end tag last, at the end of a line.
        while (!line.endsWith(endLine)) {
            line=reader.readLine(lineSeconds);
            if (line==null) {
                System.err.println("TsrServiceCommon.getServiceDocument(): Timed out inside a document.");
                return null;
            }
            line=line.trim();
            // The writer escapes newlines in text as &#10;, so trimming only removes spaces around
            // tags.
            text.append('\n').append(line);
        }
        XmlUtils.FileInfo file;
        try {
            byte[] bytes=text.toString().getBytes(StandardCharsets.UTF_8);
            // The default factory is not namespace-aware, which matches the way messages are
            // built. A null destination means closing it writes nothing.
            file=new XmlUtils.FileInfo(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                       .parse(new ByteArrayInputStream(bytes)),null);
        } catch (Exception e) {
            System.err.println("TsrServiceCommon.getServiceDocument(): "+e);
            return null;
        }
        Element docType=getDocumentType(file);
        if (docType==null||!docType.getTagName().equals(type)||!docType.getAttribute("service").equals(service)) {
            System.err.println("TsrServiceCommon.getServiceDocument(): Not a "+type+" for "+service+".");
            // Releases the document; with no destination nothing is sent.
            XmlUtils.closeFileInfo(file);
            return null;
        }
        return file;
    }

    /**
     * Returns the message's status as one of the SERVICE_STATUS constants, "Corrupt" when it is
     * missing or unknown.
     */
    public String getStatus(XmlUtils.FileInfo file,Element docType) {
        // The "" default sends a missing status to Corrupt. The constants themselves are returned,
        // so callers may compare with ==.
        String status=XmlUtils.getChildString(file,docType,"tsr:status","");
        if (status.equals(SERVICE_STATUS_OK)) {
            return SERVICE_STATUS_OK;
        } else if (status.equals(SERVICE_STATUS_BAD_PASSWORD)) {
            return SERVICE_STATUS_BAD_PASSWORD;
        } else if (status.equals(SERVICE_STATUS_UNAVAILABLE)) {
            return SERVICE_STATUS_UNAVAILABLE;
        }
        return SERVICE_STATUS_CORRUPT;
    }

    /**
     * Returns the data elements of the given type.
     */
    public Vector<Element> getServiceData(XmlUtils.FileInfo file,Element docType,String dataType) {
        Vector<Element> result=XmlUtils.getChildElements(file,docType,"tsr:data");
        // Only direct tsr:data children are kept. One without a type attribute matches only an
        // empty dataType.
        result.removeIf(e -> !e.getAttribute("type").equals(dataType));
        return result;
    }

    /**
     * Adds a data element of the given type to the message and returns it.
     */
    public Element addServiceData(XmlUtils.FileInfo file,Element docType,String dataType) {
        Element data=XmlUtils.addChildElement(file,docType,"tsr:data");
        // Null when the file, document or docType is missing, and that null is returned.
        if (data!=null) {
            data.setAttribute("type",dataType);
        }
        return data;
    }

    /**
     * Returns the element that holds a data element's entries: the data element itself.
     */
    public Element getDataBlob(XmlUtils.FileInfo file,Element data) {
        // getBlobChildren goes through here, so where entries sit is decided in this one method.
        return data;
    }

    /**
     * Returns the entries with the given tag inside a data element.
     */
    public Vector<Element> getBlobChildren(XmlUtils.FileInfo file,Element data,String tag) {
        return XmlUtils.getChildElements(file,getDataBlob(file,data),tag);
    }
}
