/*
 * Feeds sample names to the static checkers and abbreviators and compares their exact output. It
 * also checks that the equals and hashCode of DetailedUpdate look only at the update's type and
 * its two versions.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

/**
 * The name rules of PlayerCommon and TeamCommon, and the equality of DetailedUpdate.
 */
public class NameRulesTest {
    /**
     * checkName returns an error message, or null when the text is accepted; the second argument
     * makes it judge the text as an abbreviation.
     */
    @Test
    public void playerCheckNameAllowsOneSeparatorInANameAndFixesParentheses() {
        // Text that is only whitespace counts as blank.
        assertEquals("The name cannot be blank.",PlayerCommon.checkName("  ",false,null));
        // A name may hold one '|' separator, with spaces around it.
        assertNull(PlayerCommon.checkName("Kim | Lee",false,null));
        assertEquals("The name can't have more than one '|' character.",PlayerCommon.checkName("A|B|C",false,null));
        // The same single '|' that a name may hold is refused in an abbreviation.
        assertEquals("The abbreviation can't contain the '|' character.",PlayerCommon.checkName("A|B",true,null));
        // Without a buffer, parentheses in an abbreviation are refused rather than rewritten.
        assertEquals("The abbreviation cannot contain '(' or ')'.",PlayerCommon.checkName("K (L)",true,null));
        StringBuffer fixed=new StringBuffer();
        // Given a buffer, checkName accepts a name with parentheses and writes the trimmed form
        // with brackets into the buffer.
        assertNull(PlayerCommon.checkName(" Kim (L) ",false,fixed));
        assertEquals("Kim [L]",fixed.toString());
    }

    @Test
    public void teamCheckNameRefusesTheSeparatorAndFixesParentheses() {
        assertEquals("The abbreviation cannot be blank.",TeamCommon.checkName("",true,null));
        assertEquals("The name can't contain the '|' character.",TeamCommon.checkName("A|B",false,null));
        assertEquals("Team abbreviations cannot contain '(' or ')'.",TeamCommon.checkName("R(C)",true,null));
        StringBuffer fixed=new StringBuffer();
        assertNull(TeamCommon.checkName("River (Club)",false,fixed));
        assertEquals("River [Club]",fixed.toString());
        // When nothing needs fixing the buffer stays empty, so its length tells a caller whether
        // to use it.
        StringBuffer untouched=new StringBuffer();
        assertNull(TeamCommon.checkName("River Club",false,untouched));
        assertEquals("",untouched.toString());
    }

    /**
     * With false, every word before the last name becomes an initial, while suffixes like Jr or
     * III and a particle like de stay whole; a two-letter first word such as Al is also kept.
     */
    @Test
    public void playerAbbreviationKeepsTheLastNameSuffixAndShortPrefix() {
        assertEquals("J. P. Smith Jr",PlayerCommon.getAbbreviation("John Paul Smith Jr",false));
        assertEquals("B. Lee III",PlayerCommon.getAbbreviation("Bob Lee III",false));
        assertEquals("M. K. de Silva",PlayerCommon.getAbbreviation("Mary Kay de Silva",false));
        assertEquals("Al B. Cruz",PlayerCommon.getAbbreviation("Al Bert Cruz",false));
        assertEquals("Smith",PlayerCommon.getAbbreviation(" Smith ",false));
        // A null name gives an empty string, not null.
        assertEquals("",PlayerCommon.getAbbreviation(null,false));
        // With true, each word loses its vowels after the first letter: River becomes Rvr and Club
        // becomes Clb.
        assertEquals("Rvr Clb",PlayerCommon.getAbbreviation("River Club",true));
    }

