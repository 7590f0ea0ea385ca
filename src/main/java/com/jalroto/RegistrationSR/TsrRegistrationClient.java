package com.jalroto.RegistrationSR;

import com.jalroto.Shared.DetailedUpdate;
import com.jalroto.Shared.LineReaderWithTimeouts;
import com.jalroto.Shared.ListModelFilter;
import com.jalroto.Shared.RemoteBracketInfo;
import com.jalroto.Shared.RemotePlayerInfo;
import com.jalroto.Shared.RemoteTeamInfo;
import com.jalroto.Shared.SoapUtils;
import com.jalroto.Shared.SubListModel;
import com.jalroto.Shared.TsrServiceCommon;
import com.jalroto.Shared.XmlUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.w3c.dom.Element;

/**
 * Object to provide an interface to a connection to the 
 * Registration service.
 */
public class TsrRegistrationClient extends TsrServiceCommon implements ActionListener {
    /**
     * Value to return from getLastResult() when the client connection
     * is lost.
     */
    public static final String SERVICE_STATUS_TSRRC_DISCONNECTED = "TsrRegistrationClientDisconnected";
    /**
     * ID code used by DetailedUpdateEvent objects that have not succeeded or
     * failed.
     */
    private static final int ACTION_RUNNING = 1002;
    /**
     * ID code used by DetailedUpdateEvent objects to indicate failure.
     */
    public static final int ACTION_FAILED = 1003;
    /**
     * ID code sent when the link is disconnected.
     */
    public static final int ACTION_DISCONNECTED = 1004;
    
    /**
     * How long to wait after sending an update before assuming it's failed,
     * in milliseconds.
     */
    public static final long MAX_CONFIRMATION_DELAY = 2000;
    
    /**
     * Link over which this client communicates.
     */
    private Socket link;
    /**
     * Result of the last operation.
     */
    private String lastResult;
    /**
     * Master password used to access this service.
     */
    private String clientPassword;

    /**
     * Support for input from the socket, allowing for timeouts.
     */
    private LineReaderWithTimeouts reader;
    
    /**
     * List of teams.
     */
    private RemoteTeamList teamList;
    /**
     * List of brackets.
     */
    private RemoteBracketList bracketList;
    /**
     * List of players.
     */
    private RemotePlayerList playerList;
    
    /**
     * Object to call with actionPerformed to tell the outside world
     * that a sent update was confirmed or has expired, or that the connection
     * has been lost.
     */
    private ActionListener notifyMe;
    /**
     * Flag used so that when a link fails we only notify if we were
     * connected and had some expectation that we were going to continue
     * operation.
     */
    private boolean checkedOK;
    /**
     * List of detailed updates we've sent that have yet to be confirmed.
     */
    private ArrayList<DetailedUpdateEvent> sentUpdates;
    /**
     * Timer to catch timeouts in sent updates, reporting them as failed.
     */
    private Timer expireTimer;
    
