/*
 * Stand-in for the maker's com.mathworks.instwiz.LicenseTable (not served by any registry):
 * a one-column table of the licence numbers of an account's entitlements, one row each; a double
 * click or Enter on a row runs the given action (the page's Next). It only lists what the account holds.
 */
package com.mathworks.instwiz;

import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class LicenseTable extends JTable
{
    private final EntitlementModel fModel = new EntitlementModel();

    /**
     * @param panel      the page the table is on
     * @param account    the account whose entitlements are listed
     * @param nextAction run on a double click or Enter on a row
     */
    public LicenseTable(WIPanel panel, Account account, final Action nextAction)
    {
        setModel(fModel);
        setTableHeader(null);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setAccount(account);
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && getSelectedRow() >= 0 && nextAction.isEnabled())
                {
                    nextAction.actionPerformed(new ActionEvent(LicenseTable.this, ActionEvent.ACTION_PERFORMED, "next"));
                }
            }
        });
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
        getActionMap().put("next", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (getSelectedRow() >= 0 && nextAction.isEnabled())
                {
                    nextAction.actionPerformed(e);
                }
            }
        });
    }

    /** Lists the entitlements of account. */
    public void setAccount(Account account)
    {
        fModel.setEntitlements(account.getEntitlements());
    }

    /** @return the entitlement of the selected row, or null if none is selected */
    public MWAEntitlement getSelectedEntitlement()
    {
        int row = getSelectedRow();
        return row < 0 ? null : fModel.getEntitlement(convertRowIndexToModel(row));
    }

    private static final class EntitlementModel extends AbstractTableModel
    {
        private final List<MWAEntitlement> fEntitlements = new ArrayList<MWAEntitlement>();

        void setEntitlements(List<MWAEntitlement> entitlements)
        {
            fEntitlements.clear();
            fEntitlements.addAll(entitlements);
            fireTableDataChanged();
        }

        MWAEntitlement getEntitlement(int row)
        {
            return fEntitlements.get(row);
        }

        public int getRowCount()
        {
            return fEntitlements.size();
        }

        public int getColumnCount()
        {
            return 1;
        }

        public Object getValueAt(int row, int column)
        {
            return fEntitlements.get(row).getLicenseNumber();
        }
    }
}
