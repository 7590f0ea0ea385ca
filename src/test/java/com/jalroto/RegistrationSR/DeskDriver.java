/*
 * Sets up and drives whole-program tests of RegistrationSR: startServer runs a TournamentServer on
 * a daemon thread over a tournament file, open builds the main window and starts its connection on
 * another daemon thread, and connect fills in the settings dialog that then appears. Widgets are
 * found by walking component trees, matching label text, button text, dialog titles or the titles
 * of TitledListPanel borders, and every read or write of a widget goes through the Swing thread.
 * Since the program answers on its own threads, each step polls with waitFor and fails the test
 * after ten seconds. Calls must follow the program's own order: open, then connect, then the list,
 * field and menu helpers.
 */
package com.jalroto.RegistrationSR;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import standin.TournamentServer;

/**
 * Test helper: starts the tournament server stand-in, and drives RegistrationSR through its
 * own windows, as a user would.
 */
class DeskDriver {
    /**
     * startServer builds the server with this password, so connect(PASSWORD, ...) is the one that
     * gets in.
     */
    static final String PASSWORD="pw";
    static final String SETTINGS="TournamentSR connection settings";
    /**
     * Two teams, two brackets and three players, one in the first bracket and two in the second,
     * so the lists have known sizes to check.
     */
    static final String DATA="<Tournament>"
        +team("River Club","RC")+team("Hill Top Dojo","HTD")
        +"<Bracket><BracketTitle>Open</BracketTitle></Bracket><Bracket><BracketTitle>Junior</BracketTitle></Bracket>"
        +player("Sam Carter","River Club","RC","Open","reg: one")
        +player("Ana Lopez","Hill Top Dojo","HTD","Junior","")
        +player("Ben Okafor","River Club","RC","Junior","")
        +"</Tournament>";

    static String team(String name,String abbreviation) {
        return "<Team><TeamName>"+name+"</TeamName><TeamAbbreviation>"+abbreviation+"</TeamAbbreviation></Team>";
    }

    static String player(String name,String team,String teamAbbr,String bracket,String regInfo) {
        // The abbreviated name is the first character plus a dot, so a name starting with S gives
        // "S.". Text is pasted in without escaping, so no argument may hold '<' or '&'.
        return "<Player><PlayerName>"+name+"</PlayerName><PlayerAbbreviatedName>"+name.charAt(0)+"."
            +"</PlayerAbbreviatedName><TeamReference>"+team+"</TeamReference><TeamAbbr>"+teamAbbr
            +"</TeamAbbr><BracketReference>"+bracket+"</BracketReference><CreatedFrom>"+regInfo
            +"</CreatedFrom><Paid>0</Paid><Flags>0</Flags></Player>";
    }

    /**
     * Starts a stand-in on a free loopback port, serving data from a file in folder (no file
     * when data is null).
     */
    static TournamentServer startServer(File folder,String data) throws Exception {
        // The file has the same name on each call, so a second server in the same folder serves
        // the last data written.
        File file=new File(folder,"tournament.xml");
        if (data!=null) {
            Files.writeString(file.toPath(),data);
        }
        TournamentServer server=new TournamentServer(0,PASSWORD,file);
        Thread serving=new Thread(server::serve);
        // A daemon thread lets the test JVM exit while serve is still looping.
        serving.setDaemon(true);
        serving.start();
        return server;
    }

    RegistrationSR app;

    /**
     * Starts the program as its main does, up to the settings dialog.
     */
    static DeskDriver open(int port) throws Exception {
        DeskDriver desk=new DeskDriver();
        // invokeAndWait returns only after app is set, so the next line can read desk.app.
        SwingUtilities.invokeAndWait(() -> {
            desk.app=new RegistrationSR("127.0.0.1",port);
            desk.app.setVisible(true);
        });
        // getConnection runs on its own thread so that open returns while the program is still
        // waiting on the settings dialog, which connect then finds by its title.
        Thread connector=new Thread(desk.app::getConnection);
        connector.setDaemon(true);
        connector.start();
        return desk;
    }

    /**
     * Starts the program and connects it; registering picks "registering" or "weighing in".
     */
    static DeskDriver connected(int port,boolean registering) throws Exception {
        DeskDriver desk=open(port);
        connect(PASSWORD,registering);
        // Passes once the first row arrives, not once all rows are in.
        waitFor(() -> desk.players().getModel().getSize()>0,"the contestants list to fill");
        return desk;
    }

    /**
     * Fills in the settings dialog and presses Connect.
     */
    static void connect(String password,boolean registering) throws Exception {
        JDialog settings=dialog(SETTINGS);
        type(after(settings,"Password:"),password);
        JComboBox usage=(JComboBox)after(settings,"New contestants are:");
        // Index 0 of the usage box is taken to mean registering and index 1 weighing in.
        SwingUtilities.invokeAndWait(() -> usage.setSelectedIndex(registering?0:1));
        click(button(settings,"Connect"));
        // click only queues the press, so this wait is what makes connect return after the dialog
        // has closed.
        waitFor(() -> !settings.isShowing(),"the settings dialog to close");
    }