    /**
     * Create a service client around the given socket, using password when handshaking.  On failure, 
     * the link is closed.
     *
     * @param socket The socket to build the client at.
     * @param password The master password used to contact this endpoint.
     * @param app Application to notify on updates.
     */
    public TsrRegistrationClient(Socket socket, String password, ActionListener app) {
        link=socket;
        lastResult=SERVICE_STATUS_CORRUPT;
        clientPassword=password;
        
        reader=null;
        teamList=null;
        bracketList=null;
        playerList=null;
        notifyMe=app;
        checkedOK=false;
        sentUpdates=new ArrayList();
        // The timer fires every 100 ms on the Swing thread and calls actionPerformed below; it is
        // started only once an update is pending.
        expireTimer=new Timer(100,this);

        if (socket==null)
            return;
            
        XmlUtils.FileInfo request=buildServiceDocument(socket,"tsr:service_request","Registration");
        if (request!=null) {
            Element docType=getDocumentType(request);
            String hashText=getDigestText(getHashInput(request,docType,clientPassword));
            if (hashText!=null)
                XmlUtils.addChildElement(request,docType,"tsr:password",hashText);
            
            String sendResult=XmlUtils.closeFileInfo(request);
            
            if (sendResult==null) {
                reader=SoapUtils.getReader(socket);

                if (reader!=null) {
                    try {
                        // The handshake reply is awaited with a 5 second limit, unlike the 86400
                        // second limit used for later updates.
                        XmlUtils.FileInfo response=getServiceDocument(reader,2,
                                                                      5,
                                                                      "tsr:service_response",
                                                                      "Registration");
                        if (response!=null) {
                            // The receiver thread starts only after a valid handshake, so it never
                            // runs with null lists.
                            if (processMessage(response,getDocumentType(response),true)) {
                                // Start up a background thread to read updates from the
                                // server:
                                Thread watcher=new UpdatesReceiver();
                                watcher.start();
                            }
                            else
                                System.err.println("TsrRegistrationClient"
                                                 +": Improper server response received.");
                        }
                        else {
                            System.err.println("TsrRegistrationClient"
                                             +": No server response received.");
                            lastResult=SERVICE_STATUS_TSRRC_DISCONNECTED;
                        }
                    }
                    catch (SocketException se) {
                        // The socket drop here is reported as disconnected, and the cleanup below
                        // closes the reader.
                        System.err.println("TsrLocationClient: Connection dropped while waiting for response.");
                        System.err.println("Exception: "+se);
                        lastResult=SERVICE_STATUS_TSRRC_DISCONNECTED;
                    }
                }
                else
                    System.err.println("TsrRegistrationClient"
                                     +": Failed to retrieve SOAP reader.");
            }
            else {
                System.err.println("TsrRegistrationClient"+": Failed to send request.");
                System.err.println("  "+sendResult);
            }
        }
        else {
            System.err.println("  Failed to generate request.");
            // Clearing link here means the cleanup below does not try to close the socket.
            link=null;
        }

        // We need to close our link if there was any failure that could mess up
        // later communications.
        if (teamList==null || bracketList==null || playerList==null) {
            // When a reader exists the connection is ended through it rather than by closing the
            // socket directly.
            if (reader!=null)
                SoapUtils.finishConnection(reader);
            else if (link!=null) {
                try {
                    link.close();
                }
                catch (IOException cioe) {
                    // There's already been some sort of serious failure here,
                    // we won't be any more interested in what happened when
                    // closing the link than we are in what just happened.
                }
            }
            
            // Every field is cleared so isConnected reports false and the list getters return
            // fixed empty models.
            sentUpdates.clear();
            teamList=null;
            bracketList=null;
            playerList=null;
            reader=null;
            link=null;
        }
    }

    /**
     * Determine if this link has been established, so whoever requested it
     * can use it.  Marks the link as checked so a later loss is reported.
     *
     * @return True if and only if we're ready for action.
     */
    public boolean isConnected() {
        // A non-null reader is the only sign of a live connection; it is cleared after handshake
        // failure and when the receiver loses the link.
        if (reader != null) {
            // After this call a later link loss is reported to notifyMe as ACTION_DISCONNECTED.
            checkedOK = true;
            return true;
        }
        else
            return false;
    } 

    /**
     * Retrieve a message describing the last service operation performed.
     */
    public String getLastResult() {
        return lastResult;
    }
    
    /**
     * Retrieve a list of teams.
     */
    public SubListModel getTeamList() {
        if (teamList==null)
            return SubListModel.getFixedEmptyModel();
        else
            return new SubListModel(teamList,null);
    }
    
    /**
     * Retrieve a list of brackets.
     */
    public SubListModel getBracketList() {
        if (bracketList==null)
            return SubListModel.getFixedEmptyModel();
        else
            return new SubListModel(bracketList,null);
    }

    /**
     * Retrieve a list of players, sorted by the given mode and filtered to the
     * given brackets and teams.
     *
     * @param mode Sorting code; 0, 1 or 2.  Any other value is treated as 0.
     * @param forBrackets Brackets to include, or null/empty for all.
     * @param forTeams Teams to include, or null/empty for all.
     */
    public SubListModel getPlayerList(int mode, RemoteBracketInfo[] forBrackets,
                                      RemoteTeamInfo[] forTeams) {
        if (playerList==null)
            return SubListModel.getFixedEmptyModel();
        else {
            // Modes outside 0 to 2 fall back to 0, so the comparator only ever gets a supported
            // mode.
            switch (mode) {
            case RemotePlayerComparator.PLAYER_NAME_MODE:
            case RemotePlayerComparator.TEAM_NAME_MODE:
            case RemotePlayerComparator.BRACKET_TITLE_MODE:
                // All supported sorting schemes.  Do nothing.
                break;                
            default:
                mode=RemotePlayerComparator.PLAYER_NAME_MODE;
            }
                
            RemotePlayerComparator sorter=new RemotePlayerComparator(mode);
            PlayerListFilter filter=new PlayerListFilter(forBrackets,forTeams);
            return new SubListModel(playerList,filter,sorter);
        }
    }
    
