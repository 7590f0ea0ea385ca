package com.jalroto.Shared;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * This object is designed to handle the text file processing required to extract identifying entries
 * from simple text files. They're very simple files, but even then they may come with extra spacing
 * or other characteristics that might cause a bit of difficulty.
 *
 * This is a two pass process. During the first pass, the file is opened and each line parsed into one
 * or more tokens. The tokens are then saved along with other information about the line - its line
 * number within the document and, optionally, its original text.
 *
 * The parsed information can then be searched to match entries against a set of target objects. In addition,
 * this process also attempts to locate proper names of people as well, in order to add those data items to the
 * matched entries.
 *
 */

public class TextFileProcessor {
    
    /**
     * This object keeps track of the groupings of line characters and how to handle them.
     * Some groupings will always be a single token, while others will focus on the interior.
     * It's how I manage quotes, parentheses, or other character groups that need to be kept
     * together.
     */
    public class ParentheticalGroup {
        
        /**
         * The starting character of the grouping
         */
        public final char start;
        
        /**
         * The ending character. It's the same as start with most groups except for some like parentheses
         */
        public final char end;
        
        /**
         * True if the start and end character are part of the token. Otherwise, they'll always be
         * stripped away and not included.
         */
        public final boolean wStartEnd;
        
        /**
         * Simple constructor to set the final values. There really isn't anything else that it does.
         * @param startChar the starting character
         * @param endChar the ending character
         * @param included true if start and end should be included in the item
         */
        public ParentheticalGroup(char startChar, char endChar, boolean included) {
            start = startChar;
            end = endChar;
            wStartEnd = included;
        }
    } // ParentheticalGroup
    
    /**
     * Each parsed line is represented by this object.
     */
    public class ParsedTextLine {
        
        /**
         * The line number, starting with 1. It makes the info easier to use for a human user
         * than zero-based.
         */
        public final int lineNumber;
        
        /**
         * The line of tokens - Strings broken out via some process.
         */
        public final ArrayList<String> tokenSet;
        
        /**
         * If requested in the constructor, this is the original text of the line. That allows
         * us to compare tokenized and untokenized cases if necessary.
         */
        public final String originalText;

        /**
         * Simple constructor to save the values he's given. It's just a structure more than
         * anything else really.
         * @param line the line number of the original document
         * @param tokens the tokens we parsed out of it
         * @param original the original data from the file
         */
        public ParsedTextLine(int line, ArrayList<String> tokens, String original) {
            lineNumber = line;
            tokenSet = tokens;
            originalText = original;
        }
    } // ParsedTextLine
    
    /**
     * This is a helper object type. It simply allows an object to be associated with a string and
     * we may want to pass the combo around. Usually we'd use the object as the result we want with the string
     * just being part of the search process.
     */
    public class ObjectAndString {
        
        /**
         * The target reference pointing at whatever entry the caller is matching against.
         */
        public final Object target;
        
        /**
         * The string we'll use to search in order to link to the object.
         */
        public final String text;
        
        /**
         * The simple constructor sets the values rather than doing any real intialization.
         * @param reference a reference to the target of interest when we search
         * @param asText the text to look for when searching
         */
        public ObjectAndString(Object reference, String asText) {
            target = reference;
            text = asText;
        }
    } // ObjectAndString
    
    /**
     * This class allows us to sort object entries based off the length of their strings. The longer a string
     * we find, the more useful it might be to locate the object because it's less likely to be a common string.
     */
    public class ObjectAndStringComparator implements Comparator<ObjectAndString> {
        
        /**
         * This is implemented to sort longer strings to the start of any array it's passed to. This is normally done
         * with Arrays.sort().
         * @param o1 the first object to compare
         * @param o2 the second object to compare
         * @return longer strings return a smaller value in order to make them sort to the beginning of the array
         */
        public int compare(ObjectAndString o1, ObjectAndString o2) {
            return (o2.text.length() - o1.text.length());
        }
        
        /**
         * Equality is only in terms of the object type. Any other comparator of this type will always be equal
         * @return true if obj is the same type as this object
         */
        @Override
        public boolean equals(Object obj) {
            return (obj instanceof ObjectAndStringComparator);
        }
    } // ObjectAndStringComparator
    
    /**
     * This object is used to keep track of special text that is located within a line
     * of tokens. This information can then be used to pull out proper names which might represent a person's
     * proper name or nick for the entry.
     */
    public class MatchingSequence {
        
        /**
         * The object associated with the search text.
         */
        public final Object target;
        
        /**
         * The index of the matching line within the parsed line. This is the index within the parsedLines
         * array, <i>not</i> the line number in the original document.
         */
        public final int matchingLineIndex;
        
        /**
         * Within the matching line, the index of the token that matched.
         */
        public final int tokenIndex;
        
        /**
         * This flag will indicate that we've located proper name tokens.
         */
        public boolean foundNameToken;
        
        /**
         * This is a very simple constructor. Outside of somehow referencing something it doesn't really
         * do anything. Plus these values should be finalized anyway.
         * @param targetObj the object we matched that's used by the calling object
         * @param lineIndex the index of the line that contained the object - relative to the parsed lines
         * @param matchIndex the index of the token that matched within the matching line
         */
        public MatchingSequence(Object targetObj, int lineIndex, int matchIndex) {
            target = targetObj;
            matchingLineIndex = lineIndex;
            tokenIndex = matchIndex;
            foundNameToken = false;
        }
    } // MatchingSequence;
    
    public class ProperNameEntry {
        
        /**
         * The object from which the name was derived. It gives us a unique identifier.
         */
        public final Object target;
        
        /**
         * The proper name of the person we found matching the target identifier. It's supposed to reflect
         * the user's name as some sort of proper name.
         */
        public final String properName;
        
        /**
         * Information of some sort related to the user.
         */
        public final ArrayList<String> info;
        
