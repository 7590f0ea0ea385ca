/*
 * Shared base for team records, holding the XML tag names, the placeholder for players without a
 * team, and two static helpers: one checks a proposed name or abbreviation and can repair
 * parentheses, the other builds an abbreviation from a full name. Subclasses supply the name and
 * abbreviation getters.
 */
package com.jalroto.Shared;

import java.util.StringTokenizer;

public abstract class TeamCommon {
    /**
     * Character reserved in names, which checkName refuses in both names and abbreviations.
     */
    public static final char NAME_SEPARATOR='|';
    public static final String UNATTACHED_NAME="Unattached";
    public static final String UNATTACHED_ABBREVIATION="-";

    public static final String TEAM_NAME="TeamName";
    public static final String TEAM_ABBREVIATION="TeamAbbreviation";

    /**
     * Returns an error message, or null when the candidate is usable. Parentheses are refused
     * outright only when no repair buffer is given; otherwise the trimmed text with "(" and ")"
     * swapped for "[" and "]" is appended, so "Red (A)" becomes "Red [A]". The buffer is left
     * untouched when there are no parentheses, so callers then keep the original text.
     */
    public static String checkName(String candidate, boolean isAbbreviation, StringBuffer fixedCandidate) {
        String fieldName=isAbbreviation?"abbreviation":"name";
        if (candidate==null||candidate.trim().length()==0) {
            return "The "+fieldName+" cannot be blank.";
        }
        if (candidate.indexOf(NAME_SEPARATOR)!=-1) {
            return "The "+fieldName+" can't contain the '"+NAME_SEPARATOR+"' character.";
        }
        if (candidate.indexOf('(')!=-1||candidate.indexOf(')')!=-1) {
            if (fixedCandidate==null) {
                return "Team "+(isAbbreviation?"abbreviations":"names")+" cannot contain '(' or ')'.";
            }
            String updated=candidate.trim().replace('(','[');
            updated=updated.replace(')',']');
            fixedCandidate.append(updated);
        }
        return null;
    }

    /**
     * With resultSize 0 it returns shortened words joined by spaces; with a positive resultSize it
     * returns letters run together, aiming at that length. Null or blank input gives an empty
     * string.
     */
    public static String getAbbreviation(String fullName,int resultSize) {
        if (fullName==null) {
            return "";
        }

        fullName=fullName.trim();
        if (fullName.length()==0) {
            return "";
        }

        StringBuffer result=new StringBuffer(fullName.length());
        StringTokenizer tokenizer=new StringTokenizer(fullName);
        int tokenCount=tokenizer.countTokens();
        String[] shorterWords=new String[tokenCount];
        for (int i=0; i<tokenCount; i++) {
            shorterWords[i]=tokenizer.nextToken();
            // Word mode: "and" becomes "&", "with" becomes "w", "the" is dropped, and longer words
            // keep their first letter and lose later vowels, dots and hyphens; "The Red and Blue
            // Club" gives "Rd & Bl Clb".
            if (resultSize==0) {
                if (shorterWords[i].equalsIgnoreCase("and")) {
                    shorterWords[i]="&";
                } else if (shorterWords[i].equalsIgnoreCase("with")) {
                    shorterWords[i]="w";
                } else if (shorterWords[i].equalsIgnoreCase("the")) {
                    shorterWords[i]=null;
                } else if (shorterWords[i].length()>2) {
                    shorterWords[i]=shorterWords[i].charAt(0)+shorterWords[i].substring(1).replaceAll("[aeiouAEIOU.-]","");
                }
            } else {
                // Vowels are stripped only when the full name is already longer than the size
                // wanted.
                if (fullName.length()>resultSize) {
                    if (shorterWords[i].length()>2) {
                        shorterWords[i]=shorterWords[i].charAt(0)+shorterWords[i].substring(1).replaceAll("[aeiouAEIOU.-]","");
                    }
                }
            }
        }

        if (resultSize>0) {
            // Fewer words than the size leaves spare letters, which are taken from the first
            // words. For "Red Club" with size 4 the words become "Rd" and "Clb" and the spare
            // count is 2; "Rd" is too short so it is used whole and the spare count drops to 1,
            // then "Cl" finishes "RdCl".
            int extraLetterCount=(tokenCount<resultSize)?(resultSize-tokenCount):0;
            // More words than the size means only the first resultSize initials are used, so
            // "North South East West" with size 2 gives "NS".
            int loopCount=(resultSize<tokenCount)?resultSize:tokenCount;
            for (int i=0; i<loopCount; i++) {
                if (extraLetterCount>0) {
                    if (shorterWords[i].length()>=(extraLetterCount+1)) {
                        result.append(shorterWords[i].substring(0,extraLetterCount+1));
                        extraLetterCount=0;
                    } else {
                        result.append(shorterWords[i]);
                        extraLetterCount-=(shorterWords[i].length()-1);
                    }
                } else {
                    result.append(shorterWords[i].charAt(0));
                }
            }
        } else {
            for (int i=0; i<tokenCount; i++) {
                if (shorterWords[i]!=null) {
                    if (result.length()>0) {
                        result.append(' ');
                    }
                    result.append(shorterWords[i]);
                }
            }
        }
        return result.toString();
    }

    public abstract String getName();

    public abstract String getAbbreviatedName();
}