    @Test
    public void teamAbbreviationShortensWordsOrBuildsInitials() {
        // With a limit of 0, the leading The is dropped, and becomes &, with becomes w, and each
        // word keeps its first letter but loses its later vowels.
        assertEquals("Rvr & Trl Clb",TeamCommon.getAbbreviation("The River and Trail Club",0));
        assertEquals("Jd w Frnds",TeamCommon.getAbbreviation("Judo with Friends",0));
        // With a limit of 5, the first word is shortened and the rest become initials: Rvr plus T
        // plus C gives five characters.
        assertEquals("RvrTC",TeamCommon.getAbbreviation("River Trail Club",5));
        assertEquals("AB",TeamCommon.getAbbreviation("Alpha Beta Gamma",2));
        // A name that already fits the limit comes back unchanged.
        assertEquals("River",TeamCommon.getAbbreviation("River",5));
        assertEquals("",TeamCommon.getAbbreviation("  ",3));
    }

    /**
     * processNameEntry returns {name, auxiliary info}. The second argument picks which side of the
     * '|' is the name.
     */
    @Test
    public void processNameEntrySplitsAtTheSeparatorByTheGuidelines() {
        // Without a separator, the trimmed entry is the name and the auxiliary info is null.
        assertArrayEquals(new String[] {"Kim Lee",null},PlayerCommon.processNameEntry(" Kim Lee ",null));
        assertArrayEquals(new String[] {"Robertson","Al"},PlayerCommon.processNameEntry("Al | Robertson",null));
        // The integer 0 keeps the part before the separator as the name, and 1 swaps the two
        // parts; 7 behaves like 0 here.
        assertArrayEquals(new String[] {"Robertson","Al"},PlayerCommon.processNameEntry("Robertson | Al",0));
        assertArrayEquals(new String[] {"Al","Robertson"},PlayerCommon.processNameEntry("Robertson | Al",1));
        Vector<String> auxNames=new Vector<>();
        auxNames.add("robertson");
        // A Vector of known auxiliary values, matched here regardless of case, makes the matching
        // part the auxiliary info.
        assertArrayEquals(new String[] {"Al","Robertson"},PlayerCommon.processNameEntry("Robertson | Al",auxNames));
        assertArrayEquals(new String[] {"Robertson","Al"},PlayerCommon.processNameEntry("Robertson | Al",7));
        // An empty side gives null, and " | " gives null for both sides.
        assertArrayEquals(new String[] {"Kim",null},PlayerCommon.processNameEntry("Kim |",null));
        assertArrayEquals(new String[] {null,null},PlayerCommon.processNameEntry(" | ",null));
        assertEquals("Kim | Jr",PlayerCommon.getNameWithAuxInfo("Kim","Jr"));
    }

    /**
     * The first constructor argument differs between update and same, yet they are equal with
     * equal hashes, so it plays no part in equality.
     */
    @Test
    public void detailedUpdatesAreEqualOnTypeAndBothVersionsWhateverTheSource() {
        DetailedUpdate update=new DetailedUpdate("a","TeamUpdates",null,"new");
        DetailedUpdate same=new DetailedUpdate("b","TeamUpdates",null,"new");
        assertEquals(update,same);
        assertEquals(update.hashCode(),same.hashCode());
        assertNotEquals(update,new DetailedUpdate("a","PlayerUpdates",null,"new"));
        assertNotEquals(update,new DetailedUpdate("a","TeamUpdates","old","new"));
        assertNotEquals(update,new DetailedUpdate("a","TeamUpdates",null,null));
        assertNotEquals(update,new DetailedUpdate("a","TeamUpdates",null,"other"));
        // An update never equals a plain String, even one matching its type.
        assertNotEquals(update,"TeamUpdates");

        DetailedUpdate sentTeam=new DetailedUpdate("a","TeamUpdates",null,new RemoteTeamInfo("Lakeside Tigers",null));
        DetailedUpdate confirmed=new DetailedUpdate("b","TeamUpdates",null,new RemoteTeamInfo("Lakeside Tigers","LT"));
        // Team versions with the same name but different abbreviations (null and LT) still make
        // equal updates with equal hash codes.
        assertEquals(sentTeam,confirmed);
        assertEquals(sentTeam.hashCode(),confirmed.hashCode());
        assertNotEquals(sentTeam,new DetailedUpdate("b","TeamUpdates",null,new RemoteTeamInfo("River Club","RC")));
    }
}
