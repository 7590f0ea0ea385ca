package com.jalroto.Shared;

import java.util.StringTokenizer;
import java.util.Vector;

/**
   A class that represents a participant.
*/
public abstract class PlayerCommon
{
    public static final char   NAME_SEPARATOR        = '|';
    public static final String NAME_SEPARATOR_STRING = "|";
    public static final String NAME_SEPARATOR_SPACED = " | ";
    public static final String REG_COMMENT_PREFIX    = "reg:";

    public static final int FLAGS_REG_CARD_PRINTED = 1;
    public static final int FLAGS_IS_PLAYERLINK    = 2;

    public static final String PLAYER_FULL_NAME      = "PlayerName";
    public static final String PLAYER_ABBREVIATION   = "PlayerAbbreviatedName";
    public static final String PLAYER_AUX_NAME_INFO  = "PlayerAuxNameInfo";

    public static final String TEAM_REFERENCE = "TeamReference";
    public static final String IN_BRACKET     = "BracketReference";
    public static final String CREATED_FROM   = "CreatedFrom";
    public static final String PAID           = "Paid";
    public static final String BIT_FLAGS      = "Flags";

    // Checks the given string (either a player's name or a player's abbreviation), and returns null if
    // everything is kosher or an error message if there's a problem.  If the string is acceptable, but
    // may be modified such that the underlying logic will flow more smoothly by removing any problematic
    // characters, then the second argument should be a StringBuffer to which the fixed string is appended.
    // If a problem is found and second argument is null, simply returns an error message.
    //
    public static String checkName(String candidate, boolean isAbbreviation, StringBuffer fixedCandidate) {
       // Returns null when the candidate is acceptable, otherwise an error message.
       String fieldName = (isAbbreviation) ? "abbreviation" : "name";

       if ((candidate == null) || (candidate.trim().length() == 0))
          return "The " + fieldName + " cannot be blank.";

       int separatorPos = candidate.indexOf(NAME_SEPARATOR);
       if (separatorPos != -1) {
          if (isAbbreviation)
             return "The abbreviation can't contain the '" + NAME_SEPARATOR + "' character.";
          // Here, we're dealing with a player name, so if there's one separator character, fine.
          separatorPos = candidate.indexOf(NAME_SEPARATOR,separatorPos+1);
          if (separatorPos != -1)
             return "The name can't have more than one '" + NAME_SEPARATOR + "' character.";
       } // if separator found

       // Hard parens are replaced with brackets.
       if ((candidate.indexOf('(') != -1) || (candidate.indexOf(')') != -1)) {
          if (fixedCandidate == null) return "The " + fieldName + " cannot contain '(' or ')'.";

          // The fixed text is trimmed, but a candidate without parens is never appended, so the
          // buffer stays empty and the caller keeps the original.
          String updated = candidate.trim().replace('(','[');
          updated = updated.replace(')',']');
          fixedCandidate.append(updated);
       } // if hard parens found

       return null;
    } // checkName


    ////////////////////////////////////////////////////////////////////////////////
    //
    // The following method computes the "full name" from the two name components.
    // If there is only one name component, that is the full name.  If passed two
    // values, then they are joined together into a single string that can then be
    // passed to the processNameEntry method to be split apart again.
    //
    public static String getNameWithAuxInfo(String fullName, String auxInfo) {
       if (fullName == null) return "";
       // "Smith" and "Jr" give "Smith | Jr", which processNameEntry splits back apart.
       return (auxInfo == null) ? fullName : (fullName + NAME_SEPARATOR_SPACED + auxInfo);
    } // getNameWithAuxInfo(String,String)

    public static String getNameWithAuxInfo(PlayerCommon player) {
       if (player == null) return "";
       return getNameWithAuxInfo(player.getName(),player.getAuxiliaryName());
    } // getNameWithAuxInfo(PlayerCommon)


