package com.jalroto.RegistrationSR;

import com.jalroto.Shared.DetailedUpdate;
import com.jalroto.Shared.FontSelectionPanel;
import com.jalroto.Shared.InetAddressUtils;
import com.jalroto.Shared.MacOsHooks;
import com.jalroto.Shared.PlayerCommon;
import com.jalroto.Shared.RemoteBracketInfo;
import com.jalroto.Shared.RemotePlayerInfo;
import com.jalroto.Shared.RemoteTeamInfo;
import com.jalroto.Shared.ScreenLayoutSupport;
import com.jalroto.Shared.SoapUtils;
import com.jalroto.Shared.SubListModel;
import com.jalroto.Shared.TeamCommon;
import com.jalroto.Shared.WidgetUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.Inet4Address;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * This application allows players and teams to be added through a remote
 * connection to TournamentSR.
 */
@SuppressWarnings("serial")
public class RegistrationSR extends JFrame implements ActionListener, ListSelectionListener, KeyListener {
	
	public static final String PROGRAM_VERSION = "8.5.0";
	public static final String RELEASE_DATE = "Jan 26, 2025";
	
	private static final String TRUST_STORE_FILE = "truststore";
	private static final String TRUST_STORE_PASSWORD = "TournamentSR";
	
	/**
	 * Specifies where to find the main folder for all of the resources for this program.
	 */
	private static final String RESOURCES_PATH = "com/jalroto/RegistrationSR/";
	
	private static final String ADD_PLAYER_CAPTION = "Add a new contestant";
	private static final String CHANGE_PLAYER_CAPTION = "Change contestant";
	
	private JMenuBar menuBar;
	private ProgramMenuHandler connectionMenu;
	private ViewMenuHandler viewMenu;
	
	private Socket connection;
	private Font currentFont;
	
	private ConnectDialog connectSettings;
	private TsrRegistrationClient client;
	
	private JButton clearBracketSelection;
	private TitledListPanel bracketsList;
	
	private JButton clearTeamSelection;
	private JButton addNewTeam;
	private TitledListPanel teamsList;
	
	private JComboBox playerSortChoice;
	private TitledListPanel playersList;
	private RemotePlayerInfo editPlayer;
	private PlayerCellRenderer playerRenderer;

	private JTextField newPlayerNameEntry;
	private JTextField newPlayerAbbrevEntry;
	private JComboBox newPlayerTeamChoice;
	private JComboBox newPlayerBracketChoice;
	private JLabel newPlayerRegPrefix;
	private JTextField newPlayerRegInfoEntry;
	private JTextField newPlayerPaidEntry;
	private boolean newPlayerIsRegistering;
	private JButton addChangePlayer;
	private JButton clearFields;

	private String[] USAGE_OPTIONS = { "registering", "weighing in" };
	
	/**
	 * Specify the name of the image for use within non-Macintosh operating systems
	 * of this application.
	 */
	private static final String NON_MAC_OS_IMAGE_NAME = "PeopleIcon.jpg";
	
	/**
	 * Specify the name of the image for use within the Macintosh operating system.
	 */
	private static final String MAC_OS_IMAGE_NAME = "PeopleIcon.jpg";

