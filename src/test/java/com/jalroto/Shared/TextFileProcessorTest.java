/*
 * Writes a small roster to a temporary file and checks how TextFileProcessor splits its lines into
 * tokens, ties names to the targets found on earlier lines, and finds a label in the text or in
 * the file name. It also checks the static name splitters and capitalization helpers.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextFileProcessorTest {
    @Rule
    public TemporaryFolder folder=new TemporaryFolder();

    @Test
    public void aRosterIsTokenizedAndItsNamesMatchedToTheTargets() throws Exception {
        // The file name matters, because locate is later expected to find Fall Open in it.
        File roster=new File(folder.getRoot(),"fall open roster.txt");
        Files.writeString(roster.toPath(),"Spring Open results\n\nRiver Club  Sam Carter  12 kg\n"
                          +"Hill Top Dojo\tAna Lopez  (Junior)\nLee, Kim\n");
        TextFileProcessor processor=new TextFileProcessor(roster);
        assertEquals(4,processor.getParsedLineCount());
        assertEquals(3,processor.getParsedLineAt(1).lineNumber);
        // A tab or a run of spaces splits tokens, and a parenthetical stays one token.
        assertEquals("[Hill Top Dojo, Ana Lopez, (Junior)]",processor.getParsedLineAt(2).tokenSet.toString());
        // A comma also splits tokens.
        assertEquals("[Lee, Kim]",processor.getParsedLineAt(3).tokenSet.toString());

        ArrayList<String> found=new ArrayList<>();
        for (TextFileProcessor.ProperNameEntry entry : processor.loadNames(new Object[] {"River Club","Hill Top Dojo"})) {
            found.add(entry.target+": "+entry.properName+" "+entry.info);
        }
        // A line whose first token matches a target opens that target; the rest of the line gives
        // one name with the remaining tokens as info. The following Lee, Kim line has no target,
        // so it stays under Hill Top Dojo and each of its tokens becomes a name with empty info.
        assertEquals("[River Club: Sam Carter [12 kg], Hill Top Dojo: Ana Lopez [(Junior)], Hill Top Dojo: Lee [], "
                     +"Hill Top Dojo: Kim []]",found.toString());
        // Index 0 is the title line, so the first line carrying names is at index 1.
        assertEquals(1,processor.getFirstNameLineIndex());

        assertEquals("Spring Open",processor.locate(new Object[] {"Spring Open","Fall Open"},false));
        // With true, the match comes from the file name fall open roster.txt, which differs in
        // case from the candidate.
        assertEquals("Fall Open",processor.locate(new Object[] {"Spring Open","Fall Open"},true));
        // An unmatched candidate gives null, even though Junior appears inside a parenthetical
        // token.
        assertNull(processor.locate(new Object[] {"Junior"},false));

        ArrayList<String> tokens=new ArrayList<>();
        // ParentheticalGroup is an inner class, so it needs an enclosing processor. The quoted
        // text becomes its own token without its quotes and splits off even with no space before
        // 12, while 12 kg stays whole.
        TextFileProcessor.tokenize("Open 'Sam Carter'12 kg",tokens,new TextFileProcessor.ParentheticalGroup[] {
                processor.new ParentheticalGroup('\'','\'',false)},2);
        assertEquals("[Open, Sam Carter, 12 kg]",tokens.toString());
    }

    @Test
    public void getProperNameSplitsAtTheSeparatorOrADash() {
        assertArrayEquals(new String[] {"Ann Lee"},TextFileProcessor.getProperName(" Ann Lee "));
        // The result is {name, number} whichever side of the '|' holds the digits.
        assertArrayEquals(new String[] {"Smith","1234"},TextFileProcessor.getProperName("Smith|1234"));
        assertArrayEquals(new String[] {"Smith","1234"},TextFileProcessor.getProperName("1234|Smith"));
        // J5 and 12-34 give null, so callers must check the result before indexing it.
        assertNull(TextFileProcessor.getProperName("J5"));
        // Only the first dash splits, so the hyphen inside Ann-Marie is kept.
        assertArrayEquals(new String[] {"Ann-Marie","1234"},TextFileProcessor.getProperName("1234-Ann-Marie"));
        assertNull(TextFileProcessor.getProperName("12-34"));
    }

    @Test
    public void capitalizationModesRewriteTheName() {
        // Each word gets an upper-case first letter and lower-case rest, except that McDONALD
        // becomes McDonald and the numeral III stays upper-case.
        assertEquals("McDonald John III",TextFileProcessor.reworkCapitalization(
                TextFileProcessor.CAPITALIZATION_1ST_LETTER,"mcDONALD john III"));
        assertEquals("ANA LEE",TextFileProcessor.reworkCapitalization(TextFileProcessor.CAPITALIZATION_ALL_LETTERS,"Ana Lee"));
        assertEquals("ana Lee",TextFileProcessor.reworkCapitalization(TextFileProcessor.CAPITALIZATION_NO_CHANGE,"ana Lee"));
        // The model's selected item is the mode's entry in nameManipulationModes, index 2 for
        // CAPITALIZATION_ALL_LETTERS.
        assertEquals(TextFileProcessor.nameManipulationModes[2],
                     TextFileProcessor.getCapilatizationModel(TextFileProcessor.CAPITALIZATION_ALL_LETTERS).getSelectedItem());
    }
}