        /**
         * This object is intended to be a simple container. It's a structure that we can add things to or work with whatever
         * is inside.
         * @param targetObj the object we matched that's used by the calling object
         * @param name this should be some form of a proper name
         * @param additionalInfo will be saved as is. It is completely unmanaged by this object.
         */
        public ProperNameEntry(Object targetObj, String name, ArrayList<String> additionalInfo) {
            target = targetObj;
            info = additionalInfo;
            
            String nameTokens[] = name.split("\\s");
            if (nameTokens.length > 1) {
                
                // A name may carry a trailing comma on one of its words, as in "last, first" order. Only one word
                // may end with a comma; that word is treated as the surname and moved to the end without its comma.
                int commaTokenIndex = -1;
                for (int i = 0; i < nameTokens.length; i++) {
                    if ((nameTokens[i].length() > 1) && (nameTokens[i].endsWith(","))) {
                        if (commaTokenIndex == -1)
                            commaTokenIndex = i;
                        else {
                            commaTokenIndex = -1;
                            break;
                        }
                    }
                }

                // Now let's see if I found something I can deal with. If so, I can put
                // it at the end in order to give it the correct "first last" order.
                // Otherwise the name is kept as given.
                if ((commaTokenIndex != -1) && (commaTokenIndex != nameTokens.length - 1)) {
                    StringBuffer newName = new StringBuffer();
                    
                    for (int i = (commaTokenIndex + 1); i < nameTokens.length; i++) {
                        if (newName.length() > 0)
                            newName.append(' ');
                        newName.append(nameTokens[i]);
                    }
                    
                    for (int i = 0; i < commaTokenIndex; i++) {
                        newName.append(' ');
                        newName.append(nameTokens[i]);
                    }
                    
                    newName.append(' ');
                    String changeMe = nameTokens[commaTokenIndex];
                    newName.append(changeMe.substring(0, changeMe.length() - 1));
                    properName = newName.toString();
                }
                else
                    properName = name;
            } // reordering of comma-delimited name
            else {
                properName = name;
            }
        } // ProperNameEntry
        
    } // ProperNameEntry
    
    /**
     * This value represents the index of the first line that contained something that looked like a name.
     * This is cached from the loadNames method in order to limit how much of the file the locate
     * method has to read.
     */
    private int firstNameLineIndex;
    
    /**
     * The file that we want to process. It has to exist already, or there isn't anything we can parse.
     */
    private File processedFile;
    
    /**
     * This is the list of parenthetical groups that we'll use to parse this file. If they were provided in
     * the constructor, they'll reflect that information. Otherwise they'll be the standard defaults.
     */
    private ParentheticalGroup parentheticals[];
    
    /**
     * This is the collection of ParsedTextLine entries we've acquired from the file. It's the entire point
     * of all this work. If it's null, we haven't processed the file yet at all.
     */
    private ArrayList<ParsedTextLine> parsedLines;
    
    /**
     * With proper name capitalization, there are three possible methods of spelling the reworked name. The
     * first letter could be made capital, all letters could be made capital or, not quite right, the name
     * could be left as typed. The middle is more natural and likely more "correct", but everything is
     * configurable.
     */
    public static final String nameManipulationModes[] = {
        "Exactly as entered",
        "With capital letters first, then lower case",
        "With all capital letters"
    };
    
    /**
     * This constant indicates that no alterations to a name will be made when we create a proper name from
     * the tokens the typist supplied.
     */
    public static final int CAPITALIZATION_NO_CHANGE = 0;
    
    /**
     * With this mode, we'll make the first letter of any word capitalized. The remainder will be
     * lower case unless they're words that require some capital letters internally such as Mc
     * names or roman numeral suffixes.
     */
    public static final int CAPITALIZATION_1ST_LETTER = 1;
    
    /**
     * To simplify everything, all the letters will be capitalized.
     */
    public static final int CAPITALIZATION_ALL_LETTERS = 2;
    
    /**
     * These are the characters that mark a token as something other than a plain proper name.
     */
    private static final char nonNameCharacters[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', ':', '\\', '/', '(', ')', '#', '!', '?', '[', ']', '{', '}', '<', '>',
        '+', '='
    };
    
    /**
     * These are the Roman Numerals that can be valid compound suffixes in names like "John Q. Public III".
     */
    public static final char romanNumerals[] = {
        'I', 'V'
    };
    
    /**
     * These strings represent common suffixes on names, with or without a period.
     */
    public static final String suffixSequences[] = {
        "Jr", "Sr", "Jr.", "Sr."
    };
    