	/**
	 * Creates an instance of the <code>RegistrationSR</code> application, specifying
	 * a server address and port number to use, both of which may be changed at the
	 * time the user tries to connect to a server.
	 * 
	 * @param defaultServer the initial server address to use if the user does
	 * not specify something else, or <code>null</code> to use a value based
	 * on the computer's network interfaces
	 * @param defaultPort the initial server port number to use if the user does
	 * not specify something else
	 */
	public RegistrationSR(String defaultServer, int defaultPort) {
		super("RegistrationSR " + PROGRAM_VERSION + " (" + RELEASE_DATE + ")"
				+ " using Java v" + System.getProperty("java.version"));
		
		// Created for its side effects; the static fields read below are filled in by this
		// constructor.
		new ScreenLayoutSupport(this);
		System.out.println("RegistrationSR running on " + ScreenLayoutSupport.osName +
				" version " + ScreenLayoutSupport.osVersion + " (" + ScreenLayoutSupport.osArch + ").");
		System.out.println("Java version " + ScreenLayoutSupport.javaVersion + 
				" from " + ScreenLayoutSupport.javaVendor + ".");
		
		if (ScreenLayoutSupport.isMacOS) {
			MacOsHooks.moveMenusToMainMenuBar(true);
			MacOsHooks.setDockIconImage(RESOURCES_PATH + MAC_OS_IMAGE_NAME, getClass());
		} else {
			ImageIcon icon = WidgetUtils.getImageIcon(RESOURCES_PATH + NON_MAC_OS_IMAGE_NAME, getClass());
			if (icon != null)
				setIconImage(icon.getImage());
		}

		connection = null;
		// A throwaway label is used only to read the look-and-feel default font, which later seeds
		// the font chooser.
		JLabel label = new JLabel("Test label");
		currentFont = label.getFont();
		
		connectSettings = new ConnectDialog(defaultServer, defaultPort);
		client = null;
		
		clearTeamSelection = new JButton("Show contestants for all teams");
		clearTeamSelection.setEnabled(false);
		clearTeamSelection.addActionListener(this);
		addNewTeam = new JButton("Add a new team");
		addNewTeam.addActionListener(this);
		JPanel southRow = new JPanel();
		southRow.add(clearTeamSelection);
		southRow.add(addNewTeam);
		// Passing this as the listener makes valueChanged receive selection changes from all three
		// lists.
		teamsList = new TitledListPanel(null, "Show contestants for selected teams", null, southRow, this);
		teamsList.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		clearBracketSelection = new JButton("Show contestants for all brackets");
		clearBracketSelection.setEnabled(false);
		clearBracketSelection.addActionListener(this);
		bracketsList = new TitledListPanel(null, "Show contestants for selected brackets", null, clearBracketSelection, this);
		bracketsList.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		playerSortChoice = RemotePlayerComparator.getModeSelector();
		playerSortChoice.addActionListener(this);
		JPanel northRow = new JPanel();
		northRow.add(new JLabel("Sort by:"));
		northRow.add(playerSortChoice);
		playersList = new TitledListPanel(null, "Contestants list", northRow, null, this);
		playersList.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		editPlayer = null;
		playerRenderer = new PlayerCellRenderer(playersList.list);

		newPlayerNameEntry = new JTextField(20);
		newPlayerNameEntry.addFocusListener(new AbbreviationMaker());
		newPlayerNameEntry.addActionListener(this);
		newPlayerAbbrevEntry = new JTextField(15);
		newPlayerAbbrevEntry.addActionListener(this);
		
		newPlayerTeamChoice = new JComboBox();
		newPlayerTeamChoice.setEditable(false);
		newPlayerTeamChoice.addKeyListener(this);
		newPlayerBracketChoice = new JComboBox();
		newPlayerBracketChoice.setEditable(false);
		newPlayerBracketChoice.addKeyListener(this);
		
		newPlayerRegPrefix = new JLabel("Registration info:");
		newPlayerRegInfoEntry = new JTextField(20);
		newPlayerRegInfoEntry.addActionListener(this);
		newPlayerPaidEntry = new JTextField(4);
		newPlayerPaidEntry.addActionListener(this);
		newPlayerIsRegistering = true;
		
		addChangePlayer = new JButton(ADD_PLAYER_CAPTION);
		addChangePlayer.addActionListener(this);
		clearFields = new JButton("Clear");
		clearFields.addActionListener(this);

		menuBar = new JMenuBar();
		connectionMenu = new ProgramMenuHandler();
		menuBar.add(connectionMenu);
		viewMenu = new ViewMenuHandler();
		menuBar.add(viewMenu);
		setJMenuBar(menuBar);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel centerPanel = new JPanel(gbl);
		
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.ipady = 0;
		gbc.ipadx = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.2;
		gbc.weighty = 0.95;
		
		gbl.setConstraints(teamsList, gbc);
		centerPanel.add(teamsList);
		
		gbc.gridx = 1;
		gbl.setConstraints(bracketsList, gbc);
		centerPanel.add(bracketsList);
		
		gbc.gridx = 2;
		gbc.gridheight = 4;
		gbc.weightx = 0.6;
		gbc.weighty = 1.0;
		gbl.setConstraints(playersList, gbc);
		centerPanel.add(playersList);
		
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.05;
		JPanel southWestPanel = new JPanel(new BorderLayout());
		Box box = Box.createVerticalBox();
		box.setBorder(new TitledBorder("Contestant information"));
		JPanel row = new JPanel();
		row.add(new JLabel("Contestant name:"));
		row.add(newPlayerNameEntry);
		row.add(new JLabel("Abbreviation:"));
		row.add(newPlayerAbbrevEntry);
		box.add(row);
		row = new JPanel();
		row.add(new JLabel("Team:"));
		row.add(newPlayerTeamChoice);
		row.add(new JLabel("Bracket:"));
		row.add(newPlayerBracketChoice);
		box.add(row);
		row = new JPanel();
		row.add(newPlayerRegPrefix);
		row.add(newPlayerRegInfoEntry);
		row.add(new JLabel("Paid:"));
		row.add(newPlayerPaidEntry);
		box.add(row);
		row = new JPanel();
		row.add(addChangePlayer);
		row.add(clearFields);
		box.add(row);
		southWestPanel.add(box, BorderLayout.NORTH);
		gbl.setConstraints(southWestPanel, gbc);
		centerPanel.add(southWestPanel);
		
		add(centerPanel, BorderLayout.CENTER);
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Toolkit sysToolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = sysToolkit.getScreenSize();
		// Leaves a 50 pixel margin on every side, e.g. a 1920x1080 screen gives a 1820x980 window
		// at (50, 50).
		Rectangle windowBounds = new Rectangle(
				50, 50, screenSize.width - 100, screenSize.height - 100); 
		setBounds(windowBounds);
	}
	