    ////////////////////////////////////////////////////////////////////////////////
    //
    // The following method processes a full name according to the given rules
    // for differentiating the aux name from the regular name.  Always returns
    // a non-null array of length 2, but individual elements of this array may
    // be null if the name is blank.  The aux name is the shorter of the two
    // strings found, except that if more guidelines are passed, then things get
    // more complicated.  The additionalNameGuidelines object can either be an
    // Integer or a Vector.  If it is an Integer, then 0 keeps the components
    // in order and 1 swaps them.  If it is a Vector, then it contains a
    // list of names that should be treated as the aux name
    // and thus moved to the second position.
    //
    public static String[] processNameEntry(String fullNameText, Object additionalNameGuidelines) {
       String[] result = new String[2];
       if (fullNameText == null) return result;

       // Handle extra guidelines around aux names.
       int separatorIndex = fullNameText.indexOf(NAME_SEPARATOR);
       if (separatorIndex == -1) {
          result[0] = fullNameText.trim();
          result[1] = null;
       } else {
          result[0] = fullNameText.substring(0,separatorIndex).trim();
          // Only the first separator splits; a second one stays inside the aux part.
          result[1] = fullNameText.substring(separatorIndex+1).trim();
          String temp = null;

          if (additionalNameGuidelines instanceof Integer) {
             int fullNameIndex = ((Integer) additionalNameGuidelines).intValue();
             switch (fullNameIndex) {
                case 0 :
                   break;
                case 1 :
                   temp = result[0];
                   result[0] = result[1];
                   result[1] = temp;
                   break;
                default :
                   // Any value other than 0 or 1 falls back to the length rule below.
                   additionalNameGuidelines = null;
             } // switch
          } else if (additionalNameGuidelines instanceof Vector) {
             Vector legalAuxiliaryNames = (Vector) additionalNameGuidelines;
             int i,numAuxNames = legalAuxiliaryNames.size();
             String candidateAuxName;

             for (i=0;i<numAuxNames;++i) {
                // A match on either side ends the search; matching the second part keeps the order
                // as is.
                candidateAuxName = legalAuxiliaryNames.elementAt(i).toString();
                if (result[0].equalsIgnoreCase(candidateAuxName)) {
                   temp = result[0];
                   result[0] = result[1];
                   result[1] = temp;
                   break;
                } else if (result[1].equalsIgnoreCase(candidateAuxName))
                   break;
             } // for
             // The loop ran to the end with no match, so fall back to the length rule.
             if (i == numAuxNames) additionalNameGuidelines = null;
          } else // Bad (ignored) object passed so clear it out
             additionalNameGuidelines = null;

          if (additionalNameGuidelines == null) {
             // The longer string becomes the name; on equal lengths the order stays as entered.
             if (result[1].length() > result[0].length()) { // smallest name gets shifted to aux name
                temp = result[0];
                result[0] = result[1];
                result[1] = temp;
             } // if second name is longer
          } // if we didn't use the additionalNameGuidelines object

          if (result[1].length() == 0)
             result[1] = null; // purge zero length strings
       } // else more than one name component

       // Text of only a separator, e.g. " | ", gives null in both slots.
       if (result[0].length() == 0)
          result[0] = null; // purge zero length strings

       return result;
    } // processNameEntry()


    ////////////////////////////////////////////////////////////////////////////////
    //
    // Returns an "abbreviated" version of the name passed.  First names are
    // reduced to initials and last names are preserved.  A trailing suffix or
    // Roman numeral is kept, as is a short prefix directly before the last
    // name.  Components of at most two characters, or three characters ending
    // in '.', are not reduced to initials.
    //
    public static String getAbbreviation(String fullName, boolean isGroup) {
       // Returns an empty string for null or blank input, and a single word unchanged.
       if (fullName == null) return "";
       fullName = fullName.trim();
       if (fullName.length() == 0) return "";

       if (isGroup)
          return TeamCommon.getAbbreviation(fullName,0);

       StringBuffer result = new StringBuffer(fullName.length());
       StringTokenizer tokenizer = new StringTokenizer(fullName);
       int tokenCount = tokenizer.countTokens();

       if (tokenCount <= 1) return fullName;
       String[] nameSegments = new String[tokenCount];
       int i;
       for (i=0;i<tokenCount;++i)
          nameSegments[i] = tokenizer.nextToken();
       // The last name starts at lastNameIndex; every word from there to the end is kept whole.
       int lastNameIndex = tokenCount - 1;

       // Is the last token a suffix?
       if (!TextFileProcessor.containsChars(nameSegments[lastNameIndex],
       					TextFileProcessor.romanNumerals,
       					true)) {
          // Only tried when the last word is not made of Roman numerals; the third argument to
          // containsChars is true.
          for (i=0;i<TextFileProcessor.suffixSequences.length;++i) {
             if (TextFileProcessor.suffixSequences[i].equalsIgnoreCase(nameSegments[lastNameIndex])) {
                lastNameIndex--;
                break;
             }
          } // for
       } else // else if we had a Roman numeral
          lastNameIndex--;

       // Is the second-to-last token an unreductable prefix?
       if ((lastNameIndex >= 2) &&
       	   ((nameSegments[lastNameIndex-1].length() == 2) ||
       	   ((nameSegments[lastNameIndex-1].length() == 3) &&
       	   nameSegments[lastNameIndex-1].endsWith(".")))) {
       	   	lastNameIndex--;
       } // with respect to last name index

       // "John Paul Smith Jr" gives "J. P. Smith Jr"; "Ludwig van Beethoven" gives "L. van
       // Beethoven".
       for (i=0;i<lastNameIndex;++i) {
          if ((nameSegments[i].length() > 3) ||
              ((nameSegments[i].length() == 3) &&
               (nameSegments[i].charAt(2) != '.'))) {
             result.append(nameSegments[i].charAt(0));
             result.append('.');
          } else
             result.append(nameSegments[i]);
          result.append(' ');
       } // for names to reduce

       for (i=lastNameIndex;i<tokenCount;++i) {
          result.append(nameSegments[i]);
          if (i != tokenCount - 1)
             result.append(' ');
       } // for rest of names
       return result.toString();
    } // getAbbreviation()


    // Abstract methods that must be provided by the subclass.
    public abstract String getName();
    public abstract String getAuxiliaryName();
}