    /**
     * Determine if the given team name is in the current collection of teams.
     *
     * @param matchMe The team name to search for.
     * @return True if and only if there is a team with that name.
     */
    public boolean containsTeamName(String matchMe) {
        return (findTeam(matchMe)!=null);
    }

    /**
     * Determine if the given player name in the given bracket+team is allowed.  
     * Normally you would call this with skipMe set to null,
     * but if you'd like to check whether a change to an existing player would be
     * permitted you can supply the player as skipMe so that the test doesn't
     * ever compare the player's new name to his original name.  Note that checkMe,
     * team, and bracket may not be null, and team+bracket are required for the
     * search since two players may share a name if they're in different brackets/teams.
     *
     * @param checkMe The player name you want to check.
     * @param team TeamInfo object for the team player checkMe is (probably) joining.
     * @param bracket BracketInfo object for the bracket checkMe is (probably) joining.
     * @param skipMe If non-null, to exempt an existing player object being tested for a
     *               name change from name-collision-detection.
     * @return True if there is not already a player with checkMe in that team and bracket,
     *              other than skipMe.
     */
    public boolean playerNameOK(String checkMe, RemoteTeamInfo team, RemoteBracketInfo bracket,
                                RemotePlayerInfo skipMe) {
        // Null or empty names and unloaded lists are refused, so an unconnected client never
        // approves a name.
        if (checkMe==null || checkMe.length()==0 || playerList==null ||
            team==null || bracket==null) 
            return false;
        else {
            for (int i=0; i < playerList.getSize(); i++) {
                RemotePlayerInfo existing=playerList.getPlayerAt(i);
                // Object identity is used so that skipMe is exempt from the name check.
                if (existing!=skipMe && existing.getName().equals(checkMe) &&
                    existing.getTeamName().equals(team.getName()) &&
                    existing.getBracketTitle().equals(bracket.toString()))
                    return false;
            }

            return true;
        }
    }
    
    /**
     * Return the bracket with the given title, or null if no such.
     */
    public RemoteBracketInfo findBracket(String findMe) {
        if (findMe==null || findMe.length()==0 || bracketList==null)
            return null;
        else {
            for (int i=0; i < bracketList.getSize(); i++) {
                RemoteBracketInfo b=bracketList.getBracketAt(i);
                if (findMe.equals(b.toString()))
                    return b;
            }
            
            return null;
        }
    }

    /**
     * Return the team with the given name, or null if no such.
     */
    public RemoteTeamInfo findTeam(String findMe) {
        if (findMe==null || findMe.length()==0 || teamList==null)
            return null;
        else {
            for (int i=0; i < teamList.getSize(); i++) {
                RemoteTeamInfo t=teamList.getTeamAt(i);
                if (findMe.equals(t.getName()))
                    return t;
            }
            
            return null;
        }
    }
    
    /**
     * Compose an update request instructing the server to modify the existing
     * team represented by existing to become newOrChanged.
     *
     * @param existing The object in the server's list to replace with
     *                 newOrChanged.  Null implies an insertion.
     * @param newOrChanged If non-null, to update the object represented by existing.
     *                     If null and existing is non-null, implies a request to
     *                     delete the object represented by existing.
     * @return True if and only if the request was submitted.  The result will still
     *              have to wait for a server response.
     */
    public boolean requestUpdate(RemoteTeamInfo existing, 
                                 RemoteTeamInfo newOrChanged) {
        // Both null would describe neither an insertion nor a deletion, so nothing is sent.
        if (existing==null && newOrChanged==null)
            return false;
        else {
            DetailedUpdate request=new DetailedUpdate(teamList,"TeamUpdates",
                                                      existing,newOrChanged);
            return requestUpdate(request);                                       
        }
    }
    