	/**
	 * Makes a connection to a server after getting all of the necessary information
	 * from the user.
	 */
	public void getConnection() {
		// Loops until a client is accepted: a null socket or a rejected handshake both reset
		// connection to null and show the dialog again. Choosing Exit in the dialog ends the whole
		// program here rather than returning.
		while (connection == null) {
			WidgetUtils.showCentered(connectSettings);
			if (!connectSettings.wantsConnect())
				System.exit(0);
			
			connection = connectSettings.getSocket();
			if (connection == null) {
				JOptionPane.showMessageDialog(this, "No computer responded to the connection. " +
						"The server address is probably incorrect.", 
						"Server computer not responding", JOptionPane.ERROR_MESSAGE);
			} else {
				String result = connectToServer(connection, connectSettings.getPassword());
				// The status strings are compared by reference, so this relies on
				// TsrRegistrationClient returning these exact constants; an equal string
				// built at run time would be treated as an unknown failure and fall to the final
				// else.
				if (result != TsrRegistrationClient.SERVICE_STATUS_OK) {
					String errorMessage;
					if (result == TsrRegistrationClient.SERVICE_STATUS_BAD_PASSWORD)
						errorMessage = "TournamentSR is rejecting the connection request. The " +
								"password is incorrect.";
					else if (result == TsrRegistrationClient.SERVICE_STATUS_TSRRC_DISCONNECTED)
						errorMessage = "TournamentSR did not respond. This may be due to " +
								"incompatible program versions.";
					else if (result == TsrRegistrationClient.SERVICE_STATUS_UNAVAILABLE)
						errorMessage = "TournamentSR is rejecting the connection request due to a problem with " +
								"the tournament data.";
					else
						errorMessage = "TournamentSR is rejecting the connection request. " + 
								"Something is wrong with the password settings.";
					
					JOptionPane.showMessageDialog(this, errorMessage, "TournamentSR not accepting the connection", 
							JOptionPane.ERROR_MESSAGE);
					connection = null;
				}
			}
		}
		
		// connected, so set component models
		ListModel blm = client.getBracketList();
		bracketsList.setModel(blm);
		ListModel tlm = client.getTeamList();
		teamsList.setModel(tlm);
		ListModel plm = getPlayersListModel();
		playersList.setModel(plm);
		newPlayerTeamChoice.setModel(client.getTeamList());
		newPlayerBracketChoice.setModel(client.getBracketList());
		editPlayer = null;
		newPlayerIsRegistering = connectSettings.registerNewContestants();
		if (newPlayerIsRegistering)
			newPlayerRegPrefix.setText("Registration information:");
		else {
			newPlayerRegPrefix.setText("Weigh-in information:");
			// Registration text is only auto-selected in weigh-in mode. Every call adds another
			// listener, so after each reconnect these fields carry one more AutoTextSelector;
			// selecting all text twice has the same effect.
			newPlayerRegInfoEntry.addFocusListener(new AutoTextSelector());
		}
		newPlayerPaidEntry.addFocusListener(new AutoTextSelector());
		// Takes the font the bracket renderer actually uses for a cell so the font dialog starts
		// from what the lists show; with no brackets the label default from the constructor stays.
		if (blm.getSize() != 0) {
			Font newFont = 
					bracketsList.list.getCellRenderer().getListCellRendererComponent(
							bracketsList.list, blm.getElementAt(0), 0, false, false).getFont();
			if (newFont != null)
				currentFont = newFont;
		}
	}

	/**
	 * Tries to establish and verify a connection to the server, returning back
	 * information about whether or not the connection was successful.
	 * @param socket the <code>java.net.Socket</code> from which to get the
	 * connection
	 * @param password the password value to use for the connection
	 * @return a String response specifying what happened when trying to create
	 * the connection, in terms of when a <code>TsrRegistrationClient</code> returns
	 * with a status message
	 */
	public String connectToServer(Socket socket, String password) {
		// The client is only kept when the handshake succeeds, so a failed attempt never replaces
		// client.
		TsrRegistrationClient tryMe = new TsrRegistrationClient(socket, password, this);
		if (tryMe.isConnected()) {
			client = tryMe;
			return TsrRegistrationClient.SERVICE_STATUS_OK;
		} else {
			return tryMe.getLastResult();
		}
	}

