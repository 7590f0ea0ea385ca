/*
 * Checks, against a server started on a temporary folder, that the registration client reports the
 * outcome of two quick updates in order, with the failure report arriving no sooner than two
 * seconds after the start.
 */
package com.jalroto.RegistrationSR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalroto.Shared.RemotePlayerInfo;
import com.jalroto.Shared.SoapUtils;

import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.TournamentServer;

public class TsrRegistrationClientTest {
    @Rule
    public TemporaryFolder folder=new TemporaryFolder();

    @Test
    public void anUpdateTheServerDoesNotConfirmFailsAfterTwoSeconds() throws Exception {
        TournamentServer server=DeskDriver.startServer(folder.getRoot(),DeskDriver.DATA);
        Vector<String> reports=new Vector<>();
        // The start time is taken before connecting. Each report is then recorded as its event ID
        // plus whether at least 2000 ms had passed, so one string checks both what was reported
        // and when.
        long start=System.currentTimeMillis();
        TsrRegistrationClient client=new TsrRegistrationClient(
                SoapUtils.connectClient("127.0.0.1",server.getPort(),false,null,null,getClass()),DeskDriver.PASSWORD,
                evt -> reports.add(evt.getID()+" "+(System.currentTimeMillis()-start>=2000)));
        assertTrue(client.isConnected());
        RemotePlayerInfo ghost=new RemotePlayerInfo("Ghost","G.",null,"River Club","RC","Open","","",0);
        RemotePlayerInfo kim=new RemotePlayerInfo("Kim","K.",null,"River Club","RC","Open","","",0);
        // Both requests are issued inside one task on the Swing event thread, and invokeAndWait
        // returns only after both calls have been made.
        SwingUtilities.invokeAndWait(() -> {
            client.requestUpdate(ghost,kim);
            client.requestUpdate(null,kim);
        });
        // Reports come from the client's listener, so they are kept in a synchronized Vector that
        // this thread can poll safely until it holds two.
        DeskDriver.waitFor(() -> reports.size()==2,"both reports");
        // The expected string is ID 1001 within two seconds, followed by ACTION_FAILED no earlier
        // than two seconds after the start.
        assertEquals("[1001 false, "+TsrRegistrationClient.ACTION_FAILED+" true]",reports.toString());
        server.close();
    }
}