    /**
     * Compose an update request instructing the server to modify the existing
     * player represented by existing to become newOrChanged.
     *
     * @param existing The object in the server's list to replace with
     *                 newOrChanged.  Null implies an insertion.
     * @param newOrChanged If non-null, to update the object represented by existing.
     *                     If null and existing is non-null, implies a request to
     *                     delete the object represented by existing.
     * @return True if and only if the request was submitted.  The result will still
     *              have to wait for a server response.
     */
    public boolean requestUpdate(RemotePlayerInfo existing, 
                                 RemotePlayerInfo newOrChanged) {
        if (existing==null && newOrChanged==null)
            return false;
        else {
            DetailedUpdate request=new DetailedUpdate(playerList,"PlayerUpdates",
                                                      existing,newOrChanged);
            return requestUpdate(request);                                       
        }
    }

    /**
     * Called periodically by expireTimer.  We mark expired history entries
     * as having failed and send a message describing them.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource()==expireTimer) {
            long now=System.currentTimeMillis();
            // Walking backwards lets entries be removed by index without skipping the one that
            // slides into the freed slot.
            for (int i=sentUpdates.size()-1; i >= 0; i--) {
                DetailedUpdateEvent checkMe=sentUpdates.get(i);
                // An update is reported failed only once more than 2000 ms have passed, checked
                // every 100 ms, so failure is reported 2000 to about 2100 ms after sending.
                if ((now-checkMe.timestamp) > MAX_CONFIRMATION_DELAY) {
                    // Mark the event as having failed, remove it, and 
                    // notify the listener:
                    sentUpdates.remove(i);
                    checkMe.updateID(false);
                    // The expiry timer is started only when notifyMe is non-null, so entries
                    // checked here always have a listener to report to.
                    notifyMe.actionPerformed(checkMe);
                }
            }
            
            // If the list is empty, stop processing:
            if (sentUpdates.size()==0) {
                expireTimer.stop();
                return;
            }
        }
    }
    
    /**
     * Internal routine to send a DetailedUpdate object to the server, rendering its
     * old and new versions into a data update document.
     *
     * @param request The request to submit.
     * @return True if the update was accepted for transmission, false on an internal error.
     */
    protected boolean requestUpdate(DetailedUpdate request) {
        // After a link loss or failed handshake link is null, so no update can be sent.
        if (request==null || link==null) {
            lastResult=SERVICE_STATUS_CORRUPT;
            return false;
        }
        else {
            XmlUtils.FileInfo sendMe=buildServiceDocument(link,"tsr:data_update","Registration");

            if (sendMe==null) {
                System.err.println("TsrRegistrationClient"
                                 +".requestUpdate(): Failed to build document.");
                lastResult=SERVICE_STATUS_CORRUPT;
                return false;
            }
            
            Element docType=getDocumentType(sendMe);
            String requestType=request.getType();

            // Add the data blob for this kind of update:
            Element dataBlob=addServiceData(sendMe,docType,requestType);
            if (dataBlob==null) {
                System.err.println("TsrRegistrationClient"
                                 +".requestUpdate(): Failed to create data blob.");
                lastResult=SERVICE_STATUS_CORRUPT;
                return false;
            }
                    
            Element update=XmlUtils.addChildElement(sendMe,dataBlob,"Update");

            if (update==null) {
                System.err.println("TsrRegistrationClient"
                                 +".requestUpdate(): Failed to add update element.");
                lastResult=SERVICE_STATUS_CORRUPT;
                return false;
            }

            // Work out what we're supposed to be doing.
            if (request.getOldVersion()!=null) {
                Element oldData=XmlUtils.addChildElement(sendMe,update,"OldVersion");
                if (oldData==null) {
                    System.err.println("TsrRegistrationClient"
                                     +".requestUpdate(): Failed to add old version element.");
                    lastResult=SERVICE_STATUS_CORRUPT;
                    return false;
                }

                if (requestType.equals("PlayerUpdates")) {
                    RemotePlayerInfo rpi=(RemotePlayerInfo) request.getOldVersion();
                    // Players and teams are rendered with different flags; brackets take no flag.
                    rpi.render(sendMe,oldData,true);
                }
                else if (requestType.equals("TeamUpdates")) {
                    RemoteTeamInfo rti=(RemoteTeamInfo) request.getOldVersion();
                    rti.render(sendMe,oldData,false);
                }
                else if (requestType.equals("BracketUpdates")) {
                    RemoteBracketInfo rbi=(RemoteBracketInfo) request.getOldVersion();
                    rbi.render(sendMe,oldData);
                }
                else {
                    System.err.println("TsrRegistrationClient"
                                     +".requestUpdate(): type "+requestType+" unknown.");
                    lastResult=SERVICE_STATUS_CORRUPT;
                    return false;
                }                                                 
            }

            if (request.getNewVersion()!=null) {
                Element newData=XmlUtils.addChildElement(sendMe,update,"NewVersion");
                if (newData==null) {
                    System.err.println("TsrRegistrationClient"
                                     +".requestUpdate(): Failed to add new version element.");
                    lastResult=SERVICE_STATUS_CORRUPT;
                    return false;
                }

                if (requestType.equals("PlayerUpdates")) {
                    RemotePlayerInfo rpi=(RemotePlayerInfo) request.getNewVersion();
                    rpi.render(sendMe,newData,true);
                }
                else if (requestType.equals("TeamUpdates")) {
                    RemoteTeamInfo rti=(RemoteTeamInfo) request.getNewVersion();
                    rti.render(sendMe,newData,false);
                }
                else if (requestType.equals("BracketUpdates")) {
                    RemoteBracketInfo rbi=(RemoteBracketInfo) request.getNewVersion();
                    rbi.render(sendMe,newData);
                }
                else {
                    System.err.println("TsrRegistrationClient"
                                     +".requestUpdate(): type "+requestType+" unknown.");
                    lastResult=SERVICE_STATUS_CORRUPT;
                    return false;
                }                                                 
            } 

            // Add a password digest child element to the type.
            String hashText=getDigestText(getHashInput(sendMe,docType,clientPassword));
            if (hashText!=null)
                XmlUtils.addChildElement(sendMe,docType,"tsr:password",hashText);

            // Closing the document is what sends it; a non-null result is the error text.
            String error=XmlUtils.closeFileInfo(sendMe);
            if (error!=null) {
                System.err.println("TsrRegistrationClient"
                                 +".requestUpdate(): Failed to send a message.");
                System.err.println("\""+error+"\".");
                lastResult=SERVICE_STATUS_CORRUPT;
                return false;
            }                    
            else {
                // If we have a recipient, remember the update so its confirmation
                // or expiry can be reported.
                if (notifyMe!=null) {
                    // The event is timestamped here, after a successful send, so the confirmation
                    // delay is measured from that point.
                    sentUpdates.add(new DetailedUpdateEvent(requestType,request));
                    // Only one timer runs; it may already be active for earlier pending updates.
                    if (!expireTimer.isRunning())
                        expireTimer.start();
                }

                return true;
            }   
        }
    }

