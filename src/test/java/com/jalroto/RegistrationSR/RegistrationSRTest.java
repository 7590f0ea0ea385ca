/*
 * Drives the registration desk through its own Swing windows against a TournamentServer started
 * fresh for each test in a temporary folder, and checks what those windows show. Each test opens
 * the program through DeskDriver, types into fields, clicks buttons and reads message boxes, then
 * asserts on the team, bracket and contestant lists. The Before method starts the server and the
 * After method closes every window before closing the server, so each test starts from the same
 * data. Exit is checked in a child JVM through runToExit, because a successful exit ends its whole
 * JVM with code 0.
 */
package com.jalroto.RegistrationSR;

import static com.jalroto.RegistrationSR.DeskDriver.PASSWORD;
import static com.jalroto.RegistrationSR.DeskDriver.SETTINGS;
import static com.jalroto.RegistrationSR.DeskDriver.after;
import static com.jalroto.RegistrationSR.DeskDriver.answer;
import static com.jalroto.RegistrationSR.DeskDriver.button;
import static com.jalroto.RegistrationSR.DeskDriver.click;
import static com.jalroto.RegistrationSR.DeskDriver.connect;
import static com.jalroto.RegistrationSR.DeskDriver.dialog;
import static com.jalroto.RegistrationSR.DeskDriver.find;
import static com.jalroto.RegistrationSR.DeskDriver.rows;
import static com.jalroto.RegistrationSR.DeskDriver.type;
import static com.jalroto.RegistrationSR.DeskDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalroto.Shared.FontSelectionPanel;
import com.jalroto.Shared.RemotePlayerInfo;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.TournamentServer;

/**
 * What a user does at the desk, run through the program's own windows against the server stand-in.
 */
public class RegistrationSRTest {
    /**
     * A new folder for each test keeps one test's server files from reaching the next.
     */
    @Rule
    public TemporaryFolder folder=new TemporaryFolder();

    private TournamentServer server;

    @Before
    public void startServer() throws Exception {
        // With DATA the server holds what the tests expect: three contestants, teams River Club
        // and Hill Top Dojo, and brackets Open and Junior.
        server=DeskDriver.startServer(folder.newFolder(),DeskDriver.DATA);
    }

    @After
    public void stop() throws Exception {
        DeskDriver.closeAll();
        server.close();
    }

    @Test
    public void startsWithItsArgumentsChecksTheSettingsAndConnects() throws Exception {
        // The program is started with the server port and the loopback address, so the settings
        // dialog comes up prefilled; the two asserts check that prefill.
        DeskDriver desk=DeskDriver.open(server.getPort());
        JDialog settings=dialog(SETTINGS);
        assertEquals("127.0.0.1",((JTextField)after(settings,"Server address/name:")).getText());
        assertEquals(Integer.toString(server.getPort()),((JTextField)after(settings,"Port:")).getText());

        // The checks run in a fixed order (address, then password, then port range), and each fix
        // exposes the next message; a lone space counts as no address, and 65536 is one above the
        // highest valid port.
        type(after(settings,"Server address/name:")," ");
        click(button(settings,"Connect"));
        assertEquals("You must specify a server name or address",answer("Invalid settings",null));
        type(after(settings,"Server address/name:"),"127.0.0.1");
        click(button(settings,"Connect"));
        assertEquals("You must specify a password",answer("Invalid settings",null));
        type(after(settings,"Password:"),PASSWORD);
        type(after(settings,"Port:"),"65536");
        click(button(settings,"Connect"));
        assertEquals("Port numbers range between 1 and 65535",answer("Invalid settings",null));
        type(after(settings,"Port:"),Integer.toString(server.getPort()));

        // waitFor polls because the lists fill only after connect returns.
        connect(PASSWORD,true);
        waitFor(() -> desk.players().getModel().getSize()==3,"three contestants");
        assertEquals("River Club (RC)\nHill Top Dojo (HTD)\n",rows(desk.teams()));
        assertEquals("Open\nJunior\n",rows(desk.brackets()));
        // Exit from the settings dialog must end the child JVM with 0, not the 3 that ExitRun
        // returns when the program keeps running.
        assertEquals(0,runToExit("dialog"));
    }

