package com.jalroto.RegistrationSR;

import com.jalroto.Shared.DetailedUpdate;
import com.jalroto.Shared.RemotePlayerInfo;
import com.jalroto.Shared.XmlUtils;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractListModel;

import org.w3c.dom.Element;

/**
 * <p>Title: RemotePlayerList</p>
 *
 * <p>Description: This class lists the players received from the remote
 * station.</p>
 *
 */
public class RemotePlayerList extends AbstractListModel
{
    /**
     * All the players in the list.
     */
    private ArrayList<RemotePlayerInfo>   allPlayers;

/* --------------------------------------------------------------------------*/

    /**
     * Initializes this RemotePlayerList with all the players in an element.
     * The Player elements that are found in players are stored sequentially
     * in this RemotePlayerList.
     *
     * \pre document is a managed document, players is a Vector that
     *   contains valid Player elements.
     * \post this RemotePlayerList is initialized with all the players that
     *   are found in players, in the order that they are found.  It is not
     *   separately sorted after initialization.  If a player is found that
     *   isn't valid, then that player is excluded from this
     *   RemotePlayerList.
     *
     * /param document the FileInfo for the XML document
     * /param players the players to include in this RemotePlayerList
     */
    public RemotePlayerList(
        XmlUtils.FileInfo          document,
        Vector<Element>            players
    ) {
        // The list is rebuilt from scratch on construction and fires no events; an empty Vector
        // gives an empty list.
        allPlayers = new ArrayList<>();

        RemotePlayerInfo   addMe;

        for (int i = 0; i < players.size(); i++) {
            // Invalid players are logged and dropped, so list positions need not match positions
            // in players.
            addMe = new RemotePlayerInfo(document,players.get(i));
            if (!addMe.isValid()) {
                System.err.println(
                    "RemotePlayerList(XmlUtils.FileInfo,Element):"
                );
                System.err.println(
                    "  Invalid player at index " + i + "."
                );
                System.err.println("  \"" + addMe + "\"");
            } else {
                allPlayers.add(addMe);
            }
        }

        return;
    }

/* --------------------------------------------------------------------------*/

    // From AbstractListModel.
    public int getSize() {
        return allPlayers.size();
    }

    public Object getElementAt(int index) {
        // Out-of-range indices return null rather than throwing, because getPlayerAt checks the
        // bounds.
        return getPlayerAt(index);
    }

    /**
     * Returns the RemotePlayerInfo as determined by index.  The indices are
     * specified by list position (ignoring selection status).
     *
     * \pre index was determined by using JComponent's selection methods on
     *   the RemotePlayerList's associated JList.
     * \post the RemotePlayerInfo whose index is specified by index is
     *   returned, provided that index >= 0 and index < getSize().  Otherwise,
     *   null is returned.
     *
     * /param index the list position of the desired RemotePlayerInfo
     */
    public RemotePlayerInfo getPlayerAt(int index) {
        // JList may pass -1 when nothing is selected; the bounds check turns that into null.
        if (index >= 0 && index < allPlayers.size()) {
            return allPlayers.get(index);
        }
        return null;
    }

/* --------------------------------------------------------------------------*/

