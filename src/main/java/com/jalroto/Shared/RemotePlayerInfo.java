/*
 * Holds one player's entry as read from, or written back to, a "Player" XML element, together with
 * team and bracket titles. The XML constructor needs five child values; if the arguments are bad
 * or any of the five is missing, it logs to standard error and returns with every string field
 * still null, and isValid then reports false. The update methods overwrite the team and bracket
 * strings from team and bracket records. toString builds the text that compareTo sorts by, equals
 * and hashCode compare every field, and render writes the fields out again under the same tags.
 */
package com.jalroto.Shared;

import org.w3c.dom.Element;

public class RemotePlayerInfo extends PlayerCommon implements Comparable<RemotePlayerInfo> {
    /**
     * Tag name that both the XML constructor and render require for a player element.
     */
    public static final String ENTRY_PARENT="Player";

    private String playerName;
    private String abbreviatedName;
    private String auxNameInfo;
    private String teamString;
    private String teamAbbreviation;
    private String bracketTitle;
    private String createdFrom;
    private String paidInfo;
    private int flags;

    /**
     * Player elements store the team abbreviation under this tag, which is distinct from the tag
     * team elements use.
     */
    public static final String TEAM_ABBREVIATION="TeamAbbr";

    public RemotePlayerInfo(XmlUtils.FileInfo document, Element parent) {
        playerName=null;
        abbreviatedName=null;
        auxNameInfo=null;
        teamString=null;
        teamAbbreviation=null;
        bracketTitle=null;
        createdFrom=null;
        paidInfo=null;
        flags=0;

        // Fields are nulled above before this check so that an early return leaves an object
        // isValid rejects, not one with stray values.
        if (document==null||parent==null||!parent.getTagName().equals(ENTRY_PARENT)) {
            System.err.print("RemotePlayerInfo bad arguments");
            if (parent!=null) {
                System.err.print(" parent is \""+parent.getTagName()+"\"");
            }
            System.err.println(".");
            return;
        }

        String fullName=XmlUtils.getChildString(document,parent,PLAYER_FULL_NAME,null);
        if (fullName==null) {
            System.err.println("RemotePlayerInfo null full name.");
            return;
        }

        String abbreviation=XmlUtils.getChildString(document,parent,PLAYER_ABBREVIATION,null);
        if (abbreviation==null) {
            System.err.println("RemotePlayerInfo null abbreviation.");
            return;
        }

        String team=XmlUtils.getChildString(document,parent,TEAM_REFERENCE,null);
        if (team==null) {
            System.err.println("RemotePlayerInfo null team name.");
            return;
        }

        String teamAbbr=XmlUtils.getChildString(document,parent,TEAM_ABBREVIATION,null);
        if (teamAbbr==null) {
            System.err.println("RemotePlayerInfo null team abbreviation.");
            return;
        }

        String bracket=XmlUtils.getChildString(document,parent,IN_BRACKET,null);
        if (bracket==null) {
            System.err.println("RemotePlayerInfo null bracket title.");
            return;
        }

        // Fields are only assigned once all five required children have been found, so a rejected
        // element never yields a partly filled record.
        playerName=fullName;
        abbreviatedName=abbreviation;
        teamString=team;
        teamAbbreviation=teamAbbr;
        bracketTitle=bracket;
        // The auxiliary name stays null when absent, while created-from and paid fall back to
        // empty strings, matching the rules isValid applies.
        auxNameInfo=XmlUtils.getChildString(document,parent,PLAYER_AUX_NAME_INFO,null);
        createdFrom=XmlUtils.getChildString(document,parent,CREATED_FROM,"");
        paidInfo=XmlUtils.getChildString(document,parent,PAID,"");
        flags=XmlUtils.getChildInteger(document,parent,BIT_FLAGS,0);
    }

    /**
     * Null registration or paid info becomes an empty string, but the other arguments are stored
     * as given, so callers should check isValid.
     */
    public RemotePlayerInfo(String fullName,String abbreviation,String auxName,String teamName,String teamAbbr,String bracket,String regInfo,String paid,int flagValues) {
        playerName=fullName;
        abbreviatedName=abbreviation;
        auxNameInfo=auxName;
        teamString=teamName;
        teamAbbreviation=teamAbbr;
        bracketTitle=bracket;
        createdFrom=regInfo==null?"":regInfo;
        paidInfo=paid==null?"":paid;
        flags=flagValues;
    }

    /**
     * The five required strings must be non-null and non-blank, created-from and paid info only
     * non-null (empty is allowed), and the auxiliary name either null or non-blank.
     */
    public boolean isValid() {
        if (playerName==null||playerName.trim().length()==0||abbreviatedName==null||abbreviatedName.trim().length()==0||teamString==null||teamString.trim().length()==0||teamAbbreviation==null||teamAbbreviation.trim().length()==0||bracketTitle==null||bracketTitle.trim().length()==0||createdFrom==null||paidInfo==null) {
            return false;
        }
        if (auxNameInfo!=null&&auxNameInfo.trim().length()==0) {
            return false;
        }
        return true;
    }