	/**
	 * Handles all of the action events.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		// Sort order is applied by rebuilding the model; without a client there is nothing to
		// rebuild.
		if (source == playerSortChoice) {
			if (client != null)
				playersList.setModel(getPlayersListModel());
		} else if (source == clearBracketSelection) {
			bracketsList.list.getSelectionModel().clearSelection();
		} else if (source == clearTeamSelection) {
			teamsList.list.getSelectionModel().clearSelection();
		} else if (source == addNewTeam) {
			if (client != null) {
				RemoteTeamInfo newTeam = getNewTeamRequest();
				// A true return only means the request was sent; success or failure of the add
				// arrives later as a client event handled in processConfirmation.
				if (newTeam != null && !client.requestUpdate(null, newTeam)) {
					JOptionPane.showMessageDialog(this, 
							"The new team didn't get added.\nTry refeshing the connection.",
							"Failed to add " + newTeam,
							JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (source == clearFields) {
			// Clear first drops an edit selection, which in turn empties the fields through
			// valueChanged; a second press with nothing selected clears them directly.
			if (playersList.list.getSelectedValue() == null) {
				newPlayerNameEntry.setText("");
				newPlayerAbbrevEntry.setText("");
				newPlayerRegInfoEntry.setText("");
				newPlayerPaidEntry.setText("");
			} else
				playersList.list.clearSelection();
		} else if (source == newPlayerNameEntry) {
			// Enter moves focus onward only when the field has text, so an empty field keeps the
			// cursor where it is.
			String text = newPlayerNameEntry.getText().trim();
			if (text.length() > 0)
				newPlayerAbbrevEntry.requestFocus();
		} else if (source == newPlayerAbbrevEntry) {
			String text = newPlayerAbbrevEntry.getText().trim();
			if (text.length() > 0)
				newPlayerTeamChoice.requestFocus();
		} else if (source == newPlayerRegInfoEntry) {
			String text = newPlayerRegInfoEntry.getText().trim();
			if (text.length() > 0)
				newPlayerPaidEntry.requestFocus();
		} else if (source == newPlayerPaidEntry) {
			addChangePlayer.requestFocus();
		} else if (source == addChangePlayer) {
			String errorMessage = checkPlayerWidgets();
			if (errorMessage != null)
				JOptionPane.showMessageDialog(this, errorMessage, "Invalid contestant information", 
						JOptionPane.ERROR_MESSAGE);
			else {
				// Uses the raw name text; checkPlayerWidgets has already validated the trimmed
				// version of it.
				String[] nameAndAux = PlayerCommon.processNameEntry(newPlayerNameEntry.getText(), null);
				String abbreviation = newPlayerAbbrevEntry.getText().trim();
				RemoteTeamInfo team = (RemoteTeamInfo)newPlayerTeamChoice.getSelectedItem();
				RemoteBracketInfo bracket = (RemoteBracketInfo)newPlayerBracketChoice.getSelectedItem();
				String regInfo = newPlayerRegInfoEntry.getText().trim();
				String paidInfo = newPlayerPaidEntry.getText().trim();
				// New contestants start with no flags, while edits keep the existing flags so they
				// are not lost.
				int flags = 0;
				if (editPlayer == null) {
					if (newPlayerIsRegistering) {
						// In registration mode the text is prefixed once; "REG: x" is left alone
						// because the check ignores case, and "x" becomes "reg: x".
						String checkReg = regInfo.toLowerCase();
						if (!checkReg.startsWith(PlayerCommon.REG_COMMENT_PREFIX.toLowerCase()))
							regInfo = "reg: " + regInfo;
					}
				} else {
					flags = editPlayer.getFlags();
				}
				RemotePlayerInfo updated = new RemotePlayerInfo(nameAndAux[0], abbreviation, nameAndAux[1], 
						team.getName(), team.getAbbreviatedName(), bracket.toString(), regInfo, 
						paidInfo, flags);
				
				// An edit that changes nothing sends no request. Fields are cleared only after
				// adding a new contestant so a failed or edited entry stays visible.
				if (editPlayer == null || !editPlayer.equals(updated)) {
					if (!client.requestUpdate(editPlayer, updated)) {
						JOptionPane.showMessageDialog(this, "The player information could not be sent.",
								"Communications failure", JOptionPane.ERROR_MESSAGE);
					} else if (editPlayer == null) {
						newPlayerNameEntry.setText("");
						newPlayerAbbrevEntry.setText("");
						newPlayerRegInfoEntry.setText("");
						newPlayerPaidEntry.setText("");
					}
				}
			}
		} else if (source == client) {
			int eventID = evt.getID();
			// A confirmed update carries the ID 1001.
			if (eventID == TsrRegistrationClient.ACTION_DISCONNECTED) {
				client = null;
				connection = null;
				JOptionPane.showMessageDialog(this, "The TournamentSR connection has been severed.", 
						"Server connection dropped", 
						JOptionPane.ERROR_MESSAGE);
				getConnection();
			} else if (eventID == TsrRegistrationClient.ACTION_FAILED ||
					eventID == 1001) {
				TsrRegistrationClient.DetailedUpdateEvent due = 
						(TsrRegistrationClient.DetailedUpdateEvent)evt;
				processConfirmation(eventID, due);
			}
		} else if (source instanceof Font) {
			currentFont = (Font)source;
			WidgetUtils.updateComponentFont(bracketsList, currentFont);
			WidgetUtils.updateComponentFont(teamsList, currentFont);
			WidgetUtils.updateComponentFont(playersList, currentFont);
		}
	}

	/**
	 * Handles all of the events from widgets that listen for list selection
	 * changes.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Waits for the final selection so the player model is rebuilt once per change instead of
		// on every drag step.
		if (e.getValueIsAdjusting())
			return;
		
		Object src = e.getSource();
		if (src == bracketsList.list) {
			Object[] items = bracketsList.getSelectedValues();
			clearBracketSelection.setEnabled(items.length != 0);
			playersList.setModel(getPlayersListModel());
		} else if (src == teamsList.list) {
			Object[] items = teamsList.getSelectedValues();
			clearTeamSelection.setEnabled(items.length != 0);
			playersList.setModel(getPlayersListModel());
		} else if (src == playersList.list) {
			Object selected = playersList.list.getSelectedValue();
			if (selected == null) {
				addChangePlayer.setText(ADD_PLAYER_CAPTION);
				newPlayerNameEntry.setText("");
				newPlayerAbbrevEntry.setText("");
				newPlayerRegInfoEntry.setText("");
				newPlayerPaidEntry.setText("");
				editPlayer = null;
			} else {
				// Selecting a contestant switches the form to edit mode; editPlayer is the version
				// sent as the old value in the next update.
				editPlayer = (RemotePlayerInfo)selected;
				addChangePlayer.setText(CHANGE_PLAYER_CAPTION);
				newPlayerNameEntry.setText(PlayerCommon.getNameWithAuxInfo(editPlayer));
				newPlayerAbbrevEntry.setText(editPlayer.getAbbreviatedName());
				RemoteTeamInfo rti = client.findTeam(editPlayer.getTeamName());
				newPlayerTeamChoice.setSelectedItem(rti);
				RemoteBracketInfo rbi = client.findBracket(editPlayer.getBracketTitle());
				newPlayerBracketChoice.setSelectedItem(rbi);
				String regInfo = editPlayer.getCreatedFrom();
				newPlayerRegInfoEntry.setText((regInfo == null) ? "" : regInfo);
				String paidInfo = editPlayer.getPaidInformation();
				newPlayerPaidEntry.setText((paidInfo == null) ? "" : paidInfo);
			}
		}
	}

	public void keyPressed(KeyEvent e) {
		// don't care
	}

	public void keyReleased(KeyEvent e) {
		// don't care
	}

	public void keyTyped(KeyEvent e) {
		// The combo boxes fire no ActionEvent on Enter here, so key typing is used to continue the
		// Enter-to-next-field chain.
		if (e.getKeyChar() == '\n') {
			Object source = e.getSource();
			if (source == newPlayerTeamChoice)
				newPlayerBracketChoice.requestFocus();
			else if (source == newPlayerBracketChoice)
				newPlayerRegInfoEntry.requestFocus();
		}
	}

	/**
	 * Gets a model for a <code>JList</code> that is based upon the current 
	 * sorting choice and the bracket and team list selections. If called with
	 * no existing connection to the server, the returned list will be
	 * empty; it will not be <code>null</code>.
	 * 
	 * @return the <code>ListModel</code> for the player's <code>JList</code>
	 */
	private ListModel getPlayersListModel() {
		// Returns a shared empty model instead of null so callers can always set it on a list.
		if (client == null)
			return SubListModel.getFixedEmptyModel();
		
		// No selected brackets or teams gives empty arrays, which the client list is expected to
		// treat as no filter; the button captions say "all" for this case.
		Object[] items = bracketsList.getSelectedValues();
		RemoteBracketInfo[] brackets = new RemoteBracketInfo[items.length];
		for(int i=0;i<items.length;i++)
			brackets[i] = (RemoteBracketInfo)items[i];
		items = teamsList.getSelectedValues();
		RemoteTeamInfo[] teams = new RemoteTeamInfo[items.length];
		for(int i=0;i<items.length;i++)
			teams[i] = (RemoteTeamInfo)items[i];
		
		return client.getPlayerList(playerSortChoice.getSelectedIndex(), brackets, teams);
	}
	