    /**
     * This is a simple method that opens a buffered reader on the file you give it. Since doing this
     * correctly requires that we try both good old 8-bit text and 16-bit UNICODE, it isn't
     * exactly the most obvious way to do it. The typical error handlers are also nested on many file operations
     * which must be caught and handled.
     * @param thisFile the file to open - it's supposed to already exist
     * @return the reader to use or null if we failed - things went wrong somehow, or the file is empty
     */
    public static BufferedReader open(File thisFile) {
        
        BufferedReader reader = null;
        
        // A path that is missing or names a directory gives null instead of a reader.
        if ((!thisFile.exists()) || (!thisFile.isFile())) {
            System.err.println("TextFileProcessor.open(" + thisFile.getPath() + ") is not a file, or not readable.");
        }
        else {
            try {
                boolean is8bit = true;
                // FileReader uses the platform default charset, so this first read only sniffs for
                // a byte order mark that appears as a single char.
                reader = new BufferedReader(new FileReader(thisFile));
                String line = reader.readLine();
                
                // We need to check for UNICODE in some manner here. UNICODE text files always start
                // with a pair of bytes that reflect a byte order code. What that really means is that if the first byte of the string
                // is '\u00FF' or '\u00FE', we shouldn't even be working with bytes.
                if ((line != null) && (line.length() > 1) && ((line.charAt(0) == '\u00FF') || (line.charAt(0) == '\u00FE'))) {
                    close(reader);
                    is8bit = false;
                    // "UTF-16" reads the byte order mark itself to choose byte order and does not
                    // return it as text.
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(thisFile), "UTF-16"));
                    line = reader.readLine();
                }
                
                // A file with no lines yields null, so callers treat an empty file the same as one
                // that failed to open.
                if (line == null) {
                    close(reader);
                    reader = null;
                }
                else {
                    // The sniffing reader has already used the first line, so a fresh reader is
                    // opened to give callers the whole file from the start.
                    close(reader);
                    if (is8bit)
                        reader = new BufferedReader(new FileReader(thisFile));
                    else
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(thisFile), "UTF-16"));
                }
                
            } // building the reader
            catch (FileNotFoundException fnfe) {
                System.err.println("TextFileProcessor.open(" + thisFile.getPath() + ") failed to open.");
                reader = null;
            }
            catch (UnsupportedEncodingException uee) {
                System.err.println("TextFileProcessor.open(" + thisFile.getPath() + ") failed to open as UNICODE.");
                reader = null;
            }
            catch (IOException ioe) {
                System.err.println("TextFileProcessor.open(" + thisFile.getPath() + ") caused an I/O exception.");
                // Only this handler closes the reader, because the other two can only happen while
                // a reader is being built.
                close(reader);
                reader = null;
            }
        } // it's a file alright
            
        return(reader);
        
    } // open()
    
    /**
     * My approach to parsing could be very specific and customized in order to extract certain types of data better,
     * but this approach isn't designed to focus on that as much as it's designed to try to shoehorn a pretty flat text
     * data into something that can possibly be managed. Reasonable presumptions are that each line corresponds to one
     * entry or that parenthesis are used to group content.
     * @param textLine this should simply be a line of text from a file. It may be many words long, or just one
     * @param tokenSet the ArrayList<String> to hold the individual tokens we find within the line. Empty group
     * contents are never added here.
     * @param parentheticals this is the list of parenthetical groups we use to parse the line. It must not be null.
     * Multi-line groups will be parsed apart, so if you want those included keep them short enough or format
     * your document to keep the multi-line part together.
     * @param spaceCount some lines seem to have lists that are delimited with spaces. If this value is greater than one, we
     * will only delimit tokens by sequences of spaces and only use the spaces within the token. Use zero, one, or negative numbers
     * to indicate no space delimiting.
     */
    public static void tokenize(String textLine, ArrayList<String> tokenSet, ParentheticalGroup parentheticals[], int spaceCount) {
        
        // Values of zero or below are treated as one, so every single space ends a token.
        if (spaceCount <= 0)
            spaceCount = 1;
        
        // OK, it's time for the line parsing. First we're going to look for parenthetical groups. If we find one, no other parsing is
        // going to be done outside of parsing that group and the text around it. This is important because some groups may include
        // elements that can be delimited by commas.
        int charCount = textLine.length();
        for (int i = 0; i < charCount; i++) {
            char tryMe = textLine.charAt(i);
            for (int j = 0; j < parentheticals.length; j++) {
                // Only the first start character that has a matching end later in the line is
                // honoured; text before it, the group itself and text after it are handled
                // separately and nothing else in this call runs.
                if (tryMe == parentheticals[j].start) {
                    
                    int endIndex = textLine.indexOf(parentheticals[j].end, i + 1);
                    if (endIndex != -1) {
                        String preGroupText = textLine.substring(0, i);
                        String groupText;
                        
                        if (!parentheticals[j].wStartEnd) {
                            // Without delimiters the group is the text strictly between them, and
                            // endIndex stays on the closing character so the rest starts after
                            // it. For "a (b) c" with the quote group this is not reached, but for
                            // "x 'yy' z" the group is "yy" and the remainder is " z".
                            groupText = textLine.substring(i + 1, endIndex);
                        }
                        else {
                            // With delimiters both ends are kept, so "(b)" stays "(b)"; endIndex
                            // stays on the closing character and the remainder again starts one
                            // past it.
                            groupText = textLine.substring(i, endIndex + 1);
                        }
                        
                        String postGroupText;
                        
                        // When the group closes the line there is nothing after it.
                        if (endIndex + 1 >= textLine.length()) {
                            postGroupText = "";
                        }
                        else {
                            postGroupText = textLine.substring(endIndex + 1);
                        }
                        
                        // Recursion on the text before the group means that text may hold no group
                        // start with a mate, but it still goes through tab, comma and space
                        // handling.
                        tokenize(preGroupText, tokenSet, parentheticals, spaceCount);
                        
                        // An empty group such as "" or () without delimiters adds no token.
                        if (groupText.length() > 0)
                            tokenSet.add(groupText);
                        
                        // The remainder may hold further groups, which are found by this same
                        // recursive call.
                        tokenize(postGroupText, tokenSet, parentheticals, spaceCount);
                        
                        // That should do it. We've processed whatever was before, the group itself, and anything else that was supposed to still
                        // follow. Straight out of a recursion recipe, it was.
                        return;
                    } // we found its mate
                    
                } // it's a start
            } // for each group
        } // for each character
        
        // If we're still here, then we didn't find any groups. So let's do it regularly - tabs and commas first. The nice part is that both
        // of these don't require the complexity of parentheticals. Tabs are expanded into spaceCount spaces.
        int tabIndex = textLine.indexOf('\t');
        while (tabIndex != -1) {
            // Each tab becomes spaceCount spaces, so a tab always counts as a full token break
            // when spaces are the delimiter.
            StringBuffer builder = new StringBuffer(textLine.substring(0, tabIndex));
            for (int i = 0; i < spaceCount; i++)
                builder.append(' ');
            if (textLine.length() <= tabIndex + 1) {
                textLine = builder.toString();
                tabIndex = -1;
            }
            else {
                builder.append(textLine.substring(tabIndex + 1));
                textLine = builder.toString();
                // The search resumes after the inserted spaces; at most this skips spaces, never a
                // tab, because the inserted text holds none.
                tabIndex = textLine.indexOf('\t', tabIndex + spaceCount);
            }
        }

        // Any comma in the line makes commas the only delimiter, and spaces inside each piece are
        // kept after trimming. Empty pieces between two commas are dropped by StringTokenizer, but
        // a piece made only of spaces still adds an empty string.
        int firstCommaIndex = textLine.indexOf(',');
        if (firstCommaIndex != -1) {
            StringTokenizer tokenizer = new StringTokenizer(textLine, ",");
            while (tokenizer.hasMoreTokens()) {
                String tryMe = tokenizer.nextToken().trim();
                tokenSet.add(tryMe);
            }
            
            // If we used commas, there isn't anything else to do - commas take precedence over spaces.
            return;
        } // handled commas
        
        // To nail this down, I'm going to walk through it. The spaceCount variable is the main thing and hopefully the only thing we
        // need to worry about. Each token is delimited by a run of spaces. Each time we detect a run of at least spaceCount spaces,
        // we'll have a chunk of text we consider to be a single token. Easy enough.
        StringBuffer token = new StringBuffer();
        int firstSpaceIndex = -1;
        for (int i = 0; i < textLine.length(); i++) {
            char c = textLine.charAt(i);
            if (c == ' ') {
                // Leading spaces and spaces right after a cut are skipped because the token is
                // empty then.
                if (token.length() != 0) {
                    // With spaceCount 1 each space ends a token, and runs of spaces give no empty
                    // tokens because the token must be non-empty first.
                    if (spaceCount == 1) {
                        tokenSet.add(token.toString());
                        token = new StringBuffer();
                    }
                    else if (firstSpaceIndex == -1) {
                        firstSpaceIndex = token.length();
                        token.append(c);
                    }
                    else if ((token.length() - firstSpaceIndex + 1) >= spaceCount) {
                        // The token is cut before the run of spaces, so its trailing spaces are
                        // not kept.
                        tokenSet.add(token.substring(0, firstSpaceIndex));
                        token = new StringBuffer();
                        firstSpaceIndex = -1;
                    }
                    else {
                        token.append(c);
                    }
                }
            }
            else {
                token.append(c);
                // Any non-space ends the current run, so a later run must again reach spaceCount
                // on its own.
                firstSpaceIndex = -1;
            }
        }
        
        // If there was a partial token, add it now.
        if (token.length() > 0)
            tokenSet.add(token.toString().trim());
                
    } // tokenize();
    
    /**
     * NOW for a proper name. Proper names may still require some finessing to get right, but they provide pretty good
     * information. Some "names" are one-worded, so a token without any unusable characters is taken as a name as is.
     * Otherwise we try to break the token into two parts, the name and one additional piece.
     * @param token this should be one of the elements that we've extracted from the line. If it's obviously unusable as a
     * proper name, we'll return null. Otherwise we'll give it to you as best as we understand it.
     * @return an array whose first entry is the name, optionally followed by one additional piece. Null if we were completely
     * unable to work it out.
     */
    public static String[] getProperName(String token) {
        String returnMe[] = null;
        
        // A null token or one with no letters can never be a name.
        if (token == null)
            return(returnMe);
        
        token = token.trim();
        
        // In order for us to even think about it as a proper name, it has to have at least one letter present.
        if (!containsLetters(token))
            return(returnMe);
        
        // First, let's try to eliminate as many junk entries as possible. If there are no unusable characters in the token,
        // then the whole token is the name. Otherwise it might be an identification hash, or something else we can't
        // evaluate as a person's proper name right away. I found some rather poorly mucked up things like token=****/1234
        if (!containsChars(token, nonNameCharacters, false))
            return(new String[] { token });
            
        // OK, we have some unusable characters in the set. What's left is one of many possible patterns though. Here I can
        // at least work with the fields individually to see if one of them is usable as the name.
        String possible[];
        
        // This is the easiest case. If we have exactly two pieces, we have all the information already. Otherwise we
        // deal with a little dash mixing.
        returnMe = token.split("\\|");
        
        if ((returnMe != null) && (returnMe.length == 2)) {
            // perfect - just exit
        }
        else if (!(((possible = token.split("-")) != null) && (possible.length >= 2))) {
            returnMe = null;
        } // we have a possibility
        else {
            // Not perfect. They hyphenated a name, or possibly still only one pair. Either way, we can group dashes at the front or end to the
            // correct entry.
            if (possible.length > 2) {
                int startIndex = -1;
                // The first piece is tested before the last, so when both hold non-name characters
                // the pieces from index 1 on are joined into the second entry.
                if (containsChars(possible[0], nonNameCharacters, false))
                    startIndex = 1;
                else if (containsChars(possible[possible.length - 1], nonNameCharacters, false))
                    startIndex = 0;
                
                // When neither end piece holds non-name characters the token cannot be split into
                // two, and null is returned.
                if (startIndex != -1) {
                    boolean fromStart = (startIndex == 0);
                    int endIndex = fromStart ? possible.length - 1 : possible.length;
                    StringBuffer rebuilder = new StringBuffer(possible[startIndex]);
                    for (startIndex++; startIndex < endIndex; startIndex++) {
                        rebuilder.append('-');
                        rebuilder.append(possible[startIndex]);
                    }
                    
                    returnMe = new String[2];
                    
                    if (fromStart) {
                        returnMe[0] = rebuilder.toString();
                        returnMe[1] = possible[endIndex];
                    }
                    else {
                        returnMe[0] = possible[0];
                        returnMe[1] = rebuilder.toString();
                    }
                }
                else
                    returnMe = null;
            }
            else {
                // It has to be exactly two pieces - Name1-Name2.
                returnMe = possible;
            }
        } // doing dashes
        
        // Do we still have something? Let's check for some ordering. The first piece has to be usable as a name, or we swap them.
        if (returnMe != null) {
            returnMe[0] = returnMe[0].trim();
            returnMe[1] = returnMe[1].trim();
            // The first entry must have letters and no non-name characters; if it fails but the
            // second passes they are swapped, and if both fail the result is null.
            if ((!containsLetters(returnMe[0])) || (containsChars(returnMe[0], nonNameCharacters, false))) {
                if ((!containsLetters(returnMe[1])) || (containsChars(returnMe[1], nonNameCharacters, false))) {
                    returnMe = null;
                }
                else {
                    String temp = returnMe[0];
                    returnMe[0] = returnMe[1];
                    returnMe[1] = temp;
                }
            }
        }
        
        return(returnMe);
        
    } // getProperName();
    
    /**
     * This simple method will knowingly ignore any IOException that occurs when it trys to close
     * the reader.
     * @param reader the reader to close if possible - note that you might have nulled out your reference,
     * in which case nothing happens.
     */
    public static void close(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            }
            catch (IOException ioe) {
                // We'll just ignore it. It'll be gone either way
            }
        } // real reader
    } // close()


