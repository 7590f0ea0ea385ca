package com.jalroto.RegistrationSR;

import com.jalroto.Shared.RemotePlayerInfo;

import java.util.Comparator;

import javax.swing.JComboBox;

/**
 * <p>Title: RemotePlayerComparator</p>
 *
 */
public class RemotePlayerComparator
implements Comparator<RemotePlayerInfo>
{
    /**
     * Mode values double as indices into MODE_SELECTIONS, so the two must stay in the same order.
     */
    public static final int    PLAYER_NAME_MODE = 0;

    public static final int    TEAM_NAME_MODE = 1;

    public static final int    BRACKET_TITLE_MODE = 2;

    /**
     * The current mode for comparing RemotePlayerInfos.
     */
    private int   sortMode;

    /**
     * The strings that represent the modes
     */
    private static final String[] MODE_SELECTIONS =
        new String[] { "Contestant name", "Team name", "Bracket title" };

/* --------------------------------------------------------------------------*/

    /**
     * Creates and returns a JComboBox that can be used to select sort modes.
     * The sort modes are represented by String constants.  The sort mode
     * that is currently selected in the returned JComboBox is that which
     * corresponds to 0.  This JComboBox is not editable.
     */
    public static JComboBox getModeSelector() {
        // The combo box items follow MODE_SELECTIONS order, so getSelectedIndex on it yields a
        // matching mode constant.
        JComboBox returnMe = new JComboBox(MODE_SELECTIONS);
        returnMe.setEditable(false);
        return returnMe;
    }

/* --------------------------------------------------------------------------*/

    /**
     * Simply initializes this RemotePlayerComparator.
     *
     * /param mode the sort mode to initialize the comparator to
     */
    public RemotePlayerComparator(int mode) {
        // The mode is not range-checked; any value other than TEAM_NAME_MODE or BRACKET_TITLE_MODE
        // sorts by player name only.
        sortMode = mode;
        return;
    }

/* ------------------------- COMPARATOR METHODS -----------------------------*/

    //  From Comparator.
    public int compare(RemotePlayerInfo p1, RemotePlayerInfo p2) {
        int  result;

        //  Get and check the team, if sorting by team.
        if (sortMode == TEAM_NAME_MODE) {
            // Team or bracket title is the primary key; equal values fall through to the player
            // name as tie-breaker.
            result = p1.getTeamName().compareTo(p2.getTeamName());
            if (result != 0) {
                return result;
            }
        //  Or bracket title.
        } else if (sortMode == BRACKET_TITLE_MODE) {
            result = p1.getBracketTitle().compareTo(p2.getBracketTitle());
            if (result != 0) {
                return result;
            }
        }

        //  Return the player name comparison.
        return (p1.getName().compareTo(p2.getName()));
    }
};


/* end of file RemotePlayerComparator.java */
