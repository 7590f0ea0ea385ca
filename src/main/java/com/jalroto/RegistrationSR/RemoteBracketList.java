package com.jalroto.RegistrationSR;

import com.jalroto.Shared.DetailedUpdate;
import com.jalroto.Shared.RemoteBracketInfo;
import com.jalroto.Shared.XmlUtils;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractListModel;

import org.w3c.dom.Element;

/**
 * <p>Title: RemoteBracketList</p>
 *
 * <p>Description: This class lists the brackets that can be registered
 * for by the local station, but based upon information received from a
 * remote station.</p>
 *
 */
public class RemoteBracketList extends AbstractListModel {

    /**
     * All the brackets in the list.
     */
    private ArrayList<RemoteBracketInfo>   allBrackets;

/* --------------------------------------------------------------------------*/

    /**
     * Initializes this RemoteBracketList with all the brackets in an element.
     * The bracket elements that are found in brackets are stored sequentially
     * in this RemoteBracketList.
     *
     * \pre document is a managed document, brackets is a Vector that
     *   contains valid Bracket elements.
     * \post this RemoteBracketList is initialized with all the brackets that
     *   are found in brackets, in the order that they are found.  It is not
     *   separately sorted after initialization.  Note, however, that if a
     *   bracket is found that isn't valid, it will be excluded from this
     *   RemoteBracketList.
     *
     * /param document the FileInfo for the XML document
     * /param brackets the brackets to include in this RemoteBracketList
     */
    public RemoteBracketList(
        XmlUtils.FileInfo          document,
        Vector<Element>            brackets
    ) {
        // The list is rebuilt from scratch on every construction, so it starts empty and fires no
        // ListDataEvents; listeners attach only after the model exists.
        allBrackets = new ArrayList<>();

        RemoteBracketInfo  addMe;

        for (int i = 0; i < brackets.size(); i++) {
            // Invalid entries are logged and dropped, so list positions need not match positions
            // in brackets; an empty Vector yields an empty list.
            addMe = new RemoteBracketInfo(document,brackets.get(i));
            if (!addMe.isValid()) {
                System.err.println(
                    "RemoteBracketList(XmlUtils.FileInfo,Element):"
                );
                System.err.println(
                    "  Invalid bracket at index " + i + "."
                );
                // The rejected bracket is printed through its toString so the bad entry can be
                // identified in the log.
                System.err.println("  \"" + addMe + "\".");
            } else {
                allBrackets.add(addMe);
            }
        }

        return;
    }

/* --------------------------------------------------------------------------*/

    // From AbstractListModel.
    public int getSize() {
        // Only valid brackets are counted, since invalid ones never enter allBrackets.
        return allBrackets.size();
    }

    public Object getElementAt(int index) {
        // Out-of-range indices return null rather than throwing, because getBracketAt checks the
        // bounds.
        return getBracketAt(index);
    }

    /**
     * Returns the RemoteBracketInfo as determined by index.  The indices are
     * specified by list position (ignoring selection status).
     *
     * \pre index was determined by using JComponent's selection methods on
     *   the RemoteBracketList's associated JList.
     * \post the RemoteBracketInfo whose index is specified by index is
     *   returned, provided that index >= 0 and index < getSize().  Otherwise,
     *   null is returned.
     *
     * /param index the list position of the desired RemoteBracketInfo
     */
    public RemoteBracketInfo getBracketAt(int index) {
        // JList may ask for -1 when nothing is selected; the bounds check turns that and any stale
        // index into null.
        if (index >= 0 && index < allBrackets.size()) {
            return allBrackets.get(index);
        }
        return null;
    }

/* --------------------------------------------------------------------------*/

