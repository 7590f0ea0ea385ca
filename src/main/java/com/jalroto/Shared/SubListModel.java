package com.jalroto.Shared;

import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A view of a source ListModel: the entries that pass a filter, in the order of a comparator.
 * It follows its source, firing events for just the positions that differ after each change.
 */
public class SubListModel extends AbstractListModel implements ComboBoxModel, ListDataListener {
    private static SubListModel fixedEmptyModel=null;

    private ListModel source;
    private ListModelFilter filter;
    private Comparator sorter;
    /**
     * The entries shown, in order.
     */
    private ArrayList<Object> members;
    private Object selectedItem;

    /**
     * A view of all the source's entries that pass filter (all of them for a null filter), in
     * source order.
     */
    public SubListModel(ListModel model,ListModelFilter filter) {
        this(model,filter,null);
    }

    /**
     * A view sorted by sorter; a null sorter keeps the source order.
     */
    public SubListModel(ListModel model,ListModelFilter filter,Comparator sorter) {
        source=model;
        this.filter=filter;
        this.sorter=sorter;
        members=buildMembers();
        // The selection starts at the first entry, or null when there is none.
        selectedItem=members.isEmpty()?null:members.get(0);
        // No method here removes this listener, so the source keeps this view reachable.
        source.addListDataListener(this);
    }

    /**
     * Returns one shared model that is always empty.
     */
    public static SubListModel getFixedEmptyModel() {
        if (fixedEmptyModel==null) {
            fixedEmptyModel=new SubListModel(new DefaultListModel(),null);
        }
        return fixedEmptyModel;
    }

    public int getSize() {
        return members.size();
    }

    public Object getElementAt(int index) {
        // Out-of-range indexes give null instead of throwing; a combo box may ask for -1.
        return (index>=0&&index<members.size())?members.get(index):null;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object item) {
        // Only a real change fires. Indexes -1,-1 are the ComboBoxModel way of announcing a new
        // selection.
        if ((selectedItem!=null&&!selectedItem.equals(item))||(selectedItem==null&&item!=null)) {
            selectedItem=item;
            fireContentsChanged(this,-1,-1);
        }
    }

    public void intervalAdded(ListDataEvent e) {
        follow();
    }

    public void intervalRemoved(ListDataEvent e) {
        follow();
    }

    public void contentsChanged(ListDataEvent e) {
        follow();
    }

    private ArrayList<Object> buildMembers() {
        ArrayList<Object> result=new ArrayList<>();
        for (int i=0; i<source.getSize(); i++) {
            Object candidate=source.getElementAt(i);
            // Each source event rebuilds and re-sorts the whole list.
            if (filter==null||filter.isMember(candidate)) {
                result.add(candidate);
            }
        }
        if (sorter!=null) {
            result.sort(sorter);
        }
        return result;
    }

    /**
     * Brings the members up to date with the source. The entries that stay the same at both
     * ends are left alone; between them, one entry replaced by another is a change, one that
     * left one end of that stretch and arrived at the other is a move, and anything else is a
     * removal of the old stretch and an addition of the new one.
     */
    private void follow() {
        ArrayList<Object> fresh=buildMembers();
        ArrayList<Object> old=new ArrayList<>(members);
        int start=0;
        // Entries are compared by identity, so an equal but different object counts as a change
        // and gets repainted.
        while (start<old.size()&&start<fresh.size()&&old.get(start)==fresh.get(start)) {
            start++;
        }
        int oldEnd=old.size();
        int newEnd=fresh.size();
        // The suffix stops at start, so it never overlaps the prefix. Example: old [a,b,c] and
        // fresh [a,c] give start 1, oldEnd 2, newEnd 1, which is one removal at 1.
        while (oldEnd>start&&newEnd>start&&old.get(oldEnd-1)==fresh.get(newEnd-1)) {
            oldEnd--;
            newEnd--;
        }
        // The selection moves with an entry that is replaced or removed; the combo box reads it
        // on the events fired below.
        if (selectedItem==null||!fresh.contains(selectedItem)) {
            // indexOf gives -1 when the selection was not in old, and that becomes 0. Example: old
            // [a,b,c] with c selected and fresh [a,b] give index 2, clamped to 1, so b is
            // selected. contains uses equals, so an equal replacement keeps the old object
            // selected.
            int index=Math.max(0,old.indexOf(selectedItem));
            selectedItem=fresh.isEmpty()?null:fresh.get(Math.min(index,fresh.size()-1));
        }
        int oldCount=oldEnd-start;
        int newCount=newEnd-start;
        // Example: old [a,x,c] and fresh [a,y,c] give one change at 1.
        if (oldCount==1&&newCount==1) {
            members.set(start,fresh.get(start));
            fireContentsChanged(this,start,start);
        } else if (oldCount>1&&oldCount==newCount&&sameEntries(old,start+1,fresh,start,oldCount-1)) {
            members.remove(start);
            fireIntervalRemoved(this,start,start);
            // members is one shorter after the removal, so newEnd-1 is the end of the stretch.
            members.add(newEnd-1,fresh.get(newEnd-1));
            fireIntervalAdded(this,newEnd-1,newEnd-1);
        } else if (oldCount>1&&oldCount==newCount&&sameEntries(old,start,fresh,start+1,oldCount-1)) {
            members.remove(oldEnd-1);
            fireIntervalRemoved(this,oldEnd-1,oldEnd-1);
            members.add(start,fresh.get(start));
            fireIntervalAdded(this,start,start);
        } else {
            if (oldCount>0) {
                // members is changed before each event, so listeners reading getSize or
                // getElementAt see the state the event describes.
                members.subList(start,oldEnd).clear();
                fireIntervalRemoved(this,start,oldEnd-1);
            }
            if (newCount>0) {
                members.addAll(start,fresh.subList(start,newEnd));
                fireIntervalAdded(this,start,newEnd-1);
            }
        }
    }

    private static boolean sameEntries(ArrayList<Object> a,int aStart,ArrayList<Object> b,int bStart,int count) {
        for (int i=0; i<count; i++) {
            if (a.get(aStart+i)!=b.get(bStart+i)) {
                return false;
            }
        }
        return true;
    }
}