/**
 * This method scans through the string and detects whether or not it contains any of the characters
 * in the array provided. I could use a map, but I know and anticipate that the set I'm looking
 * for is always going to very small.
 * @param ofThis the String to search through
 * @param charSet the set of characters to look for. An empty or, obviously, null will always return false.
 * @param consistsOf if true, then the string only qualifies if in only consists of characters from the set.
 * If false, the string only qualifies if it <i>contains</i> characters from the set.
 * @return true if the string qualifies. False if it doesn't, or if any parameter is null.
 */
public static boolean containsChars(String ofThis, char charSet[], boolean consistsOf) {
    // Null or an empty set returns false in both modes, so "consists of" is never true for them.
    if ((ofThis == null) || (charSet == null) || (charSet.length == 0))
        return(false);
    
    else {
        for (int i = 0; i < ofThis.length(); i++) {
            char entry = ofThis.charAt(i);
            int j;
            for (j = 0; j < charSet.length; j++) {
                if (entry == charSet[j]) {
                    if (!consistsOf)
                        return(true);
                    break;
                }
            } // for each entry in the charSet
            // Reaching the end of the set means the char matched nothing, which fails the
            // "consists of" test at once.
            if ((j == charSet.length) && consistsOf)
                return(false);
        } // for each character in the string to test
        
        // With every char checked, "contains" found nothing and "consists of" found all, so the
        // mode flag itself is the answer; an empty string gives true for "consists of".
        return(consistsOf);
        
    } // real non-null parameters
} // containsChars()

    /**
     * Yes, I could use Character.isLetter() on every character in array. It's becoming a pretty frequent need though. In any event
     * it will only return true if <i>at least one</i> character is found to be a letter.
     * @param data the String to test for the presence of letters
     * @return true if at least one character is a letter
     */
    public static boolean containsLetters(String data) {
        // A null string is not handled here and throws.
        for (int i = 0; i < data.length(); i++) {
            if (Character.isLetter(data.charAt(i)))
                return(true);
        }
        return(false);
    } // containsLetters();
    
    /**
     * The controls that make changes to names also provide UI controls for setting a capitalization methods.
     * For this, we provide a standard ComboBoxModel, loaded with the options listed in this file and
     * optionally identifying a selected value.
     * @param currentMode it should be CAPITALIZATION_NO_CHANGE, CAPITALIZATION_1ST_LETTER, or
     * CAPITALIZATION_ALL LETTERS. Anything else is unrecognized and we construct the model but we
     * don't automatically select anything.
     * @return the model we've constructed - it's loaded and you just need to bind it to the control
     * you need it on.
     */
    public static ComboBoxModel getCapilatizationModel(int currentMode) {
        ComboBoxModel returnMe = new DefaultComboBoxModel<>(nameManipulationModes);
        
        // The index into the mode names doubles as the mode constant, so these constants must stay
        // 0, 1 and 2 in that order.
        if ((currentMode >= 0) && (currentMode < nameManipulationModes.length))
            returnMe.setSelectedItem(nameManipulationModes[currentMode]);
        
        return(returnMe);
        
    } // getCapilatizationModel();
    
    /**
     * When a proper name has been done wrong or we're wanting it in a specific style, this method applies one of the
     * modes we find in this object and passes our native text version through there.
     * @param currentMode this identifies the capitalization mode we'll want to use on the string
     * literal version of the proper name.
     * @param updateMe this is the string literal version from the tokens.
     * @return the formatted version of the proper name that is now ready to be set on a label or text field. If the
     * currentMode isn't recognized, then we'll just pass the input along without modification.
     */
    public static String reworkCapitalization(int currentMode, String updateMe) {
        switch (currentMode) {
            case CAPITALIZATION_NO_CHANGE:
                return(updateMe);
            
            case CAPITALIZATION_1ST_LETTER:
                return(firstLetterCapitalize(updateMe));
            
            case CAPITALIZATION_ALL_LETTERS:
                // toUpperCase without a locale uses the default locale.
                return(updateMe.toUpperCase());
            
            default:
                return(updateMe);
        }
    } // reworkCapitalization();
    
    /**
     * This is the core method that takes an input string and reworks it, capitalizing the first letter of
     * each word and making the rest lower case, except for Mc names and a final roman numeral word.
     * @param updateMe this is the string we're going to work through - the case of individual characters might
     * be changed, but no character will ever be added or dropped.
     * @return the reworked string - not null
     */
    public static String firstLetterCapitalize(String updateMe) {
        StringBuffer result = new StringBuffer(updateMe);
        boolean wordStart = true;
        boolean makeAllUpperCase = false; // roman numerals dictate these last names should be all capital letters.
        int wordStartIndex = -1;
        for (int i = 0; i < result.length(); i++) {
            
            char c = result.charAt(i);
            // Only letters change case; other chars are kept, so the length never changes.
            if (Character.isLetter(c)) {
                if (wordStart || makeAllUpperCase) {
                    c = Character.toUpperCase(c);
                    if (wordStart) {
                        wordStartIndex = i;
                        
                        // We're starting a new word. Roman numerals depend on final word, no punctuation - all upper case
                        // for that word. So check if this is all letters to the end of the name.
                        char spacer = '\0';
                        int j;
                        // The scan looks for the end of this word; a word with no non-letter after
                        // it is the last word of the string.
                        for (j = (i + 1); j < result.length(); j++) {
                            if (!Character.isLetter(result.charAt(j))) {
                                spacer = result.charAt(j);
                                break;
                            }
                        }
                        
                        if (spacer == '\0') {
                            // The original text is read, so a lower-case "iii" is not taken as a
                            // numeral.
                            String lastWord = updateMe.substring(i, j);
                            makeAllUpperCase = containsChars(lastWord, romanNumerals, true);
                        }
                        else
                            makeAllUpperCase = false;
                        
                        wordStart = false;
                    } // one frame past the new start
                }
                else {
                    // The third letter of a word that starts "Mc" is upper-cased, so "mcdonald"
                    // becomes "McDonald"; the check reads the reworked chars already written.
                    if ((wordStartIndex != -1) && (i - wordStartIndex == 2) && (result.charAt(wordStartIndex) == 'M') && (result.charAt(wordStartIndex + 1) == 'c'))
                        c = Character.toUpperCase(c);
                    else
                        c = Character.toLowerCase(c);
                } // lower case - with detection for a Mc name
                result.setCharAt(i, c);
            }
            else if (Character.isWhitespace(c) || (c == '.') || (c == '-')) {
                wordStart = true;
                wordStartIndex = -1;
                makeAllUpperCase = false;
            }
            else
                continue; // not worth resetting the wordStartIndex yet - just keep going
        } // for each character in the updated name
        
        return(result.toString());
        
    } // firstLetterCapitalize();
    
    /**
     * This constructor is designed to examine a specified file and generate the set of parsed lines
     * and tokens we'll need to start matching entries. Two consecutive spaces are treated as a
     * break between tokens.
     * @param theFile the file to process into lines and tokens
     */
    public TextFileProcessor(File theFile) {
        // Two consecutive spaces split tokens, original lines are not kept, and the default groups
        // are used.
        this(theFile, 2, false, null, null);
    }
    
    /**
     * This constructor is similar to the main form, except that it allows the caller to specify the number of
     * consecutive spaces that indicate a break between tokens. The main constructor presumes 2.
     * @param theFile the file we want to process into lines and tokens.
     * @param spaceCount the number of consecutive spaces that separate tokens. Values smaller
     * than 2 will cause us to process words.
     */
    public TextFileProcessor(File theFile, int spaceCount) {
        this(theFile, spaceCount, false, null, null);
    }
    
    /**
     * This is a more customizable constructor that allows the developer to specifically define how to interpret the
     * lines we're parsing.
     * @param theFile the file we want to process into lines and tokens.
     * @param spaceCount the number of consecutive spaces that separate tokens. Values smaller
     * than 2 will cause us to process words.
     * @param keepLines if this is true then we'll make a copy of the line text in each ParsedTextLine object. That
     * might be valuable if a line didn't process correctly and we need to see the original.
     * @param groups each group is an array of two characters. The first value represents the openning or start character
     * of the group. It can (and often will be) the same as the end. The latter is the closing or end character of the group.
     * We can actually parse parentheses properly in this form. If this or matchAll is null, or matchAll is shorter than
     * groups, we'll populate the object with some default values that cover many common cases instead.
     * @param matchAll for each group, a flag that decides if the group's start and end should be included with the token.
     */
    public TextFileProcessor(File theFile, int spaceCount, boolean keepLines, char groups[][], boolean matchAll[]) {
        
        processedFile = theFile;
        parentheticals = null;
        parsedLines = null;
        firstNameLineIndex = -1;
        
        // Parsing happens inside the constructor, so a file that cannot be opened leaves
        // parsedLines null and every query reports no lines.
        processFile(groups, spaceCount, keepLines, matchAll);
        
    } // TextFileProcessor(theFile, spaceCount, keepLines, groups, matchAll)
    
    /**
     * This method gets the file this object has processed. It may be null if we don't have a
     * valid reference.
     * @return the file we're managing
     */
    public File getFile() {
        return(processedFile);
    } // getFile()
    
    /**
     * This method returns the number of lines that were produced when the file was processed. It will be 0
     * if the file wasn't processed or we have a really bad file.
     * @return the number of lines that are available when calling getParsedLineAt, so it's always zero or more.
     */
    public int getParsedLineCount() {
        return((parsedLines == null) ? 0 : parsedLines.size());
    } // getParsedLineCount()
    
    /**
     * This method will return one of the lines that was parsed from the source file in the order it was
     * encountered.
     * @param index this value can be between 0 and getParseLineCount()-1 or you'll get an answer of null.
     * @return the parsed line associated with the given index.
     */
    public ParsedTextLine getParsedLineAt(int index) {
        // Both out-of-range cases return null rather than throw.
        if ((index < 0) || (index >= getParsedLineCount()))
            return(null);
        else
            return(parsedLines.get(index));
    } // getParsedLineAt()
    
    /**
     * This method takes in a bunch of objects and attempts to find one of them in the file. To keep things completely
     * generic, I'm going to assume that each object reflects some unique person by a string, which is searched for
     * case-insensitively. Longer strings are tried first. A matching association doesn't mean that the match is valid
     * for that person. It just means that the detected matching text appears in the file.
     *
     * This method is also I/O intensive as it reads the file again line by line. Only lines before the first line
     * where loadNames found a name are searched.
     *
     * @param findOneOfThese this is just some array of Objects that will be each be converted into one string to search for.
     * @param checkFileName if this is true than we also check the file name itself to see if it contains one of the strings.
     * @return the object from findOneOfThese we've found a match for, or null if there wasn't one.
     */
    public Object locate(Object[] findOneOfThese, boolean checkFileName) {
        if ((findOneOfThese == null) || (findOneOfThese.length == 0) || (processedFile == null) || (parsedLines == null) || (parsedLines.size() == 0))
            return(null);
        else {
            // It would be faster to search using the pre-parsed lines, but that reduces generality. We'll take the brute force approach to the
            // task. Sequential scan - line by line, preferring the longest strings and entries early in the file.
            ObjectAndString matchThese[] = new ObjectAndString[findOneOfThese.length];
            // Each target's toString is used, so a null entry in the array throws here.
            for (int i = 0; i < matchThese.length; i++)
                matchThese[i] = new ObjectAndString(findOneOfThese[i], findOneOfThese[i].toString().toLowerCase());
            // Longest strings are tried first, so a short target that is part of a longer one
            // cannot win over it on the same line.
            Arrays.sort(matchThese, new ObjectAndStringComparator());
                
            // Now let's see if the file name itself has a match in it. It's compared in lower case, so if it contains it, then it's a good sign.
            if (checkFileName) {
                String fileName = processedFile.getName().toLowerCase();
                for (int i = 0; i < matchThese.length; i++) {
                    if (fileName.contains(matchThese[i].text))
                        return(matchThese[i].target);
                }
            }
            
            // If we haven't found anything already from the file name, let's walk through the file looking for something.
            int lastLineNumber = Integer.MAX_VALUE;
            // With no name line cached the whole file is read; otherwise lines from the first name
            // line onward are skipped.
            if (firstNameLineIndex > -1)
                lastLineNumber = parsedLines.get(firstNameLineIndex).lineNumber;
            
            BufferedReader reader = open(processedFile);
            if (reader != null) {
                try {
                    String line;
                    // i is the one-based line number of the raw file, matching
                    // ParsedTextLine.lineNumber, which counts blank lines too.
                    for (int i = 1; ((i < lastLineNumber) && ((line = reader.readLine()) != null)); i++) {
                        line = line.toLowerCase();
                        for (int j = 0; j < matchThese.length; j++) {
                            if (line.contains(matchThese[j].text)) {
                                // The finally block closes the reader again; close ignores a
                                // second call.
                                close(reader);
                                return(matchThese[j].target);
                            }
                        }
                    }
                }
                catch (IOException ioe) {
                    // a read failure just means nothing was found
                }
                finally {
                    close(reader);
                }
            } // there is a file
            
            return(null);
        }
    } // locate();
    
    /**
     * Deriving the proper name where possible adds value to this application and data capture system. The process starts with finding the
     * target text we're looking for in the parsed tokens. Then we look at the tokens following it, up to the next match, for anything that
     * looks like a proper name of four or fewer words. Other short tokens that follow a name are kept as additional information for it.
     *
     * This method should be called only once since it sets the line index of the first name we detect.
     *
     * @param targetSet this is just some array of Objects that will be each be converted into one string to search for.
     * @return an ArrayList containing one ProperNameEntry for each proper name we could associate with elements in the targetSet.
     * It's possible there was nothing matching owing to the naming structure in the original file, or we cannot match the
     * strings with the target entries.
     */
    public ArrayList<ProperNameEntry> loadNames(Object[] targetSet) {
        ArrayList<ProperNameEntry> returnMe = new ArrayList<>();
        
        if ((parsedLines == null) || (parsedLines.size() == 0))
            return(returnMe);
        else {
            // Step 1 - go through every item and search for those target elements we're trying to match. This
            // could be much more efficient, but work with me here. I'm mainly interested in getting it done right.
            ObjectAndString targets[] = new ObjectAndString[targetSet.length];
            // A null target entry throws here, and a null targetSet throws before.
            for (int i = 0; i < targets.length; i++)
                targets[i] = new ObjectAndString(targetSet[i], targetSet[i].toString().toLowerCase());
            
            // Targets and tokens are compared in lower case, and longer targets are tried first.
            Arrays.sort(targets, new ObjectAndStringComparator());
            
            ArrayList<MatchingSequence> targetLines = new ArrayList<>();
            MatchingSequence newEntry = null;
            
            for (int i = 0; i < parsedLines.size(); i++) {
                ParsedTextLine parsedLine = parsedLines.get(i);
                for (int j = 0; j < parsedLine.tokenSet.size(); j++) {

                    // The lower-cased copy is only for matching; the stored token keeps its
                    // original case.
                    String token = parsedLine.tokenSet.get(j).toLowerCase();
                    int k;
                    for (k = 0; k < targets.length; k++) {
                        int tokenStartIndex = token.indexOf(targets[k].text);
                        // A target matches anywhere inside the token, not just the whole token.
                        if (tokenStartIndex != -1) {
                            newEntry = new MatchingSequence(targets[k].target, i, j);
                            targetLines.add(newEntry);
                            // The first match sets the cached line for locate, so a second call
                            // leaves it unchanged.
                            if (firstNameLineIndex == -1)
                                firstNameLineIndex = i;
                            
                            // Is this token just a matched target, or does it have extra text behind it? If so, the
                            // trailing text becomes its own token right after this one.
                            int postTextIndex = tokenStartIndex + targets[k].text.length();
                            // Offsets from the lower-cased copy are applied to the original token,
                            // which holds only when lower-casing keeps the length.
                            if (token.length() > postTextIndex) {
                                String postText = parsedLine.tokenSet.get(j).substring(postTextIndex).trim();
                                if (postText.length() > 0)
                                    parsedLine.tokenSet.add(j + 1, postText);
                            }
                            
                            // Clearing token stops a matched token from also counting as a name
                            // for its own match.
                            token = null;
                            
                            break; // no checking others or we may flag the wrong name
                        }
                    } // for each target
                    
                    // If this token wasn't a match but looks like a name, flag the most recent match as having a name
                    // after it. Only the first such name is flagged for each match.
                    if ((token != null) && (newEntry != null) && (getProperName(token) != null)) {
                        newEntry.foundNameToken = true;
                        newEntry = null;
                    }
                } // for each token
            } // for each line

            // Now go through the matches that had a name after them and build the name entries.
            ProperNameEntry workingName = null;
            for (int i = 0; i < targetLines.size(); i++) {
                MatchingSequence thisEntry = targetLines.get(i);
                if (thisEntry.foundNameToken) {
                    int thisLineIndex = thisEntry.matchingLineIndex;
                    // Scanning starts at the token after the match and stops just before the next
                    // match, or at the end of the last line.
                    int thisTokenIndex = thisEntry.tokenIndex + 1; // the name we're dealing with is after the matched token
                    
                    int nextLineIndex;
                    int nextTokenIndex;
                    
                    if ((i + 1) < targetLines.size()) {
                        MatchingSequence nextEntry = targetLines.get(i + 1);
                        nextLineIndex = nextEntry.matchingLineIndex;
                        nextTokenIndex = nextEntry.tokenIndex; // stop at the next match
                    }
                    else {
                        nextLineIndex = parsedLines.size() - 1;
                        nextTokenIndex = parsedLines.get(nextLineIndex).tokenSet.size();
                    }
                    
                    ParsedTextLine thisLine = parsedLines.get(thisLineIndex);
                    while ((thisLineIndex < nextLineIndex) || (thisTokenIndex < nextTokenIndex)) {
                        if (thisTokenIndex >= thisLine.tokenSet.size()) {
                            thisTokenIndex = 0;
                            // A line index reaching the stop line with token 0 not before the stop
                            // token ends the scan.
                            if ((++thisLineIndex >= nextLineIndex) && (thisTokenIndex >= nextTokenIndex))
                                break; // we had a next line to find, but that's it
                            
                            thisLine = parsedLines.get(thisLineIndex);
                        }
                        
                        String token = thisLine.tokenSet.get(thisTokenIndex++);
                        String properName[];
                        
                        // If we have a new name, create a new work area and keep going. If we've built a name already, other tokens
                        // are added to its info.
                        //
                        // Names of up to 4 words are accepted. With more than 4 we'll classify them as not names.
                        if ((properName = getProperName(token)) != null) {
                            // Names of more than four words are skipped, and they do not end the
                            // current name, so later tokens may still attach to it.
                            if (properName[0].split("\\s").length <= 4) {
                                // Each accepted name starts a new entry; the second piece from
                                // getProperName is kept as its first info item.
                                workingName = new ProperNameEntry(thisEntry.target, properName[0], new ArrayList<String>());
                                returnMe.add(workingName);
                                // The zero-index entry of "properName" is the name; anything after it is extra information.
                                for (int j = 1; j < properName.length; j++)
                                    workingName.info.add(properName[j]);
                            }
                        }
                        else if ((workingName == null) || (token.split("\\s").length > 4)) {
                            // Ignore this token - there's no name to attach it to, or it's too long to be useful.
                        }
                        else
                            workingName.info.add(token);
                    }
                } // found at least one token after the match that looks like a name
            } // for each matched target
        } // we've KINDA got content
        
        return(returnMe);
            
    } // loadNames()
    
    /**
     * This is information we cache from the name loading process so that we know the
     * index of the parsed line where the first target match was found.
     * @return the index of the line where the first name was detected. The line is
     * not included in the search process by the locate method.
     */
    public int getFirstNameLineIndex() {
        return(firstNameLineIndex);
    } // getFirstNameLineIndex()
    
    /**
     * Note that by removing entries, the unprocessed file will be out of sync with
     * the parsed lines and pre-synchronized references.
     * @param index the index of the parsed line to remove
     * @return true if the line was removed, false if the index was out of range
     */
    public boolean removeLineAt(int index) {
        if ((index < 0) || (index >= getParsedLineCount()))
            return(false);
        else {
            // Indexes kept in matches and firstNameLineIndex refer to positions before removal.
            parsedLines.remove(index);
            return(true);
        }
    } // removeLineAt()
    
    /**
     * This method will do the work needed to parse the lines and build the list of tokens
     * that will makeup each line
     * @param groups each group is an array of two characters - the start and end character of the group. By default,
     * lines can be grouped with quotes, apostrophes, parentheses, brackets, or angle brackets.
     * @param spaceCount some lines seem to have lists that are delimited with spaces. If this value is greater than one, we
     * will only delimit tokens by sequences of spaces and only use the spaces within the token. Use zero, one, or negative numbers
     * to indicate no space delimiting.
     * @param keepLines this indicates if the original text of the line should also be kept in the ParsedTextLine object.
     * @param groupsIncluded for each group, true if the group's start and end characters are kept in the token. If this or
     * groups is null, or this is shorter than groups, the default groups are used.
     */
    private void processFile(char groups[][], int spaceCount, boolean keepLines, boolean groupsIncluded[]) {
        
        // Custom groups are used only when both arrays are given and every group has a flag; extra
        // flags are ignored.
        if ((groups == null) || (groupsIncluded == null) || (groups.length > groupsIncluded.length)) {
            // Quotes and apostrophes drop their delimiters, while parentheses, brackets and angle
            // brackets keep them.
            parentheticals = new ParentheticalGroup[5];
            parentheticals[0] = new ParentheticalGroup('\"', '\"', false);
            parentheticals[1] = new ParentheticalGroup('\'', '\'', false);
            parentheticals[2] = new ParentheticalGroup('(', ')', true);
            parentheticals[3] = new ParentheticalGroup('[', ']', true);
            parentheticals[4] = new ParentheticalGroup('<', '>', true);
        }
        else {
            parentheticals = new ParentheticalGroup[groups.length];
            for (int i = 0; i < groups.length; i++)
                parentheticals[i] = new ParentheticalGroup(groups[i][0], groups[i][1], groupsIncluded[i]);
        }
        
        BufferedReader reader = open(processedFile);
        if (reader != null) {
            
            int lineNumber = 1;
            parsedLines = new ArrayList<>();
            
            try {
                
                // lineNumber counts every raw line, blank or not, so it stays in step with the
                // file even where lines are dropped.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    
                    // Non-breaking spaces (as copied from HTML) are treated as regular spaces.
                    line = line.replace('\u00A0', ' ');
                    
                    ArrayList<String> tokens = new ArrayList<>();
                    tokenize(line, tokens, parentheticals, spaceCount);
                    
                    // Lines that produce no tokens are not kept, which is why list indexes and
                    // line numbers differ.
                    if (tokens.size() > 0) {
                        String original = keepLines ? line.trim() : null;
                        parsedLines.add(new ParsedTextLine(lineNumber, tokens, original));
                    }
                    
                    lineNumber++;
                } // for each line
            } // try
            catch (IOException ioe) {
                System.err.println("TextFileProcessor.processFile(" + processedFile.getPath() + ") caused an I/O exception.");
            } // I/O exception
            finally {
                close(reader);
            }

        } // there is a file
        
    } // processFile()

} // TextFileProcessor
