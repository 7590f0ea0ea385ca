package com.jalroto.RegistrationSR;

import com.jalroto.Shared.DetailedUpdate;
import com.jalroto.Shared.RemoteTeamInfo;
import com.jalroto.Shared.XmlUtils;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractListModel;

import org.w3c.dom.Element;

/**
 * <p>Title: RemoteTeamList</p>
 *
 * <p>Description: This class lists the teams that can be registered for
 * by the local station, but based upon information received from a
 * remote station.</p>
 *
 */
public class RemoteTeamList extends AbstractListModel
{
    /**
     * All the teams in the list.
     */
    private ArrayList<RemoteTeamInfo>   allTeams;

/* --------------------------------------------------------------------------*/

    /**
     * Initializes this RemoteTeamList with all the teams in an element.  If
     * a team is not valid, it will be excluded from this RemoteTeamList.
     *
     * \pre document is a managed document, teams is a Vector that
     *   contains valid Team elements.
     * \post this RemoteTeamList is initialized with all the teams that
     *   are found in teams, in the order that they are found.  It is not
     *   separately sorted after initialization.
     *
     * /param document the FileInfo for the XML document
     * /param teams the teams to include in this RemoteTeamList
     */
    public RemoteTeamList(
        XmlUtils.FileInfo          document,
        Vector<Element>            teams
    ) {
        // The list starts empty and fires no events during construction.
        allTeams = new ArrayList<>();

        RemoteTeamInfo  addMe;

        for (int i = 0; i < teams.size(); i++) {
            addMe = new RemoteTeamInfo(document,teams.get(i));
            // Teams are validated with isValid(false), unlike brackets and players; rejected teams
            // are logged without their contents.
            if (!addMe.isValid(false)) {
                System.err.println(
                    "RemoteTeamList(XmlUtils.FileInfo,Element):"
                );
                System.err.println(
                    "  Invalid team at index " + i + "."
                );
            } else {
                allTeams.add(addMe);
            }
        }

        return;
    }

/* --------------------------------------------------------------------------*/

    // From AbstractListModel.
    public int getSize() {
        return allTeams.size();
    }

    public Object getElementAt(int index) {
        // Out-of-range indices return null because getTeamAt checks the bounds.
        return getTeamAt(index);
    }

    /**
     * Returns the RemoteTeamInfo as determined by index.  The indices are
     * specified by list position (ignoring selection status).
     *
     * \pre index was determined by using JComponent's selection methods on
     *   the RemoteTeamList's associated JList.
     * \post the RemoteTeamInfo whose index is specified by index is
     *   returned, provided that index >= 0 and index < getSize().  Otherwise,
     *   null is returned.
     *
     * /param index the list position of the desired RemoteTeamInfo
     */
    public RemoteTeamInfo getTeamAt(int index) {
        // A -1 index from an empty selection yields null instead of throwing.
        if (index >= 0 && index < allTeams.size()) {
            return allTeams.get(index);
        }
        return null;
    }

/* --------------------------------------------------------------------------*/

