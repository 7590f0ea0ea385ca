package com.jalroto.Shared;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.UIManager;

/**
 * Small helpers for the program's windows and widgets.
 */
public class WidgetUtils {
    /**
     * Uses the Windows look where there is one; elsewhere the default look stays.
     */
    public static void useWindowsLandF() {
        try {
            // Off Windows this class is missing or unsupported, and the exception is caught.
            // Components made earlier keep their old look.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            System.err.println("WidgetUtils.useWindowsLandF(): Keeping the default look: "+e);
        }
    }

    /**
     * Loads an image from a resource path taken from the root of resourceBase's class path.
     *
     * @return the image, or null when the resource is missing.
     */
    public static ImageIcon getImageIcon(String resource,Class resourceBase) {
        // The path is from the class path root, not from resourceBase's package, and takes no
        // leading slash.
        URL location=resourceBase.getClassLoader().getResource(resource);
        if (location==null) {
            System.err.println("WidgetUtils.getImageIcon(): "+resource+" not found.");
            return null;
        }
        return new ImageIcon(location);
    }

    /**
     * Shows the window centred on its owner, or on the screen when it has none. A modal dialog
     * returns from here once it is closed.
     */
    public static void showCentered(Window window) {
        // Placed before setVisible, because setVisible on a modal dialog blocks until it closes.
        window.setLocationRelativeTo(window.getOwner());
        window.setVisible(true);
    }

    /**
     * Sets the font of the component and of everything inside it.
     */
    public static void updateComponentFont(Component component,Font font) {
        component.setFont(font);
        if (component instanceof Container) {
            for (Component child : ((Container)component).getComponents()) {
                // Only Container children are reached.
                updateComponentFont(child,font);
            }
        }
    }

    public static void setDefaultButton(JDialog dialog,JButton button) {
        dialog.getRootPane().setDefaultButton(button);
    }
}