    /**
     * Processes an update sent by the remote station.  For each update entry,
     * the bracket equal to the old version is removed if no new version is
     * given, or replaced by the new version if one is given.  If no old
     * version is given, the new version is appended.  Entries that are
     * invalid, whose old version isn't found, or that have neither an old
     * nor a new version are reported and skipped.
     *
     * \pre document is a managed document, dataBlob is a valid Update
     *   element.
     * \post the updates specified by dataBlob are processed, and 1) if
     *   appliedChanges is non-null, DetailedUpdates are placed into
     *   appliedChanges for all changes that were actually made to this
     *   RemoteBracketList as a result of the updates processed from dataBlob,
     *   and in the order that they occur, and 2) ListDataEvents are fired
     *   to reflect all the changes that are actually carried out.  In all
     *   other respects, dataBlob is not processed.
     *
     * /param document the FileInfo for the XML document
     * /param dataBlob the updates to process.  It should be an Update element
     * /param appliedChanges where DetailedUpdates reflecting all the internal
     *   RemoteBracketList changes resulting from processing dataBlob will be
     *   placed
     */
    public void processUpdates(
        XmlUtils.FileInfo          document,
        Element                    dataBlob,
        ArrayList<DetailedUpdate>  appliedChanges
    ) {
        Vector<Element>            updateSet;
        Element                    update;
        Element                    oldVersion;
        Element                    bracketEntry;
        RemoteBracketInfo          findMe;
        Element                    newVersion;
        RemoteBracketInfo          newMe;
        int                        existingIndex;
        DetailedUpdate             change;

        // Only direct Update children are processed, in document order; each entry is applied
        // before the next is read, so later entries see earlier results.
        updateSet = XmlUtils.getChildElements(document,dataBlob,"Update");
        for (int i = 0; i < updateSet.size(); i++) {
            update = updateSet.get(i);
            //  First find the old and new versions.
            oldVersion = XmlUtils.getChildElement(
                document,update,"OldVersion"
            );
            // findMe stays null when there is no OldVersion or no Bracket inside it, which means
            // "append" rather than "replace" or "remove".
            findMe = null;
            if (oldVersion != null) {
                bracketEntry = XmlUtils.getChildElement(
                    document,oldVersion,"Bracket"
                );
                if (bracketEntry != null) {
                    findMe = new RemoteBracketInfo(document,bracketEntry);
                    //  Make sure that findMe is valid.
                    if (!findMe.isValid()) {
                        System.err.println(
                            "RemoteBracketList.processUpdates():"
                        );
                        System.err.println(
                            "  Invalid old version at index " + i + "."
                        );
                        // An invalid old version skips the whole entry, even when a valid new
                        // version is present.
                        continue;
                    }
                }
            }
            newVersion = XmlUtils.getChildElement(
                document,update,"NewVersion"
            );
            // newMe stays null when NewVersion or its Bracket is absent; together with a found old
            // version this means removal.
            newMe = null;
            if (newVersion != null) {
                bracketEntry = XmlUtils.getChildElement(
                    document,newVersion,"Bracket"
                );
                if (bracketEntry != null) {
                    newMe = new RemoteBracketInfo(document,bracketEntry);
                    //  Make sure that newMe is valid.
                    if (!newMe.isValid()) {
                        System.err.println(
                            "RemoteBracketList.processUpdates():"
                        );
                        System.err.println(
                            "  Invalid new version at index " + i + "."
                        );
                        // An invalid new version skips the whole entry, so a bad replacement never
                        // removes the old bracket.
                        continue;
                    }
                }
            }
            //  Now look to see whether findMe, if not null, is in
            //  this RemoteBracketList, and if so, find the bracket.
            existingIndex = -1;
            if (findMe != null) {
                // indexOf matches by equals, so only the first equal bracket is affected when
                // duplicates exist.
                existingIndex = allBrackets.indexOf(findMe);
                if (existingIndex == -1) {
                    System.err.println(
                        "RemoteBracketList.processUpdates():"
                    );
                    System.err.println(
                        "  The old version entry at index " + i + ", \""
                        + findMe + "\" wasn't found."
                    );
                    // An old version that is not present aborts the entry instead of falling back
                    // to an append.
                    continue;
                }
            }
            //  With neither an old entry nor a new version, there is
            //  nothing to do.
            if (existingIndex == -1 && newMe == null) {
                System.err.println("RemoteBracketList.processUpdates():");
                System.err.println("  Missing new version at index " + i + ".");
                continue;
            }
            // Old found and new given means replace in place, keeping the position; old found and
            // no new means remove; no old means append.
            if (existingIndex != -1) {
                if (newMe == null) {
                    removeBracketWithNotify(existingIndex);
                } else {
                    changeBracketWithNotify(existingIndex,newMe);
                }
            } else {
                addBracketWithNotify(newMe);
            }
            // A DetailedUpdate is recorded only after a change was applied, so skipped entries
            // never appear in appliedChanges.
            if (appliedChanges != null) {
                change = new DetailedUpdate(
                    this,"BracketUpdates",findMe,newMe
                );
                appliedChanges.add(change);
            }
        }   //  End of looping over all update elements.

        return;
    }

/* --------------------------------------------------------------------------*/

    /**
     * Adds a bracket to this RemoteBracketList, at the end.  This will cause
     * suitable ListDataEvents to be fired to notify all registered
     * listeners of the change.
     *
     * \pre addMe is valid.
     * \post addMe is appended to this RemoteBracketList, and suitable
     *   ListDataEvents are fired.
     *
     * /param addMe the RemoteBracketInfo to add
     */
    private void addBracketWithNotify(RemoteBracketInfo addMe) {
        // The index is taken before adding so it names the new last slot; for a list of 3 the
        // event reports 3..3.
        int  addedIndex = allBrackets.size();
        allBrackets.add(addMe);
        // The event is fired after the list changes, so listeners querying getSize see the new
        // length.
        fireIntervalAdded(this,addedIndex,addedIndex);
        return;
    }

    /**
     * Removes the bracket at removeIndex.  This will cause suitable
     * ListDataEvents to be fired to notify all registered listeners of the
     * change.
     *
     * \pre 0 <= removeIndex < allBrackets.size().
     * \post the bracket at removeIndex is removed, and suitable
     *   ListDataEvents are fired.
     *
     * /param removeIndex the index of the bracket to remove
     */
    private void removeBracketWithNotify(int removeIndex) {
        allBrackets.remove(removeIndex);
        // Firing after removal lets listeners see the shortened list; indices above removeIndex
        // have shifted down by one.
        fireIntervalRemoved(this,removeIndex,removeIndex);
        return;
    }

    /**
     * Changes the bracket at updateIndex.  This will cause suitable
     * ListDataEvents to be fired to notify all registered listeners of the
     * change.
     *
     * \pre 0 <= updateIndex < allBrackets.size().
     * \post the bracket at updateIndex is changed, and suitable
     *   ListDataEvents are fired.
     *
     * /param updateIndex the index of the bracket to modify
     * /param updated the bracket to place in the list
     */
    private void changeBracketWithNotify(
        int                        updateIndex,
        RemoteBracketInfo          updated
    ) {
        allBrackets.set(updateIndex,updated);
        // Position and size are unchanged, so a contents-changed event for one index is
        // sufficient.
        fireContentsChanged(this,updateIndex,updateIndex);
        return;
    }
};


/* end of file RemoteBracketList.java */