    public void update(RemoteTeamInfo newTeam) {
        // Only a team with both a name and an abbreviation is copied, so this never blanks the
        // player's team abbreviation.
        if (newTeam!=null&&newTeam.isValid(false)) {
            teamString=newTeam.getName();
            teamAbbreviation=newTeam.getAbbreviatedName();
        }
    }

    public void update(RemoteBracketInfo newBracket) {
        if (newBracket!=null) {
            // The bracket's toString text becomes the stored title, so it must match the form that
            // bracket elements and toString expect.
            bracketTitle=newBracket.toString();
        }
    }

    @Override
    public String getName() {
        return playerName;
    }

    public String getAbbreviatedName() {
        return abbreviatedName;
    }

    @Override
    public String getAuxiliaryName() {
        return auxNameInfo;
    }

    public String getTeamName() {
        return teamString;
    }

    public String getBracketTitle() {
        return bracketTitle;
    }

    public String getCreatedFrom() {
        return createdFrom;
    }

    public String getPaidInformation() {
        return paidInfo;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        // Builds "bracket - name (team abbreviation)"; for example bracket "Open", name "Ann Lee",
        // abbreviation "RC" gives "Open - Ann Lee (RC)", and a null bracket gives "* - Ann Lee
        // (RC)".
        StringBuffer result=new StringBuffer();

        if (bracketTitle==null) {
            result.append("* - ");
        } else {
            result.append(bracketTitle);
            result.append(" - ");
        }

        result.append(playerName);

        if (teamString!=null) {
            result.append(" (");
            result.append(teamAbbreviation);
            result.append(")");
        }

        return result.toString();
    }

    @Override
    public int compareTo(RemotePlayerInfo o) {
        // Because toString begins with the bracket title, players sort by bracket first and by
        // name within a bracket.
        return toString().compareTo(o.toString());
    }

    @Override
    public boolean equals(Object object) {
        if (object==this) {
            return true;
        }
        if (!(object instanceof RemotePlayerInfo)) {
            return false;
        }
        RemotePlayerInfo other=(RemotePlayerInfo)object;

        boolean theyMatch=true;
        // Relies on the required fields being non-null, as the constructors produce for valid
        // input.
        if (playerName.equals(other.playerName)&&abbreviatedName.equals(other.abbreviatedName)&&teamString.equals(other.teamString)&&teamAbbreviation.equals(other.teamAbbreviation)&&bracketTitle.equals(other.bracketTitle)&&createdFrom.equals(other.createdFrom)&&paidInfo.equals(other.paidInfo)&&flags==other.flags) {
            // The auxiliary name matches only when both are null or both hold equal text.
            if ((auxNameInfo==null&&other.auxNameInfo!=null)||(auxNameInfo!=null&&other.auxNameInfo==null)||(auxNameInfo!=null&&!auxNameInfo.equals(other.auxNameInfo))) {
                theyMatch=false;
            }
        } else {
            theyMatch=false;
        }

        return theyMatch;
    }

    @Override
    public int hashCode() {
        // Combines fields with multiplier 37 in the same set that equals compares, so equal
        // records hash alike.
        int code=playerName.hashCode()*37+abbreviatedName.hashCode();
        code=code*37+teamString.hashCode();
        code=code*37+teamAbbreviation.hashCode();
        code=code*37+bracketTitle.hashCode();
        code=code*37+flags;

        code*=37;
        if (auxNameInfo!=null) {
            code+=auxNameInfo.hashCode();
        }

        code*=37;
        code+=createdFrom.hashCode();
        // Created-from and paid info are added together after the last multiply, so only their
        // sum's hash counts.
        code+=paidInfo.hashCode();

        return code;
    }

    /**
     * The team abbreviation is written only when full is true; the XML constructor requires it, so
     * only a full render produces an element that constructor accepts.
     */
    public void render(XmlUtils.FileInfo file,Element parent,boolean full) {
        Element e=XmlUtils.addChildElement(file,parent,ENTRY_PARENT);
        XmlUtils.addChildElement(file,e,PLAYER_FULL_NAME,playerName);
        XmlUtils.addChildElement(file,e,PLAYER_ABBREVIATION,abbreviatedName);
        if (auxNameInfo!=null) {
            XmlUtils.addChildElement(file,e,PLAYER_AUX_NAME_INFO,auxNameInfo);
        }
        XmlUtils.addChildElement(file,e,TEAM_REFERENCE,teamString);
        if (full) {
            XmlUtils.addChildElement(file,e,TEAM_ABBREVIATION,teamAbbreviation);
        }
        XmlUtils.addChildElement(file,e,IN_BRACKET,bracketTitle);
        XmlUtils.addChildElement(file,e,CREATED_FROM,createdFrom);
        XmlUtils.addChildElement(file,e,PAID,paidInfo);
        XmlUtils.addChildElement(file,e,BIT_FLAGS,flags);
    }
}