    @Test
    public void eachConnectionFailureHasItsMessageAndTheDialogReturns() throws Exception {
        // Binding to port 0 picks a free port, and closing the probe at once leaves a port where
        // nothing listens, which gives the not-responding case.
        int closedPort;
        try (ServerSocket probe=new ServerSocket(0,1,InetAddress.getLoopbackAddress())) {
            closedPort=probe.getLocalPort();
        }
        // A server started without data refuses the connection with a message about the tournament
        // data.
        TournamentServer unavailable=DeskDriver.startServer(folder.newFolder(),null);
        // This socket is bound and listening, but the test never reads or writes on it, which
        // gives the did-not-respond case; it stays open for the whole try block.
        try (ServerSocket silent=new ServerSocket(0,1,InetAddress.getLoopbackAddress())) {
            DeskDriver desk=DeskDriver.open(closedPort);
            connect(PASSWORD,true);
            // Every failure must leave the settings dialog usable, so each following case only
            // retypes the port and connects again.
            assertTrue(answer("Server computer not responding",null).startsWith("No computer responded"));

            type(after(dialog(SETTINGS),"Port:"),Integer.toString(server.getPort()));
            connect("wrong",true);
            assertTrue(answer("TournamentSR not accepting the connection",null).endsWith("The password is incorrect."));

            type(after(dialog(SETTINGS),"Port:"),Integer.toString(unavailable.getPort()));
            connect(PASSWORD,true);
            assertTrue(answer("TournamentSR not accepting the connection",null).contains("problem with the tournament data"));

            type(after(dialog(SETTINGS),"Port:"),Integer.toString(silent.getLocalPort()));
            connect(PASSWORD,true);
            assertTrue(answer("TournamentSR not accepting the connection",null).startsWith("TournamentSR did not respond."));

            // The last attempt, against the good server, shows that the dialog still connects
            // after four failures in a row.
            type(after(dialog(SETTINGS),"Port:"),Integer.toString(server.getPort()));
            connect(PASSWORD,true);
            waitFor(() -> desk.players().getModel().getSize()==3,"three contestants");
        } finally {
            // The data-less server is closed even when an assertion fails; silent is closed by its
            // try-with-resources.
            unavailable.close();
        }
    }

    @Test
    public void selectedTeamsAndBracketsFilterTheContestants() throws Exception {
        DeskDriver desk=DeskDriver.connected(server.getPort(),true);
        // Team index 0 is River Club, which leaves its two contestants; bracket index 1 (Junior)
        // then narrows them to Ben.
        SwingUtilities.invokeAndWait(() -> desk.teams().setSelectedIndex(0));
        assertEquals("Ben Okafor Sam Carter",names(desk.players()));
        assertTrue(desk.button("Show contestants for all teams").isEnabled());
        SwingUtilities.invokeAndWait(() -> desk.brackets().setSelectedIndex(1));
        assertEquals("Ben Okafor",names(desk.players()));

        // Showing all teams keeps the Junior filter, so Ana joins Ben, and the team button is
        // expected to turn disabled; clearing the bracket filter then shows all three.
        SwingUtilities.invokeAndWait(() -> desk.button("Show contestants for all teams").doClick());
        assertEquals("Ana Lopez Ben Okafor",names(desk.players()));
        assertFalse(desk.button("Show contestants for all teams").isEnabled());
        SwingUtilities.invokeAndWait(() -> desk.button("Show contestants for all brackets").doClick());
        assertEquals("Ana Lopez Ben Okafor Sam Carter",names(desk.players()));
    }

