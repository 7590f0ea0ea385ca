/*
 * Stand-in for the tournament server, for running and testing the registration desk here.
 * It serves the Registration service on 127.0.0.1 with the teams, brackets and contestants of
 * a data file, kept in memory, and applies and passes on the desks' updates.
 *
 * Usage: java -cp target/classes:target/test-classes standin.TournamentServer PORT PASSWORD DATAFILE
 */
package standin;

import com.jalroto.RegistrationSR.RemoteBracketList;
import com.jalroto.RegistrationSR.RemotePlayerList;
import com.jalroto.RegistrationSR.RemoteTeamList;
import com.jalroto.Shared.DetailedUpdate;
import com.jalroto.Shared.LineReaderWithTimeouts;
import com.jalroto.Shared.RemoteBracketInfo;
import com.jalroto.Shared.RemotePlayerInfo;
import com.jalroto.Shared.RemoteTeamInfo;
import com.jalroto.Shared.SoapUtils;
import com.jalroto.Shared.TeamCommon;
import com.jalroto.Shared.TsrServiceCommon;
import com.jalroto.Shared.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class TournamentServer extends TsrServiceCommon {
    private static final String SERVICE="Registration";
    private static final String[] UPDATE_TYPES={"TeamUpdates","BracketUpdates","PlayerUpdates"};

    private ServerSocket listener;
    private String password;
    /**
     * The data; all null when the data file could not be read.
     */
    private RemoteTeamList teams;
    private RemoteBracketList brackets;
    private RemotePlayerList players;
    /**
     * The desks that passed the handshake.
     */
    private ArrayList<Socket> desks=new ArrayList<>();

    public TournamentServer(int port,String password,File dataFile) throws IOException {
        this.password=password;
        try {
            XmlUtils.FileInfo data=new XmlUtils.FileInfo(DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(dataFile),null);
            Element root=data.document.getDocumentElement();
            teams=new RemoteTeamList(data,XmlUtils.getChildElements(data,root,RemoteTeamInfo.ENTRY_PARENT));
            brackets=new RemoteBracketList(data,XmlUtils.getChildElements(data,root,RemoteBracketInfo.ENTRY_PARENT));
            players=new RemotePlayerList(data,XmlUtils.getChildElements(data,root,RemotePlayerInfo.ENTRY_PARENT));
        } catch (Exception e) {
            System.err.println("TournamentServer: Cannot read "+dataFile+": "+e);
        }
        listener=new ServerSocket(port,50,InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        if (args.length!=3) {
            System.err.println("Usage: TournamentServer PORT PASSWORD DATAFILE");
            System.exit(2);
        }
        new TournamentServer(Integer.parseInt(args[0]),args[1],new File(args[2])).serve();
    }

    /**
     * Accepts desks until the listener is closed, one thread a desk.
     */
    public void serve() {
        System.out.println("TournamentServer listening on 127.0.0.1:"+listener.getLocalPort());
        while (!listener.isClosed()) {
            try {
                Socket desk=listener.accept();
                new Thread(() -> talkTo(desk)).start();
            } catch (IOException ioe) {
                if (!listener.isClosed()) {
                    System.err.println("TournamentServer: "+ioe);
                }
            }
        }
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public void close() throws IOException {
        listener.close();
    }

    private boolean passwordMatches(XmlUtils.FileInfo message,Element docType) {
        String digest=XmlUtils.getChildString(message,docType,"tsr:password",null);
        return digest!=null&&digest.equals(getDigestText(getHashInput(message,docType,password)));
    }

    private void talkTo(Socket desk) {
        LineReaderWithTimeouts reader=SoapUtils.getReader(desk);
        try {
            XmlUtils.FileInfo request=getServiceDocument(reader,2,5,"tsr:service_request",SERVICE);
            if (request==null||!handshake(desk,request)) {
                SoapUtils.finishConnection(reader);
                return;
            }
            while (true) {
                XmlUtils.FileInfo update=getServiceDocument(reader,2,86400,"tsr:data_update",SERVICE);
                if (update!=null) {
                    applyUpdate(update);
                }
            }
        } catch (SocketException se) {
            System.out.println("TournamentServer: Desk gone: "+se.getMessage());
        }
        synchronized (this) {
            desks.remove(desk);
        }
        SoapUtils.finishConnection(reader);
    }

    /**
     * Answers the handshake; true when the desk is accepted.
     */
    private synchronized boolean handshake(Socket desk,XmlUtils.FileInfo request) {
        Element requestType=getDocumentType(request);
        String status=SERVICE_STATUS_OK;
        if (teams==null) {
            status=SERVICE_STATUS_UNAVAILABLE;
        } else if (!passwordMatches(request,requestType)) {
            status=SERVICE_STATUS_BAD_PASSWORD;
        }
        XmlUtils.closeFileInfo(request);

        XmlUtils.FileInfo response=buildServiceDocument(desk,"tsr:service_response",SERVICE);
        Element docType=getDocumentType(response);
        XmlUtils.addChildElement(response,docType,"tsr:status",status);
        if (status==SERVICE_STATUS_OK) {
            Element blob=addServiceData(response,docType,"TeamSet");
            for (int i=0; i<teams.getSize(); i++) {
                teams.getTeamAt(i).render(response,blob,true);
            }
            blob=addServiceData(response,docType,"BracketSet");
            for (int i=0; i<brackets.getSize(); i++) {
                brackets.getBracketAt(i).render(response,blob);
            }
            blob=addServiceData(response,docType,"PlayerSet");
            for (int i=0; i<players.getSize(); i++) {
                players.getPlayerAt(i).render(response,blob,true);
            }
        }
        String error=XmlUtils.closeFileInfo(response);
        if (error!=null) {
            System.err.println("TournamentServer: Handshake answer not sent: "+error);
            return false;
        }
        System.out.println("TournamentServer: Handshake answered "+status+".");
        if (status==SERVICE_STATUS_OK) {
            desks.add(desk);
        }
        return status==SERVICE_STATUS_OK;
    }

    /**
     * Applies an update with the lists' own rules and sends what was applied to every desk.
     */
    private synchronized void applyUpdate(XmlUtils.FileInfo update) {
        Element docType=getDocumentType(update);
        if (!passwordMatches(update,docType)) {
            System.err.println("TournamentServer: Update with a wrong password ignored.");
            XmlUtils.closeFileInfo(update);
            return;
        }
        ArrayList<DetailedUpdate> applied=new ArrayList<>();
        for (String type : UPDATE_TYPES) {
            for (Element data : getServiceData(update,docType,type)) {
                Element blob=getDataBlob(update,data);
                if (type.equals("TeamUpdates")) {
                    nameNewTeams(update,blob);
                    teams.processUpdates(update,blob,applied);
                } else if (type.equals("BracketUpdates")) {
                    brackets.processUpdates(update,blob,applied);
                } else {
                    players.processUpdates(update,blob,applied);
                }
            }
        }
        XmlUtils.closeFileInfo(update);
        System.out.println("TournamentServer: "+applied.size()+" update(s) applied.");
        if (applied.isEmpty()) {
            return;
        }
        for (Socket desk : desks) {
            XmlUtils.FileInfo message=buildServiceDocument(desk,"tsr:data_update",SERVICE);
            Element messageType=getDocumentType(message);
            for (String type : UPDATE_TYPES) {
                Element blob=null;
                for (DetailedUpdate change : applied) {
                    if (change.getType().equals(type)) {
                        if (blob==null) {
                            blob=addServiceData(message,messageType,type);
                        }
                        Element entry=XmlUtils.addChildElement(message,blob,"Update");
                        renderVersion(message,entry,"OldVersion",change.getOldVersion());
                        renderVersion(message,entry,"NewVersion",change.getNewVersion());
                    }
                }
            }
            String error=XmlUtils.closeFileInfo(message);
            if (error!=null) {
                System.err.println("TournamentServer: Update not sent: "+error);
            }
        }
    }

    /**
     * Gives every new team without an abbreviation one made from its name.
     */
    private void nameNewTeams(XmlUtils.FileInfo update,Element blob) {
        for (Element entry : XmlUtils.getChildElements(update,blob,"Update")) {
            Element team=XmlUtils.getChildElement(update,XmlUtils.getChildElement(update,entry,"NewVersion"),
                                                  RemoteTeamInfo.ENTRY_PARENT);
            if (team!=null&&XmlUtils.getChildString(update,team,TeamCommon.TEAM_ABBREVIATION,"").trim().isEmpty()) {
                Element old=XmlUtils.getChildElement(update,team,TeamCommon.TEAM_ABBREVIATION);
                if (old!=null) {
                    team.removeChild(old);
                }
                String name=XmlUtils.getChildString(update,team,TeamCommon.TEAM_NAME,"");
                XmlUtils.addChildElement(update,team,TeamCommon.TEAM_ABBREVIATION,TeamCommon.getAbbreviation(name,0));
            }
        }
    }

    private void renderVersion(XmlUtils.FileInfo message,Element entry,String tag,Object version) {
        if (version==null) {
            return;
        }
        Element holder=XmlUtils.addChildElement(message,entry,tag);
        if (version instanceof RemoteTeamInfo) {
            ((RemoteTeamInfo)version).render(message,holder,true);
        } else if (version instanceof RemoteBracketInfo) {
            ((RemoteBracketInfo)version).render(message,holder);
        } else {
            ((RemotePlayerInfo)version).render(message,holder,true);
        }
    }
}