	/**
	 * Gets information about a new team to add to the list, returning
	 * <code>null</code> if the user cancels.
	 * 
	 * @return the new team information, or <code>null</code>
	 */
	private RemoteTeamInfo getNewTeamRequest() {
		// Starts empty and then holds the last entry, so after an error the dialog shows the
		// rejected name for correction. Cancel returns null at any point.
		String newTeamName = "";
		boolean haveTeamName = false;
		do {
			newTeamName = JOptionPane.showInputDialog(this, "Please enter the new team name below", newTeamName);
			if (newTeamName == null)
				return null;
			newTeamName = newTeamName.trim();
			String teamError = TeamCommon.checkName(newTeamName, false, null);
			if (teamError != null)
				JOptionPane.showMessageDialog(this, teamError, "Illegal team name", JOptionPane.ERROR_MESSAGE);
			else if (newTeamName.length() < 4)
				JOptionPane.showMessageDialog(this, "Team names must be at least 4 characters long", 
						"Team name is too short", JOptionPane.ERROR_MESSAGE);
			else if (client.containsTeamName(newTeamName))
				JOptionPane.showMessageDialog(this, "Team \"" + newTeamName + "\" already exists.", 
						"Team name already exists", JOptionPane.ERROR_MESSAGE);
			else
				haveTeamName = true;
		} while (!haveTeamName);
		return new RemoteTeamInfo(newTeamName, null);
	}
	
	/**
	 * Looks at the current player information widgets and makes sure that the
	 * contents are valid, returning an error message if they are not.
	 * 
	 * @return an error message describing the problem if the widgets do not
	 * contain valid information, or <code>null</code> if everything is OK
	 */
	private String checkPlayerWidgets() {
		if (client == null)
			return "The connection has been lost.";

		String nameText = newPlayerNameEntry.getText().trim();
		String nameError = PlayerCommon.checkName(nameText, false, null);
		if (nameError != null)
			return nameError;
		
		String abbreviation = newPlayerAbbrevEntry.getText().trim();
		String abbreviationError = PlayerCommon.checkName(abbreviation, true, null);
		if (abbreviationError != null)
			return abbreviationError;
		
		String[] namePieces = PlayerCommon.processNameEntry(nameText, null);
		RemoteTeamInfo team = (RemoteTeamInfo)newPlayerTeamChoice.getSelectedItem();
		RemoteBracketInfo bracket = (RemoteBracketInfo)newPlayerBracketChoice.getSelectedItem();
		// Passing editPlayer lets the current contestant keep its own name when being changed.
		if (!client.playerNameOK(namePieces[0], team, bracket, editPlayer))
			return namePieces[0] + " already exists for team " + team.getName() +
					" in bracket " + bracket.toString() + ".";
		
		return null;
	}
	
