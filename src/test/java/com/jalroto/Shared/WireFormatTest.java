/*
 * Each test opens a fresh pair of loopback sockets. One TsrServiceCommon builds messages on the
 * sending socket and reads them through a LineReaderWithTimeouts on the receiving one.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The messages both ends exchange: their passage over a link, the password digest, the statuses
 * and what a reader makes of a time-out, a message of another type and a lost link.
 */
public class WireFormatTest {
    /**
     * The same instance both builds and reads, so both ends share one set of rules.
     */
    private TsrServiceCommon common=new TsrServiceCommon();
    private Socket sender;
    private Socket receiver;
    private LineReaderWithTimeouts reader;

    @Before
    public void link() throws Exception {
        // Port 0 lets the system pick a free port. The listener closes after accepting one link,
        // while the accepted socket stays open.
        try (ServerSocket listener=new ServerSocket(0,1,InetAddress.getLoopbackAddress())) {
            sender=SoapUtils.connectClient("127.0.0.1",listener.getLocalPort(),false,null,null,getClass());
            receiver=listener.accept();
        }
        reader=SoapUtils.getReader(receiver);
    }

    @After
    public void unlink() throws Exception {
        // Closing the sender and finishing the reader releases both ends of the link.
        sender.close();
        SoapUtils.finishConnection(reader);
    }

    @Test
    public void aMessageCrossesTheLinkWithADigestOfThePassword() throws Exception {
        // The time attribute of the document type is saved, because it is part of the digest's
        // input.
        XmlUtils.FileInfo out=common.buildServiceDocument(sender,"tsr:data_update","Registration");
        Element outType=common.getDocumentType(out);
        Element blob=common.addServiceData(out,outType,"PlayerUpdates");
        // Markup characters, a newline and quotes must survive the trip unchanged.
        XmlUtils.addChildElement(out,blob,"Update","a & <b>\n\"c\"");
        XmlUtils.addChildElement(out,blob,"Flags",7);
        XmlUtils.addChildElement(out,outType,"tsr:password",common.getDigestText(common.getHashInput(out,outType,"pw")));
        String time=outType.getAttribute("time");
        // closeFileInfo sends the document and returns null on success, or an error text
        // otherwise.
        assertNull(XmlUtils.closeFileInfo(out));

        XmlUtils.FileInfo in=common.getServiceDocument(reader,2,2,"tsr:data_update","Registration");
        Element type=common.getDocumentType(in);
        Element data=common.getServiceData(in,type,"PlayerUpdates").get(0);
        assertEquals("a & <b>\n\"c\"",common.getBlobChildren(in,data,"Update").get(0).getTextContent());
        assertEquals(7,XmlUtils.getChildInteger(in,common.getDataBlob(in,data),"Flags",0));
        // A data type that was not sent gives an empty list rather than null.
        assertEquals(0,common.getServiceData(in,type,"TeamUpdates").size());

        String digest=XmlUtils.getChildString(in,type,"tsr:password",null);
        assertEquals(digest,common.getDigestText(common.getHashInput(in,type,"pw")));
        // The digest depends on the case of the password.
        assertNotEquals(digest,common.getDigestText(common.getHashInput(in,type,"pW")));
        // The digest is SHA-256 over the UTF-8 bytes of document type, service, time and password.
        // It is written as 64 lower-case hex digits, with leading zeros kept by %064x.
        byte[] sha=MessageDigest.getInstance("SHA-256")
                .digest(("tsr:data_update"+"Registration"+time+"pw").getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%064x",new BigInteger(1,sha)),digest);
    }

    @Test
    public void statusesAreTheSharedConstantsAndCorruptOtherwise() {
        XmlUtils.FileInfo response=common.buildServiceDocument(null,"tsr:service_response","Registration");
        Element type=common.getDocumentType(response);
        // A response with no status element reads as Corrupt.
        assertEquals("Corrupt",common.getStatus(response,type));
        Element status=XmlUtils.addChildElement(response,type,"tsr:status");
        for (String known : new String[] {"OK","BadPassword","Unavailable"}) {
            // new String makes a distinct copy, so assertSame proves getStatus returns the shared
            // constant and not the text it read. That is what lets callers compare statuses with
            // ==.
            status.setTextContent(new String(known));
            assertSame(known,common.getStatus(response,type));
        }
        // Any text that is not a known status also reads as Corrupt.
        status.setTextContent("Busy");
        assertEquals("Corrupt",common.getStatus(response,type));
    }

    @Test
    public void readingGivesNullForATimeOutOrAnotherTypeAndThrowsWhenTheLinkEnds() throws Exception {
        long start=System.currentTimeMillis();
        // With 1, 1 and nothing sent, null comes back only after at least 900 ms.
        assertNull(common.getServiceDocument(reader,1,1,"tsr:data_update","Registration"));
        assertTrue(System.currentTimeMillis()-start>=900);

        // A message of another document type, or of another service, is read as null rather than
        // handed back.
        XmlUtils.closeFileInfo(common.buildServiceDocument(sender,"tsr:service_request","Registration"));
        assertNull(common.getServiceDocument(reader,2,2,"tsr:data_update","Registration"));
        XmlUtils.closeFileInfo(common.buildServiceDocument(sender,"tsr:data_update","Scoring"));
        assertNull(common.getServiceDocument(reader,2,2,"tsr:data_update","Registration"));

        // Once the sender is closed, reading throws SocketException instead of returning null.
        sender.close();
        try {
            common.getServiceDocument(reader,2,2,"tsr:data_update","Registration");
            fail("A closed link must throw.");
        } catch (SocketException expected) {
            // the link is gone
        }
    }
}