    /**
     * Processes an update sent by the remote station.  For each update entry,
     * the team equal to the old version is removed if no new version is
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
     *   RemoteTeamList as a result of the updates processed from dataBlob,
     *   and in the order that they occur, and 2) ListDataEvents are fired
     *   to reflect all the changes that are actually carried out.  In all
     *   other respects, dataBlob is not processed.
     *
     * /param document the FileInfo for the XML document
     * /param dataBlob the updates to process.  It should be an Update element
     * /param appliedChanges where DetailedUpdates reflecting all the internal
     *   RemoteTeamList changes resulting from processing dataBlob will be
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
        Element                    teamEntry;
        RemoteTeamInfo             findMe;
        Element                    newVersion;
        RemoteTeamInfo             newMe;
        int                        existingIndex;
        DetailedUpdate             change;
        
        // Direct Update children are processed in document order, each applied before the next is
        // read.
        updateSet = XmlUtils.getChildElements(document,dataBlob,"Update");
        for (int i = 0; i < updateSet.size(); i++) {
            update = updateSet.get(i);
            //  First find the old and new versions.
            oldVersion = XmlUtils.getChildElement(
                document,update,"OldVersion"
            );
            // findMe stays null without OldVersion or its Team child, meaning "append".
            findMe = null;
            if (oldVersion != null) {
                teamEntry = XmlUtils.getChildElement(
                    document,oldVersion,"Team"
                );
                if (teamEntry != null) {
                    findMe = new RemoteTeamInfo(document,teamEntry);
                    //  Make sure that findMe is valid.
                    if (!findMe.isValid(false)) {
                        System.err.println(
                            "RemoteTeamList.processUpdates():"
                        );
                        System.err.println(
                            "  Invalid old version at index " + i + "."
                        );
                        // An invalid old version skips the entry even if the new version is valid.
                        continue;
                    }
                }
            }
            newVersion = XmlUtils.getChildElement(
                document,update,"NewVersion"
            );
            // newMe stays null without NewVersion or its Team child; with a found old version this
            // means removal.
            newMe = null;
            if (newVersion != null) {
                teamEntry = XmlUtils.getChildElement(
                    document,newVersion,"Team"
                );
                if (teamEntry != null) {
                    newMe = new RemoteTeamInfo(document,teamEntry);
                    //  Make sure that newMe is valid.
                    if (!newMe.isValid(false)) {
                        System.err.println(
                            "RemoteTeamList.processUpdates():"
                        );
                        System.err.println(
                            "  Invalid new version at index " + i + "."
                        );
                        // An invalid new version skips the entry, so the old team is kept.
                        continue;
                    }
                }
            }
            //  Now look to see whether findMe, if not null, is in
            //  this RemoteTeamList, and if so, find the team.
            existingIndex = -1;
            if (findMe != null) {
                // indexOf matches by equals; only the first of several equal teams is affected.
                existingIndex = allTeams.indexOf(findMe);
                if (existingIndex == -1) {
                    System.err.println(
                        "RemoteTeamList.processUpdates():"
                    );
                    System.err.println(
                        "  The old version entry at index " + i + ", \""
                        + findMe + "\" wasn't found."
                    );
                    // A missing old version aborts the entry rather than appending the new one.
                    continue;
                }
            }
            //  With neither an old entry nor a new version, there is
            //  nothing to do.
            if (existingIndex == -1 && newMe == null) {
                System.err.println("RemoteTeamList.processUpdates():");
                System.err.println("  Missing new version at index " + i + ".");
                continue;
            }
            // Found old and new given means replace in place; found old alone means remove; no old
            // means append.
            if (existingIndex != -1) {
                if (newMe == null) {
                    removeTeamWithNotify(existingIndex);
                } else {
                    changeTeamWithNotify(existingIndex,newMe);
                }
            } else {
                addTeamWithNotify(newMe);
            }
            // Only applied changes are recorded, in the order they happened.
            if (appliedChanges != null) {
                change = new DetailedUpdate(
                    this,"TeamUpdates",findMe,newMe
                );
                appliedChanges.add(change);
            }
        }   //  End of looping over all update elements.

        return;
    }

/* --------------------------------------------------------------------------*/

    /**
     * Adds a team to this RemoteTeamList, at the end.  This will cause
     * suitable ListDataEvents to be fired to notify all registered
     * listeners of the change.
     *
     * \pre addMe is valid.
     * \post addMe is appended to this RemoteTeamList, and suitable
     *   ListDataEvents are fired.
     *
     * /param addMe the RemoteTeamInfo to add
     */
    private void addTeamWithNotify(RemoteTeamInfo addMe) {
        // Captured before adding; for a list of 3 the event reports 3..3.
        int  addedIndex = allTeams.size();
        allTeams.add(addMe);
        fireIntervalAdded(this,addedIndex,addedIndex);
        return;
    }

    /**
     * Removes the team at removeIndex.  This will cause suitable
     * ListDataEvents to be fired to notify all registered listeners of the
     * change.
     *
     * \pre 0 <= removeIndex < allTeams.size().
     * \post the team at removeIndex is removed, and suitable
     *   ListDataEvents are fired.
     *
     * /param removeIndex the index of the team to remove
     */
    private void removeTeamWithNotify(int removeIndex) {
        allTeams.remove(removeIndex);
        // Indices above removeIndex shift down by one after this event.
        fireIntervalRemoved(this,removeIndex,removeIndex);
        return;
    }

    /**
     * Changes the team at updateIndex.  This will cause suitable
     * ListDataEvents to be fired to notify all registered listeners of the
     * change.
     *
     * \pre 0 <= updateIndex < allTeams.size().
     * \post the team at updateIndex is changed, and suitable
     *   ListDataEvents are fired.
     *
     * /param updateIndex the index of the team to modify
     * /param updated the team to place in the list
     */
    private void changeTeamWithNotify(
        int                        updateIndex,
        RemoteTeamInfo             updated
    ) {
        allTeams.set(updateIndex,updated);
        // Size is unchanged, so a single-index contents-changed event is enough.
        fireContentsChanged(this,updateIndex,updateIndex);
        return;
    }
};


/* end of file RemoteTeamList.java */