    @Test
    public void contestantsSortByNameTeamOrBracketEachWithItsLayout() throws Exception {
        DeskDriver desk=DeskDriver.connected(server.getPort(),true);
        // Sort index 0 shows name (team): bracket {info}; index 1 puts the team first with a
        // leading space; index 2 puts the bracket first. With this data the three rows keep the
        // same order in every layout.
        assertEquals("Ana Lopez (Hill Top Dojo): Junior {}\nBen Okafor (River Club): Junior {}\n"
                     +"Sam Carter (River Club): Open {reg: one}\n",rows(desk.players()));
        SwingUtilities.invokeAndWait(() -> desk.box("Sort by:").setSelectedIndex(1));
        assertEquals(" (Hill Top Dojo) Ana Lopez: Junior {}\n (River Club) Ben Okafor: Junior {}\n"
                     +" (River Club) Sam Carter: Open {reg: one}\n",rows(desk.players()));
        SwingUtilities.invokeAndWait(() -> desk.box("Sort by:").setSelectedIndex(2));
        assertEquals("Junior: Ana Lopez (Hill Top Dojo) {}\nJunior: Ben Okafor (River Club) {}\n"
                     +"Open: Sam Carter (River Club) {reg: one}\n",rows(desk.players()));
    }

    @Test
    public void addTeamChecksTheNameAndSelectsTheConfirmedTeam() throws Exception {
        DeskDriver desk=DeskDriver.connected(server.getPort(),true);
        // After each refusal the Input prompt appears again, so the answers alternate between the
        // prompt and the error box; the checks are '|', then parentheses, then fewer than 4
        // characters ("Abc" has 3), then a duplicate name.
        click(desk.button("Add a new team"));
        answer("Input","A|Bcd");
        assertEquals("The name can't contain the '|' character.",answer("Illegal team name",null));
        answer("Input","Lakeside (LT)");
        assertEquals("Team names cannot contain '(' or ')'.",answer("Illegal team name",null));
        answer("Input","Abc");
        assertEquals("Team names must be at least 4 characters long",answer("Team name is too short",null));
        answer("Input","River Club");
        assertEquals("Team \"River Club\" already exists.",answer("Team name already exists",null));
        answer("Input","Lakeside Tigers");

        // The confirmed team is appended as the third entry, with an abbreviation made from its
        // name: "Lakeside Tigers" is shown as "Lakeside Tigers (Lksd Tgrs)".
        waitFor(() -> desk.teams().getModel().getSize()==3,"the new team");
        assertEquals("Lakeside Tigers (Lksd Tgrs)",desk.teams().getModel().getElementAt(2).toString());
        // The form's Team box moves to the new team only after the list update arrives, so this is
        // polled too.
        waitFor(() -> desk.box("Team:").getSelectedItem().toString().equals("Lakeside Tigers (Lksd Tgrs)"),
                "the new team to be selected");
    }

    @Test
    public void addContestantChecksTheFormAndRegistersWithThePrefix() throws Exception {
        DeskDriver desk=DeskDriver.connected(server.getPort(),true);
        // Each row holds a name, an abbreviation and the expected message. One '|' is allowed in a
        // name but two are not, and Sam Carter with the form's current team and bracket duplicates
        // an existing entry.
        String[][] refused={
            {"","","The name cannot be blank."},
            {"Kim | Lee | X","K.","The name can't have more than one '|' character."},
            {"Kim (K)","K.","The name cannot contain '(' or ')'."},
            {"Kim Lee","","The abbreviation cannot be blank."},
            {"Kim Lee","K|L","The abbreviation can't contain the '|' character."},
            {"Sam Carter","S.","Sam Carter already exists for team River Club in bracket Open."}};
        for (String[] entry : refused) {
            type(desk.field("Contestant name:"),entry[0]);
            type(desk.field("Abbreviation:"),entry[1]);
            click(desk.button("Add a new contestant"));
            assertEquals(entry[2],answer("Invalid contestant information",null));
        }

        type(desk.field("Contestant name:"),"Maria Gonzalez Ruiz | Sr");
        type(desk.field("Abbreviation:"),"");
        // The focus-lost event goes by hand to the AbbreviationMaker only, so the abbreviation is
        // built without real keyboard focus: "Maria Gonzalez Ruiz | Sr" gives "M. G. Ruiz",
        // leaving out the part after '|'. Team index 1 is Hill Top Dojo.
        SwingUtilities.invokeAndWait(() -> {
            for (FocusListener l : desk.field("Contestant name:").getFocusListeners()) {
                if (l instanceof RegistrationSR.AbbreviationMaker) {
                    l.focusLost(new FocusEvent(desk.field("Contestant name:"),FocusEvent.FOCUS_LOST));
                }
            }
            desk.box("Team:").setSelectedIndex(1);
        });
        assertEquals("M. G. Ruiz",desk.field("Abbreviation:").getText());
        type(desk.field("Registration information:"),"desk 3");
        click(desk.button("Add a new contestant"));

        waitFor(() -> desk.players().getModel().getSize()==4,"the new contestant");
        // The text after '|' is stored as the auxiliary name, the registration text gains a "reg:
        // " prefix, and a successful add empties the name field.
        RemotePlayerInfo added=player(desk.players(),"Maria Gonzalez Ruiz");
        assertEquals("Sr",added.getAuxiliaryName());
        assertEquals("Hill Top Dojo",added.getTeamName());
        assertEquals("reg: desk 3",added.getCreatedFrom());
        assertEquals("",desk.field("Contestant name:").getText());
    }