    JList teams() {
        return list("Show contestants for selected teams");
    }

    JList brackets() {
        return list("Show contestants for selected brackets");
    }

    JList players() {
        return list("Contestants list");
    }

    JList list(String title) {
        // Fails the test when no panel has this title; the first match in component order is used.
        return find(app,TitledListPanel.class,p -> p.border.getTitle().equals(title)).list;
    }

    JTextField field(String label) {
        return (JTextField)after(app,label);
    }

    JComboBox box(String label) {
        return (JComboBox)after(app,label);
    }

    JButton button(String text) {
        return button(app,text);
    }

    void menu(String menu,String item) {
        JMenu m=find(app.getJMenuBar(),JMenu.class,j -> j.getText().equals(menu));
        for (Component c : m.getMenuComponents()) {
            // Every entry in the menu must be a button for this cast. The items come from
            // getMenuComponents rather than find, which walks getComponents.
            if (((AbstractButton)c).getText().equals(item)) {
                click((AbstractButton)c);
                return;
            }
        }
        fail("No menu item "+item);
    }

    /**
     * Returns the text of the rows of a list, as its renderer shows them.
     */
    static String rows(JList list) throws Exception {
        StringBuilder text=new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            for (int i=0; i<list.getModel().getSize(); i++) {
                // Rendering with selection and focus both off gives each row's plain text; the
                // renderer must return a JLabel.
                Component row=list.getCellRenderer().getListCellRendererComponent(list,list.getModel().getElementAt(i),i,false,false);
                text.append(((JLabel)row).getText()).append('\n');
            }
        });
        return text.toString();
    }

    /**
     * Waits for the option pane dialog with the given title, types answer into it when given,
     * presses OK and returns its message.
     */
    static String answer(String title,String answer) throws Exception {
        JDialog dialog=dialog(title);
        JOptionPane pane=find(dialog,JOptionPane.class,p -> true);
        if (answer!=null) {
            type(find(pane,JTextField.class,f -> true),answer);
        }
        click(button(dialog,"OK"));
        waitFor(() -> !dialog.isShowing(),"the dialog "+title+" to close");
        // The message is read after the dialog closes; the pane stays reachable through the local
        // reference.
        return pane.getMessage().toString();
    }

    static JDialog dialog(String title) {
        // A one-element array lets the lambda hand the dialog back, because it can only capture
        // effectively final locals.
        JDialog[] found=new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog&&w.isShowing()&&title.equals(((JDialog)w).getTitle())) {
                    found[0]=(JDialog)w;
                    return true;
                }
            }
            return false;
        },"the dialog "+title);
        return found[0];
    }

    static void type(Component field,String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JTextComponent)field).setText(text));
    }

    /**
     * Clicks later on the Swing thread, so that a modal dialog it opens does not hold the test.
     */
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    static JButton button(Container root,String text) {
        return find(root,JButton.class,b -> text.equals(b.getText()));
    }

    /**
     * Returns the component that follows the label with the given text.
     */
    static Component after(Container root,String label) {
        JLabel found=find(root,JLabel.class,l -> label.equals(l.getText()));
        Container row=found.getParent();
        // The bound stops one short of the end, so a label that is the last component in its row
        // ends in the AssertionError below.
        for (int i=0; i<row.getComponentCount()-1; i++) {
            if (row.getComponent(i)==found) {
                return row.getComponent(i+1);
            }
        }
        throw new AssertionError("Nothing after "+label);
    }

    static <T> T find(Container root,Class<T> type,Predicate<T> test) {
        T found=search(root,type,test);
        if (found==null) {
            fail("No "+type.getSimpleName()+" found");
        }
        return found;
    }

    /**
     * Searches depth first in component order and returns a matching component before looking
     * inside it, so an outer match wins over one nested in it.
     */
    private static <T> T search(Container root,Class<T> type,Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)&&test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found=search((Container)c,type,test);
                if (found!=null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition,String what) {
        // Polls every 50 ms and reads the condition on the test thread, not the Swing thread. The
        // deadline is checked only after a failed check, so a condition that turns true just in
        // time still passes.
        long end=System.currentTimeMillis()+10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis()>end) {
                fail("Timed out waiting for "+what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ie) {
                fail("Interrupted");
            }
        }
    }

    /**
     * Closes every window of the program.
     */
    static void closeAll() throws Exception {
        // Window.getWindows lists every window in the JVM, so dialogs left open by a failed test
        // are closed too.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Finds the program's main window, for a program started by its main.
     */
    static DeskDriver adopt() {
        DeskDriver desk=new DeskDriver();
        waitFor(() -> {
            // If several RegistrationSR frames exist, the last one listed is kept.
            for (Frame f : Frame.getFrames()) {
                if (f instanceof RegistrationSR) {
                    desk.app=(RegistrationSR)f;
                }
            }
            return desk.app!=null;
        },"the main window");
        return desk;
    }
}
