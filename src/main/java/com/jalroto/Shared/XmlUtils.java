package com.jalroto.Shared;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Helpers for reading and building the XML documents exchanged with the tournament server.
 */
public class XmlUtils {
    /**
     * A DOM document, plus the socket it is written to when it is an outgoing message.
     */
    public static class FileInfo {
        public Document document;
        /**
         * Null for incoming documents, so closeFileInfo writes only outgoing ones.
         */
        public Socket destination;

        public FileInfo(Document doc,Socket target) {
            document=doc;
            destination=target;
        }
    }

    /**
     * Returns the text of the first direct child with the given tag, or defaultValue when there
     * is none. An empty child gives "".
     */
    public static String getChildString(FileInfo file,Element parent,String tag,String defaultValue) {
        Element child=getChildElement(file,parent,tag);
        // getTextContent includes the text of all descendants.
        return (child==null)?defaultValue:child.getTextContent();
    }

    /**
     * Returns the number held by the first direct child with the given tag, or defaultValue when
     * there is none or its text is not a number.
     */
    public static int getChildInteger(FileInfo file,Element parent,String tag,int defaultValue) {
        String text=getChildString(file,parent,tag,null);
        if (text==null) {
            return defaultValue;
        }
        try {
            // Trimmed so " 12 " reads as 12. A value beyond int range also fails to parse and
            // gives defaultValue.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException nfe) {
            System.err.println("XmlUtils.getChildInteger(): \""+text+"\" in "+tag+" is not a number.");
            return defaultValue;
        }
    }

    /**
     * Appends a new empty element with the given tag to parent and returns it, or null when the
     * arguments are missing.
     */
    public static Element addChildElement(FileInfo file,Element parent,String tag) {
        // Returning null lets chained builders pass a failed parent along without checking it.
        if (file==null||file.document==null||parent==null||tag==null) {
            return null;
        }
        Element child=file.document.createElement(tag);
        parent.appendChild(child);
        return child;
    }

    /**
     * Appends a new element holding the given text; a null text leaves it empty.
     */
    public static Element addChildElement(FileInfo file,Element parent,String tag,String text) {
        Element child=addChildElement(file,parent,tag);
        if (child!=null&&text!=null) {
            // setTextContent replaces any existing children.
            child.setTextContent(text);
        }
        return child;
    }

    public static Element addChildElement(FileInfo file,Element parent,String tag,int value) {
        return addChildElement(file,parent,tag,Integer.toString(value));
    }

    /**
     * Returns the first direct child of parent with the given tag, or null.
     */
    public static Element getChildElement(FileInfo file,Element parent,String tag) {
        Vector<Element> children=getChildElements(file,parent,tag);
        return children.isEmpty()?null:children.get(0);
    }

    /**
     * Returns the direct children of parent with the given tag, in document order; never null.
     */
    public static Vector<Element> getChildElements(FileInfo file,Element parent,String tag) {
        Vector<Element> result=new Vector<>();
        if (parent==null) {
            return result;
        }
        for (Node n=parent.getFirstChild(); n!=null; n=n.getNextSibling()) {
            // Direct children only, matched on the full tag name, prefix included.
            if (n.getNodeType()==Node.ELEMENT_NODE&&((Element)n).getTagName().equals(tag)) {
                result.add((Element)n);
            }
        }
        return result;
    }

    /**
     * Finishes with a document. An outgoing one is written to its socket, one element a line in
     * UTF-8, so that the other side can read it line by line. Returns null on success, otherwise
     * the error text.
     */
    public static String closeFileInfo(FileInfo file) {
        if (file==null||file.document==null) {
            return "No document.";
        }
        String result=null;
        // Only writes; the socket stays open for the reply.
        if (file.destination!=null) {
            StringBuilder text=new StringBuilder();
            writeElement(file.document.getDocumentElement(),text);
            try {
                OutputStream out=file.destination.getOutputStream();
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ioe) {
                result=ioe.toString();
            }
        }
        // Cleared even after a failed write, so a second call returns "No document." and nothing
        // is sent twice.
        file.document=null;
        file.destination=null;
        return result;
    }

    /**
     * An element that holds other elements takes a line for its start and one for its end;
     * any other element is written whole on one line.
     */
    private static void writeElement(Element e,StringBuilder text) {
        text.append('<').append(e.getTagName());
        NamedNodeMap attributes=e.getAttributes();
        for (int i=0; i<attributes.getLength(); i++) {
            Node a=attributes.item(i);
            // Values are escaped, quotes and line breaks included, so an attribute never ends its
            // line early.
            text.append(' ').append(a.getNodeName()).append("=\"").append(escape(a.getNodeValue())).append('"');
        }
        text.append('>');
        boolean hasElements=false;
        for (Node n=e.getFirstChild(); n!=null; n=n.getNextSibling()) {
            if (n.getNodeType()==Node.ELEMENT_NODE) {
                if (!hasElements) {
                    // A break follows the start tag only when there are child elements. Text
                    // beside child elements is not written.
                    text.append('\n');
                    hasElements=true;
                }
                writeElement((Element)n,text);
            }
        }
        if (!hasElements) {
            // Escaping turns line breaks into &#10;, keeping one element to a line, which
            // getServiceDocument needs. Example: <Login service="Reg" time="42"></Login> is one
            // line.
            text.append(escape(e.getTextContent()));
        }
        // Every element ends its line, so the root's end tag is always the last line.
        text.append("</").append(e.getTagName()).append(">\n");
    }

    /**
     * Apostrophes stay as they are, since every attribute value is written in double quotes.
     */
    private static String escape(String raw) {
        StringBuilder result=new StringBuilder(raw.length());
        for (int i=0; i<raw.length(); i++) {
            char c=raw.charAt(i);
            switch (c) {
            case '&': result.append("&amp;"); break;
            case '<': result.append("&lt;"); break;
            case '>': result.append("&gt;"); break;
            case '"': result.append("&quot;"); break;
            case '\n': result.append("&#10;"); break;
            // CR is escaped so that LineReaderWithTimeouts cannot strip it as a line end.
            case '\r': result.append("&#13;"); break;
            default: result.append(c);
            }
        }
        return result.toString();
    }
}
