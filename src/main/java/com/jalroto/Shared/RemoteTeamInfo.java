/*
 * Holds a team's name and optional abbreviation as read from, or written to, a "Team" XML element.
 * Identity is the name alone: equals and hashCode ignore the abbreviation, while toString and
 * compareTo include it. isValid lets callers demand either just the name or both values, and
 * update replaces either value only with non-blank trimmed text.
 */
package com.jalroto.Shared;

import org.w3c.dom.Element;

public class RemoteTeamInfo extends TeamCommon implements Comparable<RemoteTeamInfo> {
    public static final String ENTRY_PARENT="Team";

    private String teamName;
    private String teamAbbreviation;

    public RemoteTeamInfo(XmlUtils.FileInfo document, Element parent) {
        teamAbbreviation=null;
        teamName=null;

        // On bad arguments or a missing name the fields stay null, so isValid(true) and
        // isValid(false) both return false.
        if (document==null||parent==null||!parent.getTagName().equals(ENTRY_PARENT)) {
            System.err.print("RemoteTeamInfo bad arguments");
            if (parent!=null) {
                System.err.print(" parent is \""+parent.getTagName()+"\"");
            }
            System.err.println(".");
            return;
        }

        String fullName=XmlUtils.getChildString(document,parent,TEAM_NAME,null);
        if (fullName==null) {
            System.err.println("RemoteTeamInfo null full name.");
            return;
        }

        teamName=fullName;
        // The abbreviation is optional here; it may be null when a partial render omitted it.
        teamAbbreviation=XmlUtils.getChildString(document,parent,TEAM_ABBREVIATION,null);
    }

    public RemoteTeamInfo(String fullName,String abbreviation) {
        teamName=fullName;
        teamAbbreviation=abbreviation;
    }

    /**
     * With nameOnly true only a non-blank name is needed; otherwise a non-blank abbreviation is
     * needed too.
     */
    public boolean isValid(boolean nameOnly) {
        if (teamName==null||teamName.trim().length()==0) {
            return false;
        }

        return nameOnly||(teamAbbreviation!=null&&teamAbbreviation.trim().length()>0);
    }

    @Override
    public String getName() {
        return teamName;
    }

    public String getAbbreviatedName() {
        return teamAbbreviation;
    }

    /**
     * Blank or null arguments leave the current value unchanged, so one value can be changed
     * without resending the other.
     */
    public void update(String newName,String newAbbreviation) {
        if (newName!=null&&newName.trim().length()>0) {
            teamName=newName.trim();
        }
        if (newAbbreviation!=null&&newAbbreviation.trim().length()>0) {
            teamAbbreviation=newAbbreviation.trim();
        }
    }

    @Override
    public String toString() {
        // Gives "name (abbreviation)", for example "Red Club (RC)"; a null abbreviation prints as
        // "null".
        StringBuffer result=new StringBuffer();

        result.append(teamName);
        result.append(" (");
        result.append(teamAbbreviation);
        result.append(")");

        return result.toString();
    }

    @Override
    public int compareTo(RemoteTeamInfo o) {
        return toString().compareTo(o.toString());
    }

    @Override
    public boolean equals(Object object) {
        if (object==this) {
            return true;
        }
        if (object==null||!(object instanceof RemoteTeamInfo)) {
            return false;
        }
        RemoteTeamInfo other=(RemoteTeamInfo)object;
        // Teams match when their names match, so a new team sent without an abbreviation matches
        // the confirmed one. teamName must be non-null.
        return teamName.equals(other.teamName);
    }

    @Override
    public int hashCode() {
        return teamName.hashCode();
    }

    /**
     * Without full only the name is written, which is enough for equals to match the team on the
     * receiving side.
     */
    public void render(XmlUtils.FileInfo file,Element parent,boolean full) {
        Element e=XmlUtils.addChildElement(file,parent,ENTRY_PARENT);
        XmlUtils.addChildElement(file,e,TEAM_NAME,teamName);
        if (full) {
            XmlUtils.addChildElement(file,e,TEAM_ABBREVIATION,teamAbbreviation);
        }
    }
}
