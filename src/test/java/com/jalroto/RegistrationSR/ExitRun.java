package com.jalroto.RegistrationSR;

/**
 * Test helper run in its own JVM: starts the program through its main for the port in args[0],
 * then presses Exit in the settings dialog ("dialog") or connects and picks Program > Exit
 * ("menu"). Exits with 3 if the program did not quit.
 */
public class ExitRun {
    public static void main(String[] args) throws Exception {
        // The program's main runs on its own thread so that this thread can go on to drive its
        // windows.
        new Thread(() -> RegistrationSR.main(new String[] {args[0],"127.0.0.1"})).start();
        if (args[1].equals("menu")) {
            DeskDriver.connect(DeskDriver.PASSWORD,true);
            DeskDriver desk=DeskDriver.adopt();
            DeskDriver.waitFor(() -> desk.players().getModel().getSize()>0,"the contestants list to fill");
            desk.menu("Program","Exit");
        } else {
            DeskDriver.click(DeskDriver.button(DeskDriver.dialog(DeskDriver.SETTINGS),"Exit"));
        }
        // A program that quits ends this JVM with its own status first. Otherwise 3 follows after
        // 20 seconds.
        Thread.sleep(20000);
        System.exit(3);
    }
}
