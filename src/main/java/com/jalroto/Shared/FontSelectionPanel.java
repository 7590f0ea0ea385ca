/*
 * Builds a panel of font name, size, bold and italic widgets with a preview label, plus a static
 * factory that wraps the panel in a modal dialog with Apply and Close buttons. Every widget change
 * funnels into computePreviewFont. It reads all widgets, builds the Font, shows it in the preview
 * and tells the optional change listener. setFontSelected pushes a Font into the widgets, and
 * getFontSelected returns the last computed one. In the dialog, Apply reaches the caller's
 * listener through FontSelectionDialogActionListener, with the selected Font as the event source.
 */
package com.jalroto.Shared;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.TitledBorder;

/**
  A panel that contains widgets to set various aspects of a text font:
  name, size, and style.
*/
public class FontSelectionPanel extends JPanel
                                implements ItemListener,ActionListener
{
   public static final String FONT_CHANGED = "fontChanged";
   public static final String DIALOG_APPLY = "fontSelectorDialogApply";
   public static final String DIALOG_CLOSE = "close";

   /**
    * Read once when the class loads and shared by every panel. Indices returned by
    * findMatchingFontIndex point into this array.
    */
   public static final String[] allFontNames = GraphicsEnvironment
                                                   .getLocalGraphicsEnvironment()
                                                   .getAvailableFontFamilyNames();
   /**
    * Sizes are strings so that setFontSelected can select them with Integer.toString of a font's
    * size. Index 1, "10", is the fallback used throughout computePreviewFont.
    */
   private static final String[] defaultFontSizes = {"8","10","12","14","16","18","20",
                                                     "24","28","32","36","40","44","48","64"};

   // Widgets
   //
   private JComboBox fontNameList;
   private JComboBox fontSizeList;
   private JCheckBox makeFontBold;
   private JCheckBox makeFontItalic;
   private Font previewFont;
   private JLabel fontPreviewArea;

   /**
    * Stays null until the two-argument constructor or setChangeListener sets it, so the font
    * computed during construction is never reported.
    */
   private ActionListener fontChangeListener = null;
                                                    
   /**
    * The dialog is returned packed and modal but not shown, so the caller must make it visible. A
    * null title becomes "Choose a Font".
    */
   public static JDialog getFontSelectionDialog(Font initialFont, String dialogTitle,
                                                Frame frame, ActionListener listener) {
      if (dialogTitle == null) dialogTitle = "Choose a Font";
      JDialog returnDialog = new JDialog(frame, dialogTitle, true);

      // Now we need to set up a panel for the set selection.
      Container contentPane = returnDialog.getContentPane();
      contentPane.setLayout(new BorderLayout());

      FontSelectionPanel fontPanel =
            new FontSelectionPanel(initialFont);
      contentPane.add(fontPanel, BorderLayout.NORTH);
      contentPane.add(new JSeparator(), BorderLayout.CENTER);
         
      JPanel buttonPanel =
            new JPanel(ScreenLayoutSupport.getLatest().getFlowLayout());
      // One listener serves both buttons and tells them apart by the action commands set below.
      FontSelectionDialogActionListener dialogListener =
            new FontSelectionDialogActionListener(returnDialog, fontPanel, listener);

      JButton applyButton = new JButton("Apply");
      applyButton.addActionListener(dialogListener);
      applyButton.setActionCommand(FontSelectionPanel.DIALOG_APPLY);

      JButton closeButton = new JButton("Close");
      closeButton.addActionListener(dialogListener);
      closeButton.setActionCommand(FontSelectionPanel.DIALOG_CLOSE);

      buttonPanel.add(applyButton);
      buttonPanel.add(closeButton);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);
      returnDialog.pack();

      return returnDialog;
   } // getFontSelectionDialog


   public FontSelectionPanel() {
	   this(null);
   }

   public FontSelectionPanel(Font initialFont) {
      setLayout(new BorderLayout());
      JPanel widgetPanel = new JPanel();
      widgetPanel.setLayout(new GridLayout(0,1));

      fontNameList = new JComboBox(allFontNames);
      fontNameList.setEditable(false);
      // Selecting index 0 assumes at least one font family is installed.
      fontNameList.setSelectedIndex(0);

      fontSizeList = new JComboBox(defaultFontSizes);
      // Because the box is editable, users can type any text, and computePreviewFont validates it.
      fontSizeList.setEditable(true);
      fontSizeList.setSelectedIndex(1);

      makeFontBold = new JCheckBox("Bold");
      makeFontItalic = new JCheckBox("Italic");

      fontPreviewArea = new JLabel("Example text");
      fontPreviewArea.setBorder(new TitledBorder("Current selection"));

      JPanel fontNamePanel = new JPanel(ScreenLayoutSupport.getLatest().getFlowLayout());
      fontNamePanel.add(new JLabel("Name:"));
      fontNamePanel.add(fontNameList);
      widgetPanel.add(fontNamePanel);

      JPanel fontSizePanel = new JPanel(ScreenLayoutSupport.getLatest().getFlowLayout());
      fontSizePanel.add(new JLabel("Size:"));
      fontSizePanel.add(fontSizeList);
      widgetPanel.add(fontSizePanel);

      JPanel fontStylePanel = new JPanel(ScreenLayoutSupport.getLatest().getFlowLayout());
      fontStylePanel.add(makeFontBold);
      fontStylePanel.add(makeFontItalic);
      widgetPanel.add(fontStylePanel);

      add(widgetPanel, BorderLayout.NORTH);
      add(fontPreviewArea, BorderLayout.CENTER);

      // Configure by initialFont.
      //
      setFontSelected(initialFont); // a null initialFont shouldn't cause any problems

      // Set up the listeners last 'cause we don't want to hear about all that
      // to set up the font.
      fontNameList.addItemListener(this);
      fontSizeList.addItemListener(this);
      makeFontBold.addActionListener(this);
      makeFontItalic.addActionListener(this);

      // Just to prevent changing font sizes from looking really goofy.
      Dimension previewSize = fontPreviewArea.getPreferredSize();
      // Integer math enlarges the preview by 30 percent, so a 100x20 label becomes 130x26. Setting
      // preferred, minimum and maximum to the same size keeps the label from resizing as the font
      // changes.
      Dimension maxPreviewSize = new Dimension(previewSize.width * 13/10,previewSize.height * 13/10);
      fontPreviewArea.setPreferredSize(maxPreviewSize);
      fontPreviewArea.setMaximumSize(maxPreviewSize);
      fontPreviewArea.setMinimumSize(maxPreviewSize);
   } // constructor(Font)

   /**
    * The listener is assigned after this(initialFont) has already computed the first font, so that
    * computation sends no event.
    */
   public FontSelectionPanel(Font initialFont, ActionListener changeListener) {
	   this(initialFont);
	   fontChangeListener = changeListener;
   } // constructor(Font, ActionListener)
   
   public void setChangeListener(ActionListener changeListener) {
	   fontChangeListener = changeListener;
   }
   
   /**
    * The label's font is still updated by computePreviewFont after it is removed.
    */
   public void removeExampleText() {
      remove(fontPreviewArea);
   } // removeExampleText()
   
   /**
    * Checkboxes are set first and the combo boxes last. Combo selections fire item events, so once
    * listeners exist each changed box recomputes the font. An editable size box accepts a size
    * missing from the list, such as 13.
    */
   public void setFontSelected(Font thisFont) {
      if (thisFont != null) {
         makeFontBold.setSelected(thisFont.isBold());
         makeFontItalic.setSelected(thisFont.isItalic());
         String fontSizeString = Integer.toString(thisFont.getSize());
         fontSizeList.setSelectedItem(fontSizeString);
         fontNameList.setSelectedIndex(findMatchingFontIndex(thisFont.getName()));
      }
      // With a null font the widgets keep their settings, and the preview font is computed from
      // them, so getFontSelected never returns null.
      computePreviewFont();
   } // setFontSelected(Font)

   /**
    * Never null after construction, since the constructor always runs computePreviewFont.
    */
   public Font getFontSelected() {
      return previewFont;
   } // getFontSelected()

   // This method satisfies ItemListener for font name and size changes.
   public void itemStateChanged(ItemEvent evt) {
      // Name and size changes simply rebuild the font from the current state of all widgets.
      computePreviewFont();
   } // itemStateChanged(ItemEvent)

   public void actionPerformed(ActionEvent evt) {
      // Bold and italic clicks arrive here and take the same path as name and size changes.
      computePreviewFont();
   } // actionPerformed(ActionEvent)

   private void computePreviewFont() {
      // Look up the font name.
      String fontName = (String) fontNameList.getSelectedItem();
      if (fontName == null) { // nothing selected
         fontName = (String) fontNameList.getItemAt(0);
         fontNameList.setSelectedIndex(0);
      }

      // Look up the font size.
      String fontSizeString = (String) fontSizeList.getSelectedItem();
      // With nothing selected, the size falls back to "10" both in the box and in the value parsed
      // below.
      if (fontSizeString == null) { // nothing selected
         fontSizeList.setSelectedIndex(1);
         fontSizeString = defaultFontSizes[1];
      }
      // Stays 10 when the text does not parse, for example "abc".
      int fontSize=10;
      try {
         fontSize = Integer.parseInt(fontSizeString);
         // A typed "6" becomes 10, and the box is reset to "10". That reset fires an item event,
         // so computePreviewFont runs again inside this call before it finishes.
         if (fontSize < 8) { // guard against invalid values
            fontSize = 10;
            fontSizeList.setSelectedIndex(1);
         }
      } catch (NumberFormatException nfe) {
         fontSizeList.setSelectedIndex(1);
      }

      // Look up the font style.
      int fontStyle=Font.PLAIN;
      // PLAIN is 0, bold adds 1 (BOLD) and italic adds 2 (ITALIC), so both checked gives 3, which
      // is BOLD|ITALIC.
      if (makeFontBold.isSelected()) fontStyle++;
      if (makeFontItalic.isSelected()) fontStyle += 2;

      // Generate the new font.
      previewFont = new Font(fontName, fontStyle, fontSize);
      fontPreviewArea.setFont(previewFont);

      // Notify client of new font.
      if (fontChangeListener != null) {
         // The event source is the panel, not the font, so the listener reads the result through
         // getFontSelected.
         ActionEvent evt = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,FONT_CHANGED);
         fontChangeListener.actionPerformed(evt);
      }
   } // computePreviewFont()

   /**
    * Tries an exact case-insensitive match first, then the first family whose lowercase name
    * starts with the first word of the request. For example, "Arial Bold" has no exact match, so
    * it reduces to "arial" and picks the first family beginning with it. A null or empty name
    * gives 0.
    */
   private int findMatchingFontIndex(String desiredFont) {
      if ((desiredFont == null) || (desiredFont.length() == 0)) return 0;
      // The spelling "sanserif" is mapped to the logical family name "SansSerif" before matching.
      if (desiredFont.equalsIgnoreCase("sanserif")) desiredFont = "SansSerif";
      for (int i=0;i<allFontNames.length;i++)
         if (desiredFont.equalsIgnoreCase(allFontNames[i]))
            return i;
      StringTokenizer desiredTokenizer = new StringTokenizer(desiredFont.toLowerCase(),
                                                             " \t-_");
      String fontFamily = desiredTokenizer.nextToken();
      for (int i=0;i<allFontNames.length;i++)
         if (allFontNames[i].toLowerCase().startsWith(fontFamily))
            return i;
      // Index 0 is the first installed family, the same default the constructor selects.
      return 0; // fall back to first font if everything fails.
   } // findMatchingFontIndex()

   /**
    * Selecting the index fires the name box's item event, so the preview is recomputed once
    * listeners are registered.
    */
   private void setFontByIndex(int index) {
      fontNameList.setSelectedIndex(index);
   } // setFontByIndex()
} // class FontSelectionPanel
