/*
 * Builds a model over a DefaultListModel source, changes the source step by step, and compares the
 * model's contents and its logged events with expected strings.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

/**
 * SubListModel keeps the filtered, sorted view of its source and fires events for just the
 * positions that differ.
 */
public class SubListModelTest {
    /**
     * Each test gets a fresh source and log, because JUnit creates a new instance of the class for
     * every test method.
     */
    private DefaultListModel<String> source=new DefaultListModel<>();
    /**
     * Each event is appended as its kind and index0-index1 followed by "; ", so a sequence of
     * events can be compared as one string.
     */
    private StringBuilder events=new StringBuilder();

    /**
     * The source starts as d, xb, a, c. The filter drops entries that start with x, and natural
     * order then gives the view [a, c, d].
     */
    private SubListModel sortedWithoutX() {
        for (String s : new String[] {"d","xb","a","c"}) {
            source.addElement(s);
        }
        SubListModel model=new SubListModel(source,candidate -> !candidate.toString().startsWith("x"),
                                            Comparator.naturalOrder());
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                events.append("added "+e.getIndex0()+"-"+e.getIndex1()+"; ");
            }

            public void intervalRemoved(ListDataEvent e) {
                events.append("removed "+e.getIndex0()+"-"+e.getIndex1()+"; ");
            }

            public void contentsChanged(ListDataEvent e) {
                events.append("changed "+e.getIndex0()+"-"+e.getIndex1()+"; ");
            }
        });
        return model;
    }

    /**
     * Reads the model only through getSize and getElementAt, which is what a list view sees.
     */
    private static String contents(SubListModel model) {
        ArrayList<Object> entries=new ArrayList<>();
        for (int i=0; i<model.getSize(); i++) {
            entries.add(model.getElementAt(i));
        }
        return entries.toString();
    }

    @Test
    public void showsTheMembersThatPassTheFilterInTheSortersOrder() {
        SubListModel model=sortedWithoutX();
        assertEquals("[a, c, d]",contents(model));
        // The first entry of the view starts out selected.
        assertEquals("a",model.getSelectedItem());
        // With a null filter and no comparator, every entry shows in source order.
        assertEquals("[d, xb, a, c]",contents(new SubListModel(source,null)));
    }

    @Test
    public void firesEventsForJustThePositionsThatDiffer() {
        SubListModel model=sortedWithoutX();
        // d becomes d2 and stays at view index 2, so only a change at 2 is fired.
        source.set(0,"d2");
        assertEquals("changed 2-2; ",events.toString());
        // b sorts between a and c, giving added 1-1; removing c then gives removed 2-2 from [a, b,
        // c, d2].
        source.addElement("b");
        source.removeElement("c");
        assertEquals("changed 2-2; added 1-1; removed 2-2; ",events.toString());
        events.setLength(0);

        // a becomes e and moves from the front to the end, so this is reported as a removal at 0
        // and an addition at 2, not as a change.
        source.set(source.indexOf("a"),"e");
        assertEquals("[b, d2, e]",contents(model));
        assertEquals("removed 0-0; added 2-2; ",events.toString());
        events.setLength(0);
        source.set(source.indexOf("e"),"aa");
        assertEquals("removed 2-2; added 0-0; ",events.toString());
        events.setLength(0);

        // xz fails the filter, so the view does not change and no event is fired.
        source.addElement("xz");
        assertEquals("",events.toString());
        // bb sorts into index 2 of [aa, b, bb, d2]; clearing the source then removes all four
        // entries in one event.
        source.set(source.indexOf("xb"),"bb");
        source.removeAllElements();
        assertEquals("added 2-2; removed 0-3; ",events.toString());
    }

    @Test
    public void selectionFollowsAReplacedOrRemovedEntryAndIsAnnounced() {
        SubListModel model=sortedWithoutX();
        // A selection change fires contentsChanged with both indices -1, and selecting the same
        // item again fires nothing.
        model.setSelectedItem("c");
        assertEquals("changed -1--1; ",events.toString());
        model.setSelectedItem("c");
        assertEquals("changed -1--1; ",events.toString());
        // When the selected entry is replaced, the selection moves to its replacement.
        source.set(source.indexOf("c"),"cc");
        assertEquals("cc",model.getSelectedItem());
        // When the selected entry is removed, the selection moves to d, which takes its position
        // in [a, d]; an empty view selects null.
        source.removeElement("cc");
        assertEquals("d",model.getSelectedItem());
        source.removeAllElements();
        assertEquals(null,model.getSelectedItem());
    }
}
