/*
 * Stand-in for the maker's com.mathworks.instwiz.proxy.ProxyDialog (not served by any registry):
 * a modal dialog with the proxy host, port, user name and password. OK sets them in the wizard's
 * transport settings and tests them with the wizard's proxy tester: the dialog closes if the services
 * can be reached, and otherwise says so and stays open. Cancel closes it unchanged.
 * Texts: "proxy.title", "proxy.host", "proxy.port", "proxy.user", "proxy.password", "proxy.failed",
 * "button.ok", "button.cancel".
 */
package com.mathworks.instwiz.proxy;

import com.mathworks.instutil.services.ProxyTester;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ProxyDialog extends JDialog
{
    private final InstWizardIntf fApp;
    private final JTextField fHost = new JTextField(20);
    private final JTextField fPort = new JTextField(6);
    private final JTextField fUser = new JTextField(20);
    private final JPasswordField fPassword = new JPasswordField(20);
    private final JButton fOk;

    public ProxyDialog(InstWizardIntf app)
    {
        super(app.getFrame(), app.getResources().getString("proxy.title"), true);
        fApp = app;
        WIResourceBundle res = app.getResources();
        setName(getTitle());
        fHost.setName("proxy.host");
        fPort.setName("proxy.port");
        fUser.setName("proxy.user");
        fPassword.setName("proxy.password");

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        addRow(fields, 0, res.getString("proxy.host"), fHost);
        addRow(fields, 1, res.getString("proxy.port"), fPort);
        addRow(fields, 2, res.getString("proxy.user"), fUser);
        addRow(fields, 3, res.getString("proxy.password"), fPassword);

        fOk = new JButton(res.getString("button.ok"));
        fOk.setName("proxy.ok");
        fOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                applyAndTest();
            }
        });
        JButton cancel = new JButton(res.getString("button.cancel"));
        cancel.setName("proxy.cancel");
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(fOk);
        buttons.add(cancel);

        add(fields, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(fOk);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
        setLocationRelativeTo(app.getFrame());
    }

    /** Shows the dialog with the wizard's current settings. */
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            TransportClientProperties settings = fApp.getTransportClientProperties();
            fHost.setText(settings.getProxyHost());
            fPort.setText(settings.getProxyPort());
            fUser.setText(settings.getProxyUser());
            fPassword.setText(settings.getProxyPassword());
        }
        super.setVisible(visible);
    }

    private static void addRow(JPanel panel, int row, String label, JTextField field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        JLabel l = new JLabel(label);
        l.setLabelFor(field);
        panel.add(l, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(field, c);
    }

    private void applyAndTest()
    {
        TransportClientProperties settings = fApp.getTransportClientProperties();
        settings.setProxyHost(fHost.getText());
        settings.setProxyPort(fPort.getText());
        settings.setProxyUser(fUser.getText());
        settings.setProxyPassword(new String(fPassword.getPassword()));

        final ProxyTester tester = fApp.getProxyTester();
        fOk.setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        fApp.getExecutor().execute(new Runnable()
        {
            public void run()
            {
                tester.run();
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fOk.setEnabled(true);
                        setCursor(Cursor.getDefaultCursor());
                        if (tester.isSuccess())
                        {
                            setVisible(false);
                        }
                        else
                        {
                            WIResourceBundle res = fApp.getResources();
                            WIOptionPane.show(fApp, res.getString("proxy.failed"), getTitle(),
                                    JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
                        }
                    }
                });
            }
        });
    }
}
