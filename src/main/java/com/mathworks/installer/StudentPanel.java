/*
 * Shows a wizard page asking a yes/no student question and lets the user move on only after
 * answering yes. The panel is a lazily created singleton whose static Next button is shared by the
 * constructor, the radio listener and getNextButton. When the wizard is interactive, neither radio
 * button starts selected and Next starts disabled. Otherwise both the selection and Next follow
 * util.getAgreeToLicense(). After that, the radio listener turns Next on when yes is chosen and
 * off when no is chosen. Back returns to the license agreement card, and Next goes to directory
 * selection in update mode or to the typical/custom choice otherwise.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The Student Panel presents a panel where the user can indicate whether
 * a student edition is being used.
 **/

public final class StudentPanel extends InstallerPanel {

	/** Yes radio button */
	private final JRadioButton yesRB = new JRadioButton();
	
	/**
	 * The instance is built on the first getInstance call, so Installer.getInstance() and its
	 * resources must already be usable by then.
	 */
	private static class LazyHolder {
		static final StudentPanel instance =
			new StudentPanel(Installer.getInstance());
	}

	public static synchronized StudentPanel getInstance() {
		return LazyHolder.instance;
	}

	/**
	 * Static and null until the constructor runs; RadioButtonListener and getNextButton both read
	 * this single field.
	 */
	private static WIButton nextButton;

    /**
     * Constructor
     *
     * @param	app		the parent of this panel
     */
     private StudentPanel(final InstWizard app) {
		super(app, app.getResources().getString("student"));
		final WIResourceBundle res = getResources();
		final WIButtonFactory bf = app.getButtonFactory();

		// get a common listener...
		RadioButtonListener listener = new RadioButtonListener();

		// create the widgets...
		WIButton backButton = bf.createBackButton(new BackAction());
		nextButton = bf.createNextButton(new NextAction());
		WIButton cancelButton = bf.createCancelButton();
		WIButton helpButton = bf.createHelpButton(
			util.getSourcePath()
				+ res.getString("help.student")
			);
		WILabel question = new WILabel(res.getString("student.text"));
		question.setFont(getBoldFont());
		String yes = res.getString("button.yes");
		yesRB.setText(yes);
		yesRB.setName(res.getString("student.yes"));
		yesRB.setActionCommand("yes");
		yesRB.addActionListener(listener);
		JRadioButton noRB = new JRadioButton(res.getString("button.no"));
		noRB.setName(res.getString("student.no"));
		noRB.setActionCommand("no");
		noRB.addActionListener(listener);
		// In interactive mode the user must pick an answer before Next works. For example, if
		// getAgreeToLicense() is true in a silent run, yes is preselected and Next is enabled
		// straight away.
		if (app.isInteractive()) {
			yesRB.setSelected(false);
			nextButton.setEnabled(false);
		} else {
			boolean b = util.getAgreeToLicense();
			yesRB.setSelected(b);
			noRB.setSelected(!b);
			// keep the next button consistent with the selection
			nextButton.setEnabled(b);
		}
		// Grouping makes the two choices mutually exclusive, so choosing one clears the other and
		// no second listener call is needed to clear it.
		ButtonGroup radios = new ButtonGroup();
		radios.add(yesRB);
		radios.add(noRB);

		// set these accessible descriptions...
		backButton.getAccessibleContext().setAccessibleName(
			res.getString("button.back.accessible"));
		nextButton.getAccessibleContext().setAccessibleName(
			res.getString("button.next.accessible"));

		// now, layout the buttons...
		WIButton[] leftButtons = new WIButton[] {backButton,
			nextButton};
		WIButton[] rightButtons = new WIButton[] {cancelButton,
			helpButton};
		add(layoutButtons(leftButtons, rightButtons), BorderLayout.SOUTH);

		// now the main panel
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		add(p, BorderLayout.CENTER);

		int space = getSpace();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(space, space, space, space);
		p.add(question, gbc);
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		// Giving this row all the vertical weight keeps the question at the top and pushes the
		// radio buttons down within the extra space.
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(space, getFontConverter().getSize(345),
			0, space);
		p.add(yesRB, gbc);

		// The no button takes the horizontal weight and a zero left inset, so it sits right beside
		// the yes button in the next column.
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.insets = new Insets(space, 0, 0, space);
		p.add(noRB, gbc);
	
		// set the focus order
		setFocusOrder(new Component[] {yesRB, noRB,
			backButton, nextButton,
			cancelButton, helpButton});

		// set up keyboard defaults
		setDefaults(nextButton, yesRB,
			res.getString("student.title"));
    }

    // * * * * * * * * * * * * * * * * * * * * * * * *
    // InstallerPanel methods
    // * * * * * * * * * * * * * * * * * * * * * * * *

    /**
     * Display the current panel
     */
     public void activatePanel() {
    	InstWizard app = (InstWizard) getApp();
    	// set accessible name
    	app.getAccessibleContext().setAccessibleName(
    		getResources().getString("student.accessible"));
    	app.getCardPanel().selectPanel(this);
    }

	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	// inner classes
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

	private class BackAction extends AbstractAction {
		public void actionPerformed(ActionEvent ae) {
			// Only the card is switched here; the license panel's activatePanel is not called, so
			// its accessible name is not reset.
			getApp().getCardPanel().selectPanel(
				LicenseAgreementPanel.getInstance());
		}
	}

	private class NextAction extends AbstractAction {
		/**
		 * Activates the next WIPanel
		 */
	    public void actionPerformed(ActionEvent ae) {
			final WIPanel nextPanel;
			// In update mode the typical/custom choice is skipped and the wizard goes straight to
			// directory selection.
			if (util.getUpdate()) {
				nextPanel = DirectorySelectionPanel.getInstance();
			} else {
				nextPanel = TypicalCustomPanel.getInstance();
			}
			nextPanel.activatePanel();
		}
	}

	private final class RadioButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			String action = ae.getActionCommand();
			// Yes enables Next only if its button is actually selected, while no always disables
			// it. For example, clicking yes and then no leaves Next disabled.
			if ("yes".equals(action)) {
				boolean selected =
					((JRadioButton) ae.getSource())
						.isSelected();
				if (selected) {
					nextButton.setEnabled(true);
				}
			} else if ("no".equals(action)) {
				nextButton.setEnabled(false);
			}
		}
	}
    public WIButton getNextButton() {
        return nextButton;
    }
}
