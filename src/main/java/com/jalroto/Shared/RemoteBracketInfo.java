package com.jalroto.Shared;

import org.w3c.dom.Element;

/**
 * Bracket entry read from and written to a "Bracket" XML element. The title is all there is to
 * it: toString gives it, and equality and hashing use it.
 */
public class RemoteBracketInfo {
    public static final String ENTRY_PARENT="Bracket";
    public static final String BRACKET_TITLE="BracketTitle";

    private String bracketTitle;

    /**
     * A bad element leaves the title null, which isValid rejects.
     */
    public RemoteBracketInfo(XmlUtils.FileInfo document, Element parent) {
        // Set first so that every early return leaves the entry invalid.
        bracketTitle=null;

        if (document==null||parent==null||!parent.getTagName().equals(ENTRY_PARENT)) {
            System.err.print("RemoteBracketInfo bad arguments");
            if (parent!=null) {
                System.err.print(" parent is \""+parent.getTagName()+"\"");
            }
            System.err.println(".");
            return;
        }

        // A missing BracketTitle gives null. An empty one gives "", which is kept here but
        // rejected by isValid, as is a title of only spaces.
        bracketTitle=XmlUtils.getChildString(document,parent,BRACKET_TITLE,null);
        if (bracketTitle==null) {
            System.err.println("RemoteBracketInfo null title.");
        }
    }

    public boolean isValid() {
        return bracketTitle!=null&&bracketTitle.trim().length()>0;
    }

    @Override
    public String toString() {
        // Null for an entry built from a bad element.
        return bracketTitle;
    }

    @Override
    public boolean equals(Object object) {
        if (object==this) {
            return true;
        }
        if (!(object instanceof RemoteBracketInfo)) {
            return false;
        }
        RemoteBracketInfo other=(RemoteBracketInfo)object;
        // Two entries with null titles are equal, and hashCode gives both 0, which keeps hashing
        // consistent with equality.
        return bracketTitle==null?other.bracketTitle==null:bracketTitle.equals(other.bracketTitle);
    }

    @Override
    public int hashCode() {
        return bracketTitle==null?0:bracketTitle.hashCode();
    }

    public void render(XmlUtils.FileInfo file,Element parent) {
        Element e=XmlUtils.addChildElement(file,parent,ENTRY_PARENT);
        // A null title is written as an empty element, which reads back as "" and fails isValid.
        XmlUtils.addChildElement(file,e,BRACKET_TITLE,bracketTitle);
    }
}
