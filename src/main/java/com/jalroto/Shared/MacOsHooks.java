package com.jalroto.Shared;

import java.awt.Taskbar;

import javax.swing.ImageIcon;

/**
 * Settings that only macOS uses.
 */
public class MacOsHooks {
    /**
     * Asks for the menus to be shown in the screen's menu bar rather than in the window.
     */
    public static void moveMenusToMainMenuBar(boolean move) {
        // Only macOS reads this property.
        System.setProperty("apple.laf.useScreenMenuBar",Boolean.toString(move));
    }

    /**
     * Shows the image resource as the program's icon in the Dock.
     */
    public static void setDockIconImage(String resource,Class resourceBase) {
        ImageIcon icon=WidgetUtils.getImageIcon(resource,resourceBase);
        // Without Taskbar icon support, or with a missing resource, the failure is only logged.
        if (icon!=null&&Taskbar.isTaskbarSupported()&&Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
            Taskbar.getTaskbar().setIconImage(icon.getImage());
        } else {
            System.err.println("MacOsHooks.setDockIconImage(): Cannot set the icon from "+resource+".");
        }
    }
}