	/**
	 * Processes the result for an update that has been sent to the server, warning
	 * the user appropriately in case of problems or taking any needed recovery steps.
	 * @param eventID the ID to be processed, which will be 1001 for success
	 * or any other value to indicate failure
	 * @param update the DetailedUpdateEvent that specifies what item got sent
	 */
	private void processConfirmation(int eventID, TsrRegistrationClient.DetailedUpdateEvent update) {
		DetailedUpdate updateInfo = update.updateInfo;
		String type = updateInfo.getType();
		boolean succeeded = (eventID == 1001);

		// A confirmed team add looks the team up again so the combo box selects the instance held
		// in the client's model.
		if (type.equals("TeamUpdates")) {
			RemoteTeamInfo rti = (RemoteTeamInfo)updateInfo.getNewVersion();
			if (!succeeded)
				JOptionPane.showMessageDialog(this, "The team " + rti.getName() + " didn't get added.", 
						"Confirmation not received", JOptionPane.ERROR_MESSAGE);
			else {
				rti = client.findTeam(rti.getName());
				newPlayerTeamChoice.setSelectedItem(rti);
			}
		} else if (type.equals("PlayerUpdates")) {
			RemotePlayerInfo oldRpi = (RemotePlayerInfo)updateInfo.getOldVersion();
			RemotePlayerInfo newRpi = (RemotePlayerInfo)updateInfo.getNewVersion();
			// On failure the form is refilled from the old version for a change, or from the
			// attempted version for an add, so the user can retry. editPlayer is restored to
			// match.
			if (!succeeded) {
				String changeType;
				RemotePlayerInfo restoreSrc;
				if (oldRpi != null) {
					changeType = "change";
					restoreSrc = oldRpi;
				} else {
					changeType = "add";
					restoreSrc = newRpi;
				}
				JOptionPane.showMessageDialog(this, "Failed to " + changeType + " contestant " +
						restoreSrc.getName() + ".", "Confirmation not received", JOptionPane.ERROR_MESSAGE);
				RemoteTeamInfo team = client.findTeam(restoreSrc.getTeamName());
				RemoteBracketInfo bracket = client.findBracket(restoreSrc.getBracketTitle());
				newPlayerNameEntry.setText(PlayerCommon.getNameWithAuxInfo(restoreSrc));
				newPlayerAbbrevEntry.setText(restoreSrc.getAbbreviatedName());
				String regInfo = restoreSrc.getCreatedFrom();
				newPlayerRegInfoEntry.setText((regInfo == null) ? "" : regInfo);
				String paidInfo = restoreSrc.getPaidInformation();
				newPlayerPaidEntry.setText((paidInfo == null) ? "" : paidInfo);
				if (team != null)
					newPlayerTeamChoice.setSelectedItem(team);
				if (bracket != null)
					newPlayerBracketChoice.setSelectedItem(bracket);
				if (oldRpi == null) {
					editPlayer = null;
					addChangePlayer.setText(ADD_PLAYER_CAPTION);
				} else {
					editPlayer = oldRpi;
					addChangePlayer.setText(CHANGE_PLAYER_CAPTION);
				}
				
				newPlayerNameEntry.requestFocus();
			} else if (oldRpi == null)
				newPlayerNameEntry.requestFocus();
		} else {
			System.err.println("RegistrationSR.processConfirmation(" + succeeded + "," + type + 
					"): Unknown type.");
		}
	}

	/**
	 * Program entry point. 
	 * @param args optional command line arguments: a port number optionally
	 * followed by a server name, or just a server name
	 */
	public static void main(String[] args) {
		WidgetUtils.useWindowsLandF();
		// Arguments: a port in 1..65534 then an optional server, or a server alone. A first
		// argument that is not such a port is taken as the server name, e.g. "host" keeps port
		// 12644 and "12700 host" uses both.
		int port = 12644;
		String serverName = null;
		if (args.length > 0) {
			int newPort = 0;
			try {
				newPort = Integer.parseInt(args[0]);
			} catch (NumberFormatException nfe) {
				// will just use default
			}
			if (newPort > 0 && newPort < 65535) {
				port = newPort;
				if (args.length > 1) {
					String newService = args[1].trim();
					if (newService.length() > 0)
						serverName = newService;
				}
			} else {
				String newService = args[0].trim();
				if (newService.length() > 0)
					serverName = newService;
			}
		}
		RegistrationSR app = new RegistrationSR(serverName, port);
		app.setVisible(true);
		app.getConnection();
	}

	/**
	 * Fills in the abbreviation from the player name when the name entry
	 * loses focus and the abbreviation is still blank. This class will never
	 * replace an existing abbreviation, so it can only help the user to enter
	 * information more quickly. It also selects the text when focus is gained.
	 */
	protected class AbbreviationMaker implements FocusListener {
		
		private boolean nameWasEmpty;
		
		public void focusGained(FocusEvent e) {
			// Recorded on focus, but only the abbreviation emptiness is checked when focus leaves.
			nameWasEmpty = newPlayerNameEntry.getText().trim().length() == 0;
			Object source = e.getSource();
			if (source instanceof JTextComponent)
				((JTextComponent)source).selectAll();
			else if (source instanceof JComboBox) {
				JComboBox box = (JComboBox)source;
				if (box.isEditable())
					box.getEditor().selectAll();
			}
		}

		public void focusLost(FocusEvent e) {
			String[] nameInfo = PlayerCommon.processNameEntry(newPlayerNameEntry.getText(), null);
			// Never overwrites an abbreviation the user typed; it only fills a blank one.
			if (nameInfo[0] != null && newPlayerAbbrevEntry.getText().trim().length() == 0) {
				String nameAbbreviation = PlayerCommon.getAbbreviation(nameInfo[0], false);
				newPlayerAbbrevEntry.setText(nameAbbreviation);
			}
		}
		
	}

	/**
	 * Automatically selects the text of compatible components when they gain
	 * focus, so the user can replace the text freely.
	 * 
	 */
	protected class AutoTextSelector implements FocusListener {
		
		public void focusGained(FocusEvent e) {
			Object source = e.getSource();
			if (source instanceof JTextComponent)
				((JTextComponent)source).selectAll();
			else if (source instanceof JComboBox) {
				JComboBox box = (JComboBox)source;
				if (box.isEditable())
					box.getEditor().selectAll();
			}
		}

