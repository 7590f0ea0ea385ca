package com.jalroto.RegistrationSR;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Title: TitledListPanel</p>
 *
 * <p>Description: This is just a JList inside a JPanel with a TitledBorder.
 * It can be selectable just like any JList, though no event dispatching
 * occurs to the containing JPanel.  It is intended to be used for selecting
 * exactly one value from a list.</p>
 *
 */
public class TitledListPanel extends JPanel
implements ListDataListener
{
    /**
     * The title border for this panel.
     */
    public TitledBorder   border;

    /**
     * The top of this panel; it might not contain anything.
     */
    public JPanel         northPanel;

    /**
     * The selection list for this panel.
     */
    public JList          list;

    /**
     * The bottom of this panel; it might not contain anything.
     */
    public JPanel         southPanel;

    /**
     * The list model owned by list.
     */
    private ListModel     listModel;

    /**
     * The client list selection listener
     */
    private ListSelectionListener   clientListener;

/* --------------------------------------------------------------------------*/

    /**
     * Initializes this TitledListPanel with the given model, title, north
     * and south components, and selection listener.
     *
     * \pre borderText is either the desired title, or null
     * \post this TitledListPanel is initialized.  In particular, if
     *   borderText is null, the title of this TitledListPanel is set to the
     *   empty string, if the model is null, an empty model is created and
     *   used, and if north or south is null, then the corresponding panel
     *   will not contain any component.  In order to track selections inside
     *   this TitledListPanel, an interested object may supply a selection
     *   listener, which will be registered with the JList in the center of
     *   this panel.  Changes to the contents of the selected item are only
     *   forwarded to that listener while the list uses SINGLE selection mode.
     *
     * /param model the model for the JList, or null
     * /param borderText the title to give this TitledListPanel, or null
     * /param north the component to put in the north panel, or null
     * /param south the component to put in the south panel, or null
     * /param listener the selection listener to register with the internal
     *   JList, or null
     */
    public TitledListPanel(
        ListModel                  model,
        String                     borderText,
        Component                  north,
        Component                  south,
        ListSelectionListener      listener
    ) {
        super(new BorderLayout());

        border = new TitledBorder(
            (borderText == null ? "" : borderText)
        );
        setBorder(border);

        if (model == null) {
            // A null model is replaced by an empty DefaultListModel, so listModel is never null
            // afterwards and finalize can rely on it.
            model = new DefaultListModel();
        }
        listModel = model;
        // Registering with the model lets content changes to the selected row be forwarded to
        // clientListener.
        listModel.addListDataListener(this);
        list = new JList(listModel);
        add(new JScrollPane(list),BorderLayout.CENTER);

        clientListener = listener;
        if (clientListener != null) {
            // The client listener is attached to the JList itself, so ordinary selection changes
            // reach it directly.
            list.addListSelectionListener(clientListener);
        }

        northPanel = new JPanel();
        if (north != null) {
            northPanel.add(north);
        }
        add(northPanel,BorderLayout.NORTH);

        southPanel = new JPanel();
        if (south != null) {
            southPanel.add(south);
        }
        add(southPanel,BorderLayout.SOUTH);

        return;
    }

/* --------------------------------------------------------------------------*/

    /**
     * Replaces the current list model; a null model is silently ignored.
     * Changes made to the selection model associated with the JList
     * supported by this TitledListPanel will not be transferred nor
     * preserved.
     *
     * /param newModel the model to replace the current one
     */
    public void setModel(ListModel newModel) {
        // A null model is ignored so listModel never becomes null.
        if (newModel != null) {
            // Unregistering from the old model first keeps the old model from forwarding events
            // here after the swap.
            listModel.removeListDataListener(this);
            list.setModel(newModel);
            listModel = newModel;
            listModel.addListDataListener(this);
        }
        return;
    }

/* --------------------------------------------------------------------------*/

    /**
     * Returns the array of currently selected values.
     *
     * /return the currently selected objects, though it will only return
     *   those objects that are not null.  If there aren't any actually
     *   selected, then an array of zero length is returned.
     */
    public Object[] getSelectedValues() {
        // With more than one selected row, null elements are dropped, so the returned array can be
        // shorter than the selection.
        Object[] items = list.getSelectedValues();
        //  If there are no actually selected items, return an
        //  array of zero length.
        if (items == null || items.length == 0) {
            // A fresh empty array is returned instead of null, so callers can always iterate.
            return new Object[0];
        }
        //  Otherwise, process items to find all the non-null objects.
        ArrayList<Object> realItems = new ArrayList<>(items.length);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                realItems.add(items[i]);
            }
        }
        return realItems.toArray();
    }

/* ------------------------ LISTDATALISTENER METHODS ------------------------*/

    //  From ListDataListener.
    /**
     * Nothing to do here; only content changes are forwarded.
     */
    public void intervalAdded(ListDataEvent e) {
        return;
    }

    //  From ListDataListener.
    /**
     * Nothing to do here; only content changes are forwarded.
     */
    public void intervalRemoved(ListDataEvent e) {
        return;
    }

    //  From ListDataListener.
    /**
     * If the single item whose data has been modified by whoever supplied
     * this TitledListPanel's ListModel is the currently selected one, a
     * ListSelectionEvent is faked to the client listener.
     */
    public void contentsChanged(ListDataEvent e) {
        //  If we haven't been given a selection listener, no effect.
        //  If we are not a SINGLE selection list, no effect.
        if (clientListener == null ||
        	list.getSelectionMode()!=ListSelectionModel.SINGLE_SELECTION) {
            return;
        }
        //  If the range is something other than just one element, no effect.
        if (e.getIndex0() != e.getIndex1()) {
            return;
        }
        //  If the item that was modified isn't the currently selected SINGLE
        //  item, no effect.  In single selection mode there can be at most
        //  one selected item in the list.
        if (e.getIndex0() != list.getSelectedIndex()) {
            return;
        }
        //  So, build and dispatch a single ListSelectionEvent to clientListener.
        ListSelectionEvent evt = new ListSelectionEvent(
        	list,e.getIndex0(),e.getIndex0(),false
        );
        clientListener.valueChanged(evt);
        return;
    }

/* --------------------------------------------------------------------------*/

    /**
     * The finalizer method is used to unregister this TitledListPanel from
     * its installed list model.
     */
    @Override
    protected void finalize()
    throws Throwable
    {
    	// Without this the model would keep a reference to this panel and keep sending it events.
    	listModel.removeListDataListener(this);
    	super.finalize();
    	return;
    }
};


/* end of file TitledListPanel.java */
