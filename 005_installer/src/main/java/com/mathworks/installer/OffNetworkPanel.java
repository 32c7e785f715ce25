package com.mathworks.installer;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.PrintableEditorPane;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.actions.PrintAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The panel showing the data required for an "off-net" license
 * installation.
 */

public class OffNetworkPanel extends InstallerPanel {

    private static class LazyHolder {
        static final OffNetworkPanel instance = new OffNetworkPanel(Installer.getInstance());
    }

    public static synchronized OffNetworkPanel getInstance() {
        return LazyHolder.instance;
    }

    private final WIButton nextButton;

    /**
	 * Specific constructor for the panel.
	 */
	private OffNetworkPanel(InstWizard wiz) {
        // Construct the InstallerPanel with the following title
        super(wiz, wiz.getResources().getString("offnetwork.title"));

        WIResourceBundle res = wiz.getResources();

        // Create the bulk of the text in the panel.  It is a message format
        // from the resource bundle with four parameters.

        String offNetworkText = res.getString("offnetwork.text");
        MessageFormat msgForm = new MessageFormat(offNetworkText);

        // The user label depends on the arch.

        String arch = MachineInfo.getArch();
        // The key suffix is the machine architecture, so each supported architecture needs its own
        // label.user entry.
        String userWord = res.getString("label.user."+arch);

        // {0} is the locking ID
        // {1} is the user label
        // {2} is the node name
        // {3} is the release

        MachineInfo mi = util.getMachineInfo();
        String release = util.getExtendedRelease();
        String lockingID = mi.getLockingString();
        // An empty or missing locking ID is replaced by the not-detected message, so {0} is never
        // blank.
        if (null == lockingID || "".equalsIgnoreCase(lockingID))
        	lockingID = res.getString("hostid.nodetect");

        // The order must match the placeholders {0} to {3} in offnetwork.text.
        String[] list = {lockingID, userWord, mi.getUName(), release};
        String theText = msgForm.format(list);

        // Create the EditorPane to show the formatted message.
        PrintableEditorPane pep = new PrintableEditorPane(wiz, theText);

        // Create a scroll pane to hold the message and reduce its preferred size so the
        // buttons remain visible
        final JScrollPane spane = new JScrollPane(pep);
        // A zero preferred size keeps the long message from pushing the buttons out of view. The
        // scroll pane still fills the space through its weights.
        spane.getViewport().setPreferredSize(new Dimension(0, 0));
        WIButtonFactory buttonFactory = wiz.getButtonFactory();
        final WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));

        // Create the finish button, which ends the installer.

        nextButton = buttonFactory.createFinishButton(new AbstractAction() {
            public void actionPerformed(ActionEvent anEvent) {
                Installer.getInstance().done();
            }
        });
        // The mnemonic is the hashCode of the resource string. This equals the character code only
        // for a single-character value; for example, "P" gives 80.
        final WIButton printButton = buttonFactory.createButton(res.getString("button.print"), res.getString("button.print.mnemonic").hashCode(), new PrintAction(wiz, pep));
        final WIButton helpButton = buttonFactory.createHelpButton(new InstallerHelpAction(res.getString("help.offnetwork"), res.getString("help.offnetwork.network")));
        final WIButton[] btn1 = new WIButton[]{backButton, printButton, nextButton};
        final WIButton[] btn2 = new WIButton[]{helpButton};
        JPanel btnBar = layoutButtons(btn1, btn2);
        add(btnBar,BorderLayout.SOUTH);

        // Create the panel for components in the center of the window.

        JPanel mainPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
	    add(mainPanel,BorderLayout.CENTER);
        GridBagConstraints gbc = new GridBagConstraints();

        int imgWidth = getMainImageWidth();
        gbc.insets = new Insets(space, imgWidth, space, space);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        mainPanel.add(spane, gbc);

        // Set the order of the focusable components.
        Component[] fcsOrder = new Component[] {nextButton, helpButton, backButton, printButton};
        setFocusOrder(fcsOrder);

        // Set the default components.  The finish button takes both the default
        // focus and the default action.

        String title = getName();
        setDefaults(nextButton, nextButton, title);

        mainPanel.setOpaque(false);

    }

    public WIButton getNextButton() {
        return nextButton;
    }
}