    @Test
    public void changeContestantSendsTheEditAndClearEmptiesTheForm() throws Exception {
        DeskDriver desk=DeskDriver.connected(server.getPort(),true);
        // Selecting index 2 (Sam Carter) fills the form from that contestant and turns the action
        // button into Change contestant.
        SwingUtilities.invokeAndWait(() -> desk.players().setSelectedIndex(2));
        assertEquals("Sam Carter",desk.field("Contestant name:").getText());
        assertEquals("reg: one",desk.field("Registration information:").getText());
        assertEquals("Change contestant",desk.button("Change contestant").getText());

        type(desk.field("Paid:"),"40");
        SwingUtilities.invokeAndWait(() -> desk.box("Bracket:").setSelectedIndex(1));
        // The edit moves Sam to Junior and sets paid to 40, but it keeps his registration text and
        // adds no row.
        click(desk.button("Change contestant"));
        waitFor(() -> player(desk.players(),"Sam Carter").getBracketTitle().equals("Junior"),"the change");
        assertEquals("40",player(desk.players(),"Sam Carter").getPaidInformation());
        assertEquals("reg: one",player(desk.players(),"Sam Carter").getCreatedFrom());
        assertEquals(3,desk.players().getModel().getSize());

        // Clear drops the list selection and empties the form, and it also empties text typed when
        // nothing is selected.
        SwingUtilities.invokeAndWait(() -> desk.button("Clear").doClick());
        assertEquals(-1,desk.players().getSelectedIndex());
        assertEquals("",desk.field("Contestant name:").getText());
        assertTrue(desk.button("Add a new contestant").isShowing());
        type(desk.field("Contestant name:"),"Someone");
        SwingUtilities.invokeAndWait(() -> desk.button("Clear").doClick());
        assertEquals("",desk.field("Contestant name:").getText());
    }

    @Test
    public void changesFromAnotherDeskShowUpAndWeighInAddsNoPrefix() throws Exception {
        // The second desk is opened with false, and its form labels the last field Weigh-in
        // information instead of Registration information.
        DeskDriver first=DeskDriver.connected(server.getPort(),true);
        DeskDriver second=DeskDriver.connected(server.getPort(),false);
        assertEquals("Weigh-in information:",
                     find(second.app,JLabel.class,l -> l.getText().startsWith("Weigh-in")).getText());
        // Both desks select Sam, so the edit made at the second desk must refill the first desk's
        // form through the server's update.
        SwingUtilities.invokeAndWait(() -> {
            first.players().setSelectedIndex(2);
            second.players().setSelectedIndex(2);
        });
        type(second.field("Paid:"),"55");
        click(second.button("Change contestant"));
        waitFor(() -> first.field("Paid:").getText().equals("55"),"the selected contestant's form to refill");
        SwingUtilities.invokeAndWait(() -> second.button("Clear").doClick());

        // Text in the weigh-in field is stored as typed, with no "reg: " prefix.
        type(second.field("Contestant name:"),"Kofi Mensah");
        type(second.field("Abbreviation:"),"K. Mensah");
        type(second.field("Weigh-in information:"),"62 kg");
        click(second.button("Add a new contestant"));
        waitFor(() -> first.players().getModel().getSize()==4,"the other desk's contestant");
        assertEquals("62 kg",player(first.players(),"Kofi Mensah").getCreatedFrom());

        // A team added at the second desk appears in the first desk's list with its built
        // abbreviation.
        click(second.button("Add a new team"));
        answer("Input","Eastside Judo");
        waitFor(() -> first.teams().getModel().getSize()==3,"the other desk's team");
        assertEquals("Eastside Judo (Estsd Jd)",first.teams().getModel().getElementAt(2).toString());
    }

