package com.jalroto.Shared;

import java.awt.FlowLayout;

import javax.swing.JFrame;

/**
 * What the program needs to know of the platform it runs on, and the layouts that suit it.
 * The latest instance is the one the shared dialogs lay themselves out with.
 */
public class ScreenLayoutSupport {
    public static String osName;
    public static String osVersion;
    public static String osArch;
    public static String javaVersion;
    public static String javaVendor;
    public static boolean isMacOS;

    private static ScreenLayoutSupport latest=null;

    /**
     * Reads the platform from the system properties, for the program whose main window is frame.
     */
    public ScreenLayoutSupport(JFrame frame) {
        // The fields are static, so each new instance overwrites them for every reader.
        osName=System.getProperty("os.name");
        osVersion=System.getProperty("os.version");
        osArch=System.getProperty("os.arch");
        javaVersion=System.getProperty("java.version");
        javaVendor=System.getProperty("java.vendor");
        // Any os.name starting with "mac", in any case, counts as macOS.
        isMacOS=osName.toLowerCase().startsWith("mac");
        // getLatest stays null until the first instance is built.
        latest=this;
    }

    public static ScreenLayoutSupport getLatest() {
        return latest;
    }

    /**
     * Returns a layout for a row of widgets.
     */
    public FlowLayout getFlowLayout() {
        return new FlowLayout(FlowLayout.CENTER,5,5);
    }
}