		public void focusLost(FocusEvent e) {
			// don't care
		}
		
	}

	/**
	 * A menu that offers a few options on handling the remote connection and
	 * closing the application.
	 * 
	 */
	private class ProgramMenuHandler extends JMenu implements ActionListener {
		
		private JMenuItem disconnect;
		private JMenuItem exit;
		
		public ProgramMenuHandler() {
			super("Program");
			disconnect = new JMenuItem("Disconnect", KeyEvent.VK_D);
			disconnect.addActionListener(this);
			add(disconnect);
			exit = new JMenuItem("Exit", KeyEvent.VK_X);
			exit.addActionListener(this);
			add(exit);
			updateMenuItems();
		}
		
		public void updateMenuItems() {
			// not implemented
		}

		public void actionPerformed(ActionEvent evt) {
			Object source = evt.getSource();
			if (source == disconnect) {
				try {
					// Closing the socket is expected to make the client report a lost connection,
					// which starts the reconnect dialog; errors from the close are ignored.
					connection.close();
				} catch (Exception e) {
					// don't care
				}
			} else if (source == exit)
				System.exit(0);
		}

	}
	
	/**
	 * A menu to control the view settings for all of the lists.
	 * 
	 */
	private class ViewMenuHandler extends JMenu implements ActionListener {
		
		private JMenuItem changeFont;
		
		public ViewMenuHandler() {
			super("View");
			changeFont = new JMenuItem("Change font...", KeyEvent.VK_F);
			changeFont.addActionListener(this);
			add(changeFont);
			updateMenuItems();
		}
		
		public void updateMenuItems() {
			// not implemented
		}

		public void actionPerformed(ActionEvent evt) {
			Object source = evt.getSource();
			if (source == changeFont) {
				JDialog fontDialog = FontSelectionPanel.getFontSelectionDialog
						(currentFont, "Set font for all lists", RegistrationSR.this, RegistrationSR.this);
				WidgetUtils.showCentered(fontDialog);
			}
		}

	}
	
	/**
	 * A cell renderer that understands how to format <code>RemotePlayerInfo</code>
	 * objects before showing them in a list. It should be mainly used with the 
	 * player's list.
	 * 
	 */
	public class PlayerCellRenderer extends JLabel implements ListCellRenderer {
		
		private ListCellRenderer original;
		
		private Border noFocus;
		private Border withFocus;
		private Color selectColor;

		public PlayerCellRenderer(JList list) {
			super();
			setOpaque(true);
			setFont(currentFont);
			// Wraps the list's existing renderer so its look is kept, then installs itself on that
			// list.
			original = list.getCellRenderer();
			noFocus = new LineBorder(Color.WHITE);
			withFocus = new LineBorder(Color.BLACK);
			selectColor = Color.CYAN.darker().darker();
			list.setCellRenderer(this);
		}

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// give the original renderer a first stab at creating a component...
			Component returnMe = original.getListCellRendererComponent
					(list, value, index, isSelected, cellHasFocus);
			
			// now handle the cell in the special way...
			int sortMode = playerSortChoice.getSelectedIndex();
			// Index -1 means no sort mode is chosen, in which case the original rendering is
			// returned unchanged.
			if (value instanceof RemotePlayerInfo && sortMode != -1) {
				RemotePlayerInfo showMe = (RemotePlayerInfo)value;
				StringBuffer labelText = new StringBuffer();
				switch(sortMode) {
				case RemotePlayerComparator.PLAYER_NAME_MODE:
					labelText.append(PlayerCommon.getNameWithAuxInfo(showMe));
					labelText.append(" (");
					labelText.append(showMe.getTeamName());
					labelText.append("): ");
					labelText.append(showMe.getBracketTitle());
					break;
				case RemotePlayerComparator.TEAM_NAME_MODE:
					labelText.append(" (");
					labelText.append(showMe.getTeamName());
					labelText.append(") ");
					labelText.append(PlayerCommon.getNameWithAuxInfo(showMe));
					labelText.append(": ");
					labelText.append(showMe.getBracketTitle());
					break;
				case RemotePlayerComparator.BRACKET_TITLE_MODE:
					labelText.append(showMe.getBracketTitle());
					labelText.append(": ");
					labelText.append(PlayerCommon.getNameWithAuxInfo(showMe));
					labelText.append(" (");
					labelText.append(showMe.getTeamName());
					labelText.append(")");
					break;
				}
				String regInfo = showMe.getCreatedFrom();
				// Registration or weigh-in text is shown in braces after every sort layout when
				// present.
				if (regInfo != null) {
					labelText.append(" {");
					labelText.append(regInfo);
					labelText.append("}");
				}

				// update the label if it is actually a label...
				if (returnMe instanceof JLabel)
					((JLabel)returnMe).setText(labelText.toString());
				else {
					// otherwise make sure to update the renderer's parameter...
					returnMe = this;
					setText(labelText.toString());
					if (isSelected) {
						setForeground(Color.WHITE);
						setBackground(selectColor);
					} else {
						setForeground(Color.BLACK);
						setBackground(Color.WHITE);
					}
					if (cellHasFocus)
						setBorder(withFocus);
					else
						setBorder(noFocus);
				}
			}
			