    /**
     * Watchdog to ensure we stop the expireTimer before a client object is
     * collected and destroyed.
     */
    protected void finalize() throws Throwable {
        // Stops the timer so it no longer holds callbacks into this object.
        expireTimer.stop();
        super.finalize();
    }

    /**
     * Process the given response document.  This routine is called both for the
     * handshake response and for updates received from the server.
     *
     * @param message The message we've received.
     * @param docType The type of data contained in the message.
     * @param isFirst True if message is a handshake response, false if it's an
     *                update.
     * @return True if the message was valid, false if not.  A service status
     *              code is written to lastResult.  For a handshake, or an invalid
     *              update, message is closed before this routine returns; a valid
     *              update is closed once it has been applied.
     */
    private boolean processMessage(XmlUtils.FileInfo message, Element docType, boolean isFirst) { 
       if (isFirst) {       
            lastResult=getStatus(message,docType);
           
            // The handshake status is tested by reference, so only a string that is the same
            // object as SERVICE_STATUS_OK passes; an equal string built elsewhere, such as one
            // parsed from the message, would be treated as a failure.
            if (lastResult!=SERVICE_STATUS_OK) {               
                System.err.println("TsrLocationClient.processMessage(,,true):");
                System.err.println("  Response status="+lastResult);
                XmlUtils.closeFileInfo(message);
                return false;
            }
            else {
                // Extract our lists of teams, brackets and players:
                Vector<Element> teamSetBlobs=getServiceData(message,docType,"TeamSet");
                Vector<Element> bracketSetBlobs=getServiceData(message,docType,"BracketSet");
                Vector<Element> playerSetBlobs=getServiceData(message,docType,"PlayerSet");
                
                // Exactly one set of each kind is required; a missing or repeated set fails the
                // handshake.
                if (teamSetBlobs.size()==1 && bracketSetBlobs.size()==1 &&
                    playerSetBlobs.size()==1) {
                    Vector<Element> teams=getBlobChildren(message,teamSetBlobs.get(0),
                                                          "Team");
                    teamList=new RemoteTeamList(message,teams);

                    Vector<Element> brackets=getBlobChildren(message,bracketSetBlobs.get(0),
                                                             "Bracket");
                    bracketList=new RemoteBracketList(message,brackets);                    
                    
                    Vector<Element> players=getBlobChildren(message,playerSetBlobs.get(0),
                                                            "Player");
                    playerList=new RemotePlayerList(message,players);      
                                              
                    // The message is closed only after all three lists have been built from it,
                    // since they read from its elements.
                    XmlUtils.closeFileInfo(message);
                    // Any leftover pending updates are dropped once fresh lists replace the old
                    // ones.
                    sentUpdates.clear();
                }
                else {
                    System.err.println("TsrRegistrationClient.processMessage(,,true):");
                    System.err.println("  Invalid response blob counts: team="+teamSetBlobs.size()+
                                       ", bracket="+bracketSetBlobs.size()+", player="+playerSetBlobs.size()+".");
                    lastResult=SERVICE_STATUS_CORRUPT;
                    XmlUtils.closeFileInfo(message);
                    return false;
                }
            }
        }
        else {
            // An update.  We need to fire up a UpdatesRunnable to ensure that
            // it is applied on the Swing event thread.
            lastResult=SERVICE_STATUS_OK;
            
            Vector<Element> teamUpdateBlobs=getServiceData(message,docType,
                                                           "TeamUpdates");
            Vector<Element> bracketUpdateBlobs=getServiceData(message,docType,
                                                              "BracketUpdates");
            Vector<Element> playerUpdateBlobs=getServiceData(message,docType,
                                                             "PlayerUpdates");

            // Each kind may appear at most once, and at least one must be present; an empty update
            // is rejected.
            if (teamUpdateBlobs.size()>1 || bracketUpdateBlobs.size()>1 ||
                playerUpdateBlobs.size()>1 ||
                teamUpdateBlobs.size()+bracketUpdateBlobs.size()+playerUpdateBlobs.size()==0) {
                System.err.println("TsrRegistrationClient.processMessage(,,false):");
                System.err.println("  Invalid response blob counts: team="+teamUpdateBlobs.size()+
                                       ", bracket="+bracketUpdateBlobs.size()+
                                       ", player="+playerUpdateBlobs.size()+".");
                lastResult=SERVICE_STATUS_CORRUPT;
                XmlUtils.closeFileInfo(message);
                return false;
            }
            
            // The message is not closed here; the runnable closes it after applying it on the
            // Swing thread.
            UpdatesRunnable updater=new UpdatesRunnable(message,teamUpdateBlobs,
                                                        bracketUpdateBlobs,
                                                        playerUpdateBlobs);
            // Lists are changed only on the Swing event thread, so the models shown in the
            // interface are not changed from the receiver thread.
            SwingUtilities.invokeLater(updater);
        }
        
        return true;
    }            
    