    /**
     * Processes an update sent by the remote station.  For each update entry,
     * the player equal to the old version is removed if no new version is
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
     *   RemotePlayerList as a result of the updates processed from dataBlob,
     *   and in the order that they occur, and 2) ListDataEvents are fired
     *   to reflect all the changes that are actually carried out.  In all
     *   other respects, dataBlob is not processed.
     *
     * /param document the FileInfo for the XML document
     * /param dataBlob the updates to process.  It should be an Update element
     * /param appliedChanges where DetailedUpdates reflecting all the internal
     *   RemotePlayerList changes resulting from processing dataBlob will be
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
        Element                    playerEntry;
        RemotePlayerInfo           findMe;
        Element                    newVersion;
        RemotePlayerInfo           newMe;
        int                        existingIndex;
        DetailedUpdate             change;
        
        // Only direct Update children are handled, in document order, each applied before the next
        // is read.
        updateSet = XmlUtils.getChildElements(document,dataBlob,"Update");
        for (int i = 0; i < updateSet.size(); i++) {
            update = updateSet.get(i);
            //  First find the old and new versions.
            oldVersion = XmlUtils.getChildElement(
                document,update,"OldVersion"
            );
            // findMe stays null without OldVersion or its Player child, which means "append".
            findMe = null;
            if (oldVersion != null) {
                playerEntry = XmlUtils.getChildElement(
                    document,oldVersion,"Player"
                );
                if (playerEntry != null) {
                    findMe = new RemotePlayerInfo(document,playerEntry);
                    //  Make sure that findMe is valid.
                    if (!findMe.isValid()) {
                        System.err.println(
                            "RemotePlayerList.processUpdates():"
                        );
                        System.err.println(
                            "  Invalid old version at index " + i + "."
                        );
                        // An invalid old version skips the whole entry, even when the new version
                        // is valid.
                        continue;
                    }
                }
            }
            newVersion = XmlUtils.getChildElement(
                document,update,"NewVersion"
            );
            // newMe stays null without NewVersion or its Player child; with a found old version
            // this means removal.
            newMe = null;
            if (newVersion != null) {
                playerEntry = XmlUtils.getChildElement(
                    document,newVersion,"Player"
                );
                if (playerEntry != null) {
                    newMe = new RemotePlayerInfo(document,playerEntry);
                    //  Make sure that newMe is valid.
                    if (!newMe.isValid()) {
                        System.err.println(
                            "RemotePlayerList.processUpdates():"
                        );
                        System.err.println(
                            "  Invalid new version at index " + i + "."
                        );
                        // An invalid new version skips the entry, so a bad replacement never
                        // deletes the old player.
                        continue;
                    }
                }
            }
            //  Now look to see whether findMe, if not null, is in
            //  this RemotePlayerList, and if so, find the player.
            existingIndex = -1;
            if (findMe != null) {
                // indexOf matches by equals; with duplicates only the first equal player is
                // affected.
                existingIndex = allPlayers.indexOf(findMe);
                if (existingIndex == -1) {
                    System.err.println(
                        "RemotePlayerList.processUpdates():"
                    );
                    System.err.println(
                        "  The old version entry at index " + i + ", \""
                        + findMe + "\" wasn't found."
                    );
                    // A missing old version aborts the entry rather than turning it into an
                    // append.
                    continue;
                }
            }
            //  With neither an old entry nor a new version, there is
            //  nothing to do.
            if (existingIndex == -1 && newMe == null) {
                System.err.println("RemotePlayerList.processUpdates():");
                System.err.println("  Missing new version at index " + i + ".");
                continue;
            }
            // Found old and new given means replace in place; found old alone means remove; no old
            // means append.
            if (existingIndex != -1) {
                if (newMe == null) {
                    removePlayerWithNotify(existingIndex);
                } else {
                    changePlayerWithNotify(existingIndex,newMe);
                }
            } else {
                addPlayerWithNotify(newMe);
            }
            // Only applied changes are recorded, in application order.
            if (appliedChanges != null) {
                change = new DetailedUpdate(
                    this,"PlayerUpdates",findMe,newMe
                );
                appliedChanges.add(change);
            }
        }   //  End of looping over all update elements.

        return;
    }

/* --------------------------------------------------------------------------*/

    /**
     * Adds a player to this RemotePlayerList, at the end.  This will cause
     * suitable ListDataEvents to be fired to notify all registered
     * listeners of the change.
     *
     * \pre addMe is valid.
     * \post addMe is appended to this RemotePlayerList, and suitable
     *   ListDataEvents are fired.
     *
     * /param addMe the RemotePlayerInfo to add
     */
    private void addPlayerWithNotify(RemotePlayerInfo addMe) {
        // Taken before adding so it names the new last slot; for a list of 3 the event reports
        // 3..3.
        int  addedIndex = allPlayers.size();
        allPlayers.add(addMe);
        fireIntervalAdded(this,addedIndex,addedIndex);
        return;
    }

    /**
     * Removes the player at removeIndex.  This will cause suitable
     * ListDataEvents to be fired to notify all registered listeners of the
     * change.
     *
     * \pre 0 <= removeIndex < allPlayers.size().
     * \post the player at removeIndex is removed, and suitable
     *   ListDataEvents are fired.
     *
     * /param removeIndex the index of the player to remove
     */
    private void removePlayerWithNotify(int removeIndex) {
        allPlayers.remove(removeIndex);
        // Indices above removeIndex shift down by one after this event.
        fireIntervalRemoved(this,removeIndex,removeIndex);
        return;
    }

    /**
     * Changes the player at updateIndex.  This will cause suitable
     * ListDataEvents to be fired to notify all registered listeners of the
     * change.
     *
     * \pre 0 <= updateIndex < allPlayers.size().
     * \post the player at updateIndex is changed, and suitable
     *   ListDataEvents are fired.
     *
     * /param updateIndex the index of the player to modify
     * /param updated the player to place in the list
     */
    private void changePlayerWithNotify(
        int                        updateIndex,
        RemotePlayerInfo           updated
    ) {
        allPlayers.set(updateIndex,updated);
        // Size is unchanged, so one contents-changed event for the index is enough.
        fireContentsChanged(this,updateIndex,updateIndex);
        return;
    }
};


/* end of file RemotePlayerList.java */