			return returnMe;
		}
	
	}
	
	/**
	 * A modal dialog that obtains information on the server to which the
	 * user wants to connect. The TCP/IP port number is specified here.
	 * 
	 */
	private class ConnectDialog extends JDialog implements ActionListener {
		
		private JTextField server;
		private JTextField password;
		private JTextField port;
		private JComboBox usageOption;
		
		private JButton connect;
		private JButton exit;
		
		private boolean connectClicked;
		
		public ConnectDialog(String defaultServer, int defaultPort) {
			super(RegistrationSR.this, "TournamentSR connection settings", true);
			
			server = new JTextField(15);
			password = new JTextField(15);
			port = new JTextField(5);
			usageOption = new JComboBox(USAGE_OPTIONS);
			usageOption.setEditable(false);
			
			connect = new JButton("Connect");
			connect.addActionListener(this);
			exit = new JButton("Exit");
			exit.addActionListener(this);
			
			connectClicked = false;
			
			Box northPanel = Box.createVerticalBox();
			JPanel row = new JPanel();
			row.add(new JLabel("Server address/name:"));
			row.add(server);
			row.add(new JLabel("Password:"));
			row.add(password);
			northPanel.add(row);
			row = new JPanel();
			row.add(new JLabel("Port:"));
			row.add(port);
			row.add(new JLabel("New contestants are:"));
			row.add(usageOption);
			northPanel.add(row);
			
			add(northPanel, BorderLayout.NORTH);
			row = new JPanel();
			row.add(connect);
			row.add(exit);
			add(row, BorderLayout.SOUTH);
			
			// With no server given, the first non-routable local IPv4 address is suggested,
			// falling back to the loopback address.
			if (defaultServer == null) {
				ArrayList<Inet4Address> serverAddresses = InetAddressUtils.getIpv4Addresses(false);
				for(int i=0;i<serverAddresses.size();i++) {
					Inet4Address address = serverAddresses.get(i);
					if (!InetAddressUtils.isRoutable(address)) {
						defaultServer = address.getHostAddress();
						break;
					}
				}
				if (defaultServer == null)
					defaultServer = "127.0.0.1";
			}
			server.setText(defaultServer);
			port.setText(Integer.toString(defaultPort));
			
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			WidgetUtils.setDefaultButton(this, connect);
			pack();
		}
		
		@Override
		public void setVisible(boolean visible) {
			// when the dialog is brought up, clear the connection option
			if (!isVisible() && visible)
				connectClicked = false;
			// Always shows the dialog whatever value is passed; as a modal dialog this call blocks
			// until it is disposed.
			super.setVisible(true);
		}
		
		/**
		 * Checks to see if the user wants to use the connection. A "true"
		 * response should be followed by a call to <code>getSocket</code>;
		 * a "false" response indicates an intention to exit the application.
		 * 
		 * @return <code>true</code> if the user wants to connect, or
		 * <code>false</code> if the user wants to exit
		 */
		public boolean wantsConnect() {
			return connectClicked;
		}
		
		/**
		 * Gets a TCP connection socket to the tournament server running on the specified address
		 * using the specified port number.
		 * @return a <code>java.net.Socket</code> that can be used to connect to the server
		 */
		public Socket getSocket() {
			String serverName = server.getText().trim();
			if (serverName.length() == 0)
				serverName = null;
			
			// A port that does not parse falls back to 12644; the Connect button has already
			// rejected such values.
			int portNumber = 12644;
			try {
				portNumber = Integer.parseInt(port.getText());
			} catch (NumberFormatException nfe) {
				// ignore here; will just use default
			}
				
			return SoapUtils.connectClient(serverName, portNumber, false, 
					TRUST_STORE_FILE, TRUST_STORE_PASSWORD, RegistrationSR.this.getClass());
		}
		
		/**
		 * Gets the current password text, trimming any white space at the ends of the
		 * text in the process.
		 * @return the password specified by the user
		 */
		public String getPassword() {
			return password.getText().trim();
		}
		
		/**
		 * Reports back on whether or not new contestants are registering to play
		 * in the tournament or weighing in for play.
		 * 
		 * @return <code>true</code> if new contestants should be added with
		 * "reg:" information, or <code>false</code> if they shouldn't be
		 */
		public boolean registerNewContestants() {
			// Index 0 of USAGE_OPTIONS is "registering".
			return usageOption.getSelectedIndex() == 0;
		}

		public void actionPerformed(ActionEvent evt) {
			Object source = evt.getSource();
			if (source == exit)
				dispose();
			else if (source == connect) {
				String errorMsg = null;
				JComponent errorComponent = null;
				if (server.getText().trim().length() == 0) {
					errorMsg = "You must specify a server name or address";
					errorComponent = server;
				} else if (password.getText().trim().length() == 0) {
					errorMsg = "You must specify a password";
					errorComponent = password;
				} else {
					int portNumber = 0;
					try {
						portNumber = Integer.parseInt(port.getText());
					} catch (NumberFormatException nfe) {
						// ignore here
					}
					if (portNumber < 1 || portNumber > 65535) {
						errorMsg = "Port numbers range between 1 and 65535";
						errorComponent = port;
					}
				}
				if (errorMsg != null) {
					JOptionPane.showMessageDialog(this, errorMsg, "Invalid settings", JOptionPane.ERROR_MESSAGE);
					// errorComponent is set whenever errorMsg is, so focus always goes to the
					// field at fault.
					errorComponent.requestFocus();
				} else {
					// The flag is set before dispose so wantsConnect reads true once the modal
					// call returns.
					connectClicked = true;
					dispose();
				}
			}
		}

	}
	
}