    /**
     * Produce a string describing the given object, for debugging output.
     *
     * @param aboutMe The object to describe.
     * @return The description; "null" for a null object, otherwise the class name
     *              for types not handled specially.
     */
    private String describe(Object aboutMe) {
        if (aboutMe==null)
            return "null";
        else if (aboutMe instanceof RemoteBracketInfo) {
            return "RemoteBracketInfo: "+aboutMe;
        }
        else if (aboutMe instanceof RemoteTeamInfo) {
            return "RemoteTeamInfo: "+aboutMe;
        }
        else if (aboutMe instanceof RemotePlayerInfo) {
            RemotePlayerInfo rpi=(RemotePlayerInfo) aboutMe;
            return "RemotePlayerInfo: name="+rpi.getName()+
                   ", team="+rpi.getTeamName()+
                   ", bracket="+rpi.getBracketTitle()+
                   ", paid="+rpi.getPaidInformation();
        }
        else
            return aboutMe.getClass().getName();
    }

    ///////////////////////////////////////////////////////////////////////////////////////    
    // Support classes:
    ///////////////////////////////////////////////////////////////////////////////////////    
    /**
     * Expansion of a simple event, acting as a wrapper around a DetailedUpdate object.
     * We support one extra data field, timestamp, which tells us when this event was
     * formed.  This allows us to decide when an unconfirmed update has failed.
     */
    public class DetailedUpdateEvent extends ActionEvent {
        /**
         * The update this event describes.
         */
        public DetailedUpdate updateInfo;
        /**
         * The time this object was created, encoded as a System.currentTimeMillis() value.
         */
        public long timestamp;
        
