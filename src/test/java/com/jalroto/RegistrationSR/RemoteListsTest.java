/*
 * Builds XML for teams, brackets or players plus an Updates block, parses it, loads a remote list
 * model from the top-level entries and applies the updates to it. Each test then checks the final
 * contents, the list-data events fired, and the DetailedUpdate records written to applied. parse
 * stores the parsed document in file, which both the constructor and processUpdates take, so parse
 * must run first in each test.
 */
package com.jalroto.RegistrationSR;

import static com.jalroto.RegistrationSR.DeskDriver.player;
import static com.jalroto.RegistrationSR.DeskDriver.team;
import static org.junit.Assert.assertEquals;

import com.jalroto.Shared.DetailedUpdate;
import com.jalroto.Shared.XmlUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The update rules of the three remote lists: append, replace, remove, and the entries they
 * skip (old version not found, invalid entry, neither version).
 */
public class RemoteListsTest {
    /**
     * These entries serve both as initial items and as old or new versions inside updates.
     */
    private static final String RC=team("River Club","RC");
    private static final String HTD=team("Hill Top Dojo","HTD");
    private static final String SAM=player("Sam","River Club","RC","Open","");
    private static final String ANA=player("Ana","Hill Top Dojo","HTD","Open","");

    /**
     * Set by parse and passed to every list call.
     */
    private XmlUtils.FileInfo file;
    /**
     * processUpdates appends one record for each update it applies; changes prints them.
     */
    private ArrayList<DetailedUpdate> applied=new ArrayList<>();
    private StringBuilder events=new StringBuilder();

    @Test
    public void teamListAppendsReplacesRemovesAndSkipsBadEntries() throws Exception {
        // The third Team has no abbreviation, so loading keeps only two. Of the updates, adding
        // Lake, re-abbreviating River Club and removing Hill Top Dojo apply; an old version not in
        // the list, an added team without abbreviation and an empty update are skipped.
        Element root=parse("<Set>"+RC+HTD+"<Team><TeamName>No abbreviation</TeamName></Team>"
                           +"<Updates>"+update(null,team("Lake","LT"))+update(RC,team("River Club","RVC"))
                           +update(HTD,null)+update(team("Nowhere","LT"),team("Lake","LT"))
                           +update(null,"<Team><TeamName>Lake</TeamName></Team>")+update(null,null)+"</Updates></Set>");
        RemoteTeamList list=new RemoteTeamList(file,XmlUtils.getChildElements(file,root,"Team"));
        assertEquals(2,list.getSize());
        record(list);
        list.processUpdates(file,XmlUtils.getChildElement(file,root,"Updates"),applied);
        // Trace: [RC, HTD], then Lake is appended at index 2, RC is replaced in place at 0 and HTD
        // is removed from 1, so Lake moves up to index 1.
        assertEquals("[River Club (RVC), Lake (LT)]",contents(list));
        assertEquals("added 2, changed 0, removed 1, ",events.toString());
        assertEquals("null>Lake (LT), River Club (RC)>River Club (RVC), Hill Top Dojo (HTD)>null, ",changes());
    }

    @Test
    public void bracketListAppendsReplacesRemovesAndSkipsBadEntries() throws Exception {
        // The blank title is skipped when loading; of the updates, only adding Masters, renaming
        // Open and removing Junior apply.
        Element root=parse("<Set>"+bracket("Open")+bracket("Junior")+bracket(" ")
                           +"<Updates>"+update(null,bracket("Masters"))+update(bracket("Open"),bracket("Open A"))
                           +update(bracket("Junior"),null)+update(bracket("Novice"),bracket("Novice B"))
                           +update(null,bracket(""))+update(null,null)+"</Updates></Set>");
        RemoteBracketList list=new RemoteBracketList(file,XmlUtils.getChildElements(file,root,"Bracket"));
        assertEquals(2,list.getSize());
        record(list);
        list.processUpdates(file,XmlUtils.getChildElement(file,root,"Updates"),applied);
        assertEquals("[Open A, Masters]",contents(list));
        assertEquals("added 2, changed 0, removed 1, ",events.toString());
        assertEquals("null>Masters, Open>Open A, Junior>null, ",changes());
    }

    @Test
    public void playerListAppendsReplacesRemovesAndSkipsBadEntries() throws Exception {
        // The only difference between SAM and samPaid is paid 20; an entry lacking its team
        // abbreviation is skipped both when loading and as an addition, and the update from SAM to
        // ANA after Sam's replacement changes nothing.
        String samPaid=SAM.replace("<Paid>0</Paid>","<Paid>20</Paid>");
        String noTeamAbbr=ANA.replace("<TeamAbbr>HTD</TeamAbbr>","");
        Element root=parse("<Set>"+SAM+ANA+noTeamAbbr
                           +"<Updates>"+update(null,player("Kim","River Club","RC","Open",""))+update(SAM,samPaid)
                           +update(ANA,null)+update(SAM,ANA)+update(null,noTeamAbbr)+update(null,null)
                           +"</Updates></Set>");
        RemotePlayerList list=new RemotePlayerList(file,XmlUtils.getChildElements(file,root,"Player"));
        assertEquals(2,list.getSize());
        record(list);
        list.processUpdates(file,XmlUtils.getChildElement(file,root,"Updates"),applied);
        assertEquals("[Open - Sam (RC), Open - Kim (RC)]",contents(list));
        // The replaced Sam stays at index 0 and carries the new paid value.
        assertEquals("20",list.getPlayerAt(0).getPaidInformation());
        assertEquals("added 2, changed 0, removed 1, ",events.toString());
        assertEquals("null>Open - Kim (RC), Open - Sam (RC)>Open - Sam (RC), Open - Ana (HTD)>null, ",changes());
    }

    private static String bracket(String title) {
        return "<Bracket><BracketTitle>"+title+"</BracketTitle></Bracket>";
    }

    /**
     * A null version leaves its element out, so update(null,x) adds, update(x,null) removes and
     * update(null,null) gives an empty Update.
     */
    private static String update(String oldVersion,String newVersion) {
        return "<Update>"+(oldVersion==null?"":"<OldVersion>"+oldVersion+"</OldVersion>")
               +(newVersion==null?"":"<NewVersion>"+newVersion+"</NewVersion>")+"</Update>";
    }

    /**
     * Parses the string as UTF-8, keeps the result in file for later calls and returns the root
     * Set element.
     */
    private Element parse(String xml) throws Exception {
        file=new XmlUtils.FileInfo(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))),null);
        return file.document.getDocumentElement();
    }

    /**
     * Records each event as its kind and first index, in the order fired.
     */
    private void record(AbstractListModel list) {
        list.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                events.append("added "+e.getIndex0()+", ");
            }

            public void intervalRemoved(ListDataEvent e) {
                events.append("removed "+e.getIndex0()+", ");
            }

            public void contentsChanged(ListDataEvent e) {
                events.append("changed "+e.getIndex0()+", ");
            }
        });
    }

    /**
     * Uses each entry's toString, giving the "[a, b]" form the tests compare.
     */
    private static String contents(AbstractListModel list) {
        ArrayList<Object> entries=new ArrayList<>();
        for (int i=0; i<list.getSize(); i++) {
            entries.add(list.getElementAt(i));
        }
        return entries.toString();
    }

    /**
     * Prints each record as old>new, with "null" for a missing side.
     */
    private String changes() {
        StringBuilder text=new StringBuilder();
        for (DetailedUpdate change : applied) {
            text.append(change.getOldVersion()+">"+change.getNewVersion()+", ");
        }
        return text.toString();
    }
}
