package com.jalroto.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
   Handles the Apply and Close buttons of the font selection dialog.
   Apply forwards the selected font to the client listener; Close
   disposes of the dialog.
*/
class FontSelectionDialogActionListener implements ActionListener
{
   private JDialog dialogToClose;
   private FontSelectionPanel fontSelector;
   private ActionListener client;

   public FontSelectionDialogActionListener(JDialog dialog,
                                            FontSelectionPanel fontPanel,
                                            ActionListener listener)
   {
      dialogToClose = dialog;
      fontSelector = fontPanel;
      client = listener;
   }

   /**
    * Invoked when an action occurs.
    */
   public void actionPerformed(ActionEvent evt)
   {
      String action = evt.getActionCommand();
      if (action.equals(FontSelectionPanel.DIALOG_CLOSE))
         dialogToClose.dispose();
      else if (action.equals(FontSelectionPanel.DIALOG_APPLY)) {
         // The font itself is the event source, so the client reads it with getSource().
         ActionEvent applyEvent =
            new ActionEvent(fontSelector.getFontSelected(),
                            ActionEvent.ACTION_PERFORMED,
                            FontSelectionPanel.DIALOG_APPLY);
         // The dialog stays open after Apply; only Close disposes of it.
         client.actionPerformed(applyEvent);
      }
   } // actionPerformed
}