        /**
         * Create a new object describing the given DetailedUpdate.
         *
         * @param command The update type.
         * @param event The DetailedUpdate.
         */
        public DetailedUpdateEvent(String command, DetailedUpdate event) {
            super(TsrRegistrationClient.this,ACTION_RUNNING,command);
            updateInfo=event;
            timestamp=System.currentTimeMillis();
        }
        
        /**
         * Set this event's succeeded state.
         *
         * @param succeeded True if the event succeeded, false if not.
         */
        public void updateID(boolean succeeded) {
            // Success uses ID 1001, set directly rather than through a named constant like
            // ACTION_FAILED.
            id=(succeeded ? 1001 : ACTION_FAILED);
        }
        
        /**
         * Determine if this event is too old to be considered valid.
         *
         * @return Flag indicating that this update is older than
         *          MAX_CONFIRMATION_DELAY milliseconds.
         */
        public boolean hasExpired() {
            return (System.currentTimeMillis()-timestamp)>MAX_CONFIRMATION_DELAY;
        }
    }
    
    /**
     * Runner to push roster updates onto the application thread.  This operates using
     * the blobs embedded in the given document; a null document signals a disconnect.
     */
    public class UpdatesRunnable implements Runnable {
        /**
         * The service message we received.
         */
        private XmlUtils.FileInfo document;
        /**
         * Blob holding the team updates, or null if none was found.
         */
        private Element teamUpdates;
        /**
         * Blob holding the bracket updates, or null if none was found.
         */
        private Element bracketUpdates;
        /**
         * Blob holding the player updates, or null if none was found.
         */
        private Element playerUpdates;
        
        /**
         * Create a new runnable from the given set of element references.
         *
         * @param updateDocument The document we received (blobs come from this).
         * @param teamBlobs The team blobs from it.
         * @param bracketBlobs The bracket blobs from it.
         * @param playerBlobs The player blobs from it.
         */
        public UpdatesRunnable(XmlUtils.FileInfo updateDocument,
        
                               Vector<Element> teamBlobs, Vector<Element> bracketBlobs,
                               Vector<Element> playerBlobs) {
            document=updateDocument;

            // Anything other than exactly one blob leaves the field null, so that list is skipped
            // in run.
            if (teamBlobs!=null && teamBlobs.size()==1)
                teamUpdates=getDataBlob(updateDocument,teamBlobs.get(0));
            else
                teamUpdates=null;
                
            if (bracketBlobs!=null && bracketBlobs.size()==1)
                bracketUpdates=getDataBlob(updateDocument,bracketBlobs.get(0));
            else
                bracketUpdates=null;
                
            if (playerBlobs!=null && playerBlobs.size()==1)
                playerUpdates=getDataBlob(updateDocument,playerBlobs.get(0));
            else
                playerUpdates=null;
            
        }
        
        /**
         * Apply the updates to the lists and report confirmed sent updates, or
         * report a disconnect if there is no document.
         */
        public void run() {
            // A null document is the disconnect signal queued by the receiver thread.
            if (document==null) {
                // Code communicating a disconnect:
                if (notifyMe!=null && checkedOK) {
                    ActionEvent evt=new ActionEvent(TsrRegistrationClient.this,ACTION_DISCONNECTED,null);
                    notifyMe.actionPerformed(evt);
                }
            }
            else {
                ArrayList<DetailedUpdate> applied=new ArrayList();
                
                if (teamUpdates!=null)
                    teamList.processUpdates(document,teamUpdates,applied);
                if (bracketUpdates!=null)
                    bracketList.processUpdates(document,bracketUpdates,applied);
                if (playerUpdates!=null)
                    playerList.processUpdates(document,playerUpdates,applied);
                
                // The document is closed only after all three lists have read from their blobs.
                XmlUtils.closeFileInfo(document);
                
                // Match the applied updates against the ones we've sent.
                if (applied.size()!=0) {
                    // Something happened.  Determine whether it was any of our entries:
                    for (int i=0; i < sentUpdates.size(); i++) {
                        DetailedUpdateEvent due=sentUpdates.get(i);
                        // Matching uses DetailedUpdate.equals, so a sent update counts as
                        // confirmed only if the list processing put an equal object into applied.
                        int existingIndex=applied.indexOf(due.updateInfo);
                        
                        if (existingIndex!=-1) {
                            // This one was confirmed.  Remove it and
                            // report it as succeeded.
                            sentUpdates.remove(i);
                            i--;
                            due.updateID(true);
                            notifyMe.actionPerformed(due);
                        }
                        else
                            System.err.println("  Sent DetailedUpdate at "+i+" not in applied list.");
                    }
                }
            }
        }
    }
    