    @Test
    public void disconnectReportsTheLossAndConnectsAgainAndExitQuits() throws Exception {
        DeskDriver desk=DeskDriver.connected(server.getPort(),true);
        // Disconnect is answered by a message box, after which connecting from the settings dialog
        // fills the lists again.
        desk.menu("Program","Disconnect");
        assertEquals("The TournamentSR connection has been severed.",answer("Server connection dropped",null));
        connect(PASSWORD,true);
        waitFor(() -> desk.players().getModel().getSize()==3,"the lists again");
        // Exit through the Program menu must also end the child JVM with 0.
        assertEquals(0,runToExit("menu"));
    }

    @Test
    public void changeFontAppliesToTheThreeLists() throws Exception {
        DeskDriver desk=DeskDriver.connected(server.getPort(),true);
        // Choices applied once in the font dialog reach all three lists: size 20 and italic.
        desk.menu("View","Change font...");
        JDialog fonts=dialog("Set font for all lists");
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox)after(fonts,"Size:")).setSelectedItem("20");
            find(fonts,JCheckBox.class,b -> b.getText().equals("Italic")).doClick();
            button(fonts,"Apply").doClick();
        });
        for (JList list : new JList[] {desk.teams(),desk.brackets(),desk.players()}) {
            assertEquals(20,list.getFont().getSize());
            assertTrue(list.getFont().isItalic());
        }
        click(button(fonts,"Close"));
        waitFor(() -> !fonts.isShowing(),"the font dialog to close");

        // A dialog built directly through FontSelectionPanel passes the font to the callback as
        // the event source; the one-element array carries it out of the lambda, and with nothing
        // changed the size is 10.
        Font[] applied=new Font[1];
        SwingUtilities.invokeAndWait(() -> button(FontSelectionPanel.getFontSelectionDialog(
                null,null,desk.app,e -> applied[0]=(Font)e.getSource()),"Apply").doClick());
        assertEquals(10,applied[0].getSize());
    }

    /**
     * Runs ExitRun with this JVM's java binary and class path, passing the port and the mode;
     * output is discarded and errors reach this console. The 60-second wait covers ExitRun's
     * 20-second pause.
     */
    private int runToExit(String mode) throws Exception {
        Process run=new ProcessBuilder(new File(System.getProperty("java.home"),"bin/java").getPath(),"-cp",
                                       System.getProperty("java.class.path"),ExitRun.class.getName(),
                                       Integer.toString(server.getPort()),mode)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        assertTrue("the program quits",run.waitFor(60,TimeUnit.SECONDS));
        return run.exitValue();
    }

    /**
     * Reads the model on the event thread so it is not read while Swing updates it, and joins the
     * names with single spaces.
     */
    private static String names(JList list) throws Exception {
        StringBuilder text=new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            for (int i=0; i<list.getModel().getSize(); i++) {
                text.append(i==0?"":" ").append(((RemotePlayerInfo)list.getModel().getElementAt(i)).getName());
            }
        });
        return text.toString();
    }

    /**
     * Reads the model on the calling thread and fails the test when no contestant has that exact
     * name.
     */
    private static RemotePlayerInfo player(JList list,String name) {
        for (int i=0; i<list.getModel().getSize(); i++) {
            RemotePlayerInfo p=(RemotePlayerInfo)list.getModel().getElementAt(i);
            if (p.getName().equals(name)) {
                return p;
            }
        }
        throw new AssertionError("No contestant "+name);
    }
}