    /**
     * Thread running in the background to receive updates from the server.
     */
    public class UpdatesReceiver extends Thread {
        /**
         * Read and process updates until the connection is lost.
         */
        public void run() { 
            // We infinitely loop, processing what we're given.
            while (true) {
                try {
                    // Each wait for an update is limited to 86400 seconds, a full day; a null
                    // result is ignored and the loop waits again.
                    XmlUtils.FileInfo update=getServiceDocument(reader,2,
                                                                86400,
                                                                "tsr:data_update","Registration");
                    if (update!=null) {
                        if (!processMessage(update,getDocumentType(update),false))
                            System.err.println("TsrRegistrationClient.UpdatesReceiver"
                                             +": Invalid message.");
                    }
                }
                catch (SocketException se) {
                    // Assume the link has gone down, the host has probably
                    // disconnected us.
                    System.err.println("TsrRegistrationClient.UpdatesReceiver connection lost.");
                    System.err.println("Exception: "+se);
                    // The reader and link are cleared so isConnected reports false and
                    // requestUpdate refuses new sends.
                    SoapUtils.finishConnection(reader);
                    reader=null;
                    link=null;
                    
                    // If we were notified of a link being established, notify now that
                    // it is being taken down.
                    if (checkedOK && notifyMe!=null) {
                        // The disconnect is passed through the Swing thread so it reaches notifyMe
                        // after any updates already queued.
                        UpdatesRunnable updater=new UpdatesRunnable(null,null,null,null);
                        SwingUtilities.invokeLater(updater);
                    }
                    return;
                }
            }                
        }
    }
    
    /**
     * ListModelFilter implementation that selects for a particular bracket or team, or both.
     * If a set of brackets and/or teams is specified as null, we just don't test against that
     * list.
     */
    private class PlayerListFilter implements ListModelFilter {
        /**
         * List of allowed team names, or null if we don't look at teams.
         */
        private ArrayList<String> allowedTeams;
        /**
         * List of allowed bracket titles, or null if we don't look at brackets.
         */
        private ArrayList<String> allowedBrackets;
        
        /**
         * Create a new filter around the given set of criteria.  Note that this object doesn't
         * use the objects provided, rather just copies values from them.
         * 
         * @param brackets The set of allowed brackets.
         * @param teams The set of allowed teams.
         */
        public PlayerListFilter(RemoteBracketInfo[] brackets, RemoteTeamInfo[] teams) {
            // Null or empty arrays disable that test, so every bracket passes.
            if (brackets==null || brackets.length==0)
                allowedBrackets=null;
            else {
                allowedBrackets=new ArrayList(brackets.length);
                for (int i=0; i < brackets.length; i++)
                    allowedBrackets.add(brackets[i].toString());
            }
            
            // Null or empty arrays disable the team test likewise.
            if (teams==null || teams.length==0)
                allowedTeams=null;
            else {
                allowedTeams=new ArrayList(teams.length);
                for (int i=0; i < teams.length; i++)
                    allowedTeams.add(teams[i].getName());
            }
        } 
        
        /**
         * Test to see if candidate is a member of the list we filter for.  This happens if candidate
         * is a RemotePlayerInfo belonging to an allowed bracket and an allowed team.
         *
         * @param candidate The object to test.
         * @return True if candidate is in an allowed bracket and an allowed team.
         */
        public boolean isMember(Object candidate) {
            if (candidate==null || !(candidate instanceof RemotePlayerInfo))
                return false;
            else {
                RemotePlayerInfo checkMe=(RemotePlayerInfo) candidate;
                
                // Both tests must pass when both lists are set, so the filter takes the
                // intersection of bracket and team.
                if (allowedBrackets!=null && !allowedBrackets.contains(checkMe.getBracketTitle()))
                    return false;
                if (allowedTeams!=null && !allowedTeams.contains(checkMe.getTeamName()))
                    return false;
                
                return true;
            }
        }
    }
}
