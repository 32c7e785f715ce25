/*
 * Lets the user choose a typical or custom installation, stored through util.setTypical, and
 * routes Back and Next by license type. Back returns to StudentPanel for student licenses and to
 * LicenseAgreementPanel otherwise. Next for non-student licenses asks UpdateCheck for web update
 * text: a non-null result goes to WebUpdatePanel, and null goes to ProductSelectionPanel. Students
 * always go to ProductSelectionPanel, and every Next then calls Installer.doSilentInstall. The
 * static description labels are set from licenseUtil.isConcurrent both at construction and on each
 * activatePanel, so they follow the license type current when the panel is shown.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

/**
 *
 * TypicalCustomPanel allows for the user to select a typical or custom
 * installation.
 *
 */
public final class TypicalCustomPanel extends com.mathworks.installer.InstallerPanel
{
    /**
     * Stays null until the first getInstance call.
     */
    private static TypicalCustomPanel ourInstance;
    /**
     * Static so that activatePanel can reset the text on each visit; created empty and filled in
     * by the constructor.
     */
    private static final InstallerTextLabel typicalText =
    new InstallerTextLabel();
    private static final InstallerTextLabel customText =
    new InstallerTextLabel();
    /**
     * Static and shared, so the panel's singleton constructor wires its listener exactly once.
     */
    private static final MJButton nextButton =
    new MJButton(myRes.getString("button.next"));

    /**
     * One listener serves all buttons and radio buttons, dispatching on action command strings;
     * unmatched commands are ignored.
     */
    private static final class ButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ev)
        {
            String s = ev.getActionCommand();

            if (s.equals("cancel"))
                com.mathworks.installer.Installer.doQuit();
            else if (s.equals("help")) {
                // The help page key depends on the license: individual licenses use
                // help.typicalcustom, and all others use the .conc variant.
                if (licenseUtil.isIndividual())
                    goToURL(util.getSourcePath() + myRes.getString("help.typicalcustom"));
                else
                    goToURL(util.getSourcePath() + myRes.getString("help.typicalcustom.conc"));
            } else if (s.equals("back"))
            {
                // Back mirrors the forward path, since student licenses reach this panel from
                // StudentPanel.
                if (licenseUtil.isStudent())
                    InstallerCardPanel.getInstance().selectPanel(StudentPanel.getInstance());
                else

                    InstallerCardPanel.getInstance().selectPanel(LicenseAgreementPanel.getInstance());

            }else if (s.equals("next"))
            {
                // Student licenses skip the web update check entirely.
                if (!licenseUtil.isStudent())
                {

                    // A null result means there is no update screen to show, so the flow falls
                    // through to product selection.
                    String url = UpdateCheck.getWebUpdateScreenText();

                    if (url != null)
                    {
                        // getInstance is called only to make sure the panel exists before the
                        // static activatePanel(url) runs.
                        WebUpdatePanel.getInstance();
                        WebUpdatePanel.activatePanel(url);
                        // The same text is also passed to debugLevelZero.
                        util.debugLevelZero(url);
                    } else
                    {
                        ProductSelectionPanel.getInstance().activatePanel();
                    }
                } else
                {
                    ProductSelectionPanel.getInstance().activatePanel();
                }
                // Runs on every Next, whichever branch chose the next panel.
                com.mathworks.installer.Installer.doSilentInstall();
            } else if (s.equals("typical")) {
                // Stores the typical radio button's selected state directly.
                util.setTypical(((MJRadioButton) ev.getSource()).isSelected());
            } else if (s.equals("custom")) {
                // Inverts custom's state: clicking custom gives isSelected true, so
                // setTypical(false) is stored.
                util.setTypical(! ((MJRadioButton) ev.getSource()).isSelected());
            }
        }

    }

    /** Get an instance of TypicalCustomPanel (singleton) */
    public static synchronized TypicalCustomPanel getInstance()
    {
        // Synchronized lazy creation, so every caller shares one panel.
        if (ourInstance == null) ourInstance = new TypicalCustomPanel();
        return ourInstance;
    }

    private TypicalCustomPanel()
    {
        super(myRes.getString("typcust"));

        setLayout(new BorderLayout());
        ButtonListener blistener = new ButtonListener();

        MJLabel graphic = createImage();

        MJButton back = new MJButton(myRes.getString("button.back"));
        back.setActionCommand("back");
        back.addActionListener(blistener);
        back.setName(myRes.getString("typcust.back"));

        nextButton.setActionCommand("next");
        nextButton.addActionListener(blistener);
        nextButton.setName(myRes.getString("typcust.next"));

        MJButton cancel = new MJButton(myRes.getString("button.cancel"));
        cancel.setActionCommand("cancel");
        cancel.addActionListener(blistener);
        cancel.setName(myRes.getString("typcust.cancel"));

        MJButton help = new MJButton(myRes.getString("button.help"));
        help.setActionCommand("help");
        help.addActionListener(blistener);
        help.setName(myRes.getString("typcust.help"));

        ButtonGroup group = new ButtonGroup();
        /* Must be custom if not interactive */
        util.setTypical(util.isInteractive());
        // The setTypical call just above overwrites any earlier choice. Interactive mode
        // preselects typical, and non-interactive mode preselects custom.
        MJRadioButton typical = new MJRadioButton(myRes.getString("button." + "typical"), util.isTypical());
        typical.setActionCommand("typical");
        typical.addActionListener(blistener);
        typical.setName(myRes.getString("typcust." + "typical"));

        group.add(typical);

        // Starts opposite to typical, so exactly one of the pair is selected.
        MJRadioButton custom = new MJRadioButton(myRes.getString("button.custom"), !util.isTypical());
        custom.setActionCommand("custom");
        custom.addActionListener(blistener);
        custom.setName(myRes.getString("typcust." + "custom"));

        group.add(custom);

        // Concurrent licenses use the .conc text keys; activatePanel repeats this choice so a
        // later license change is reflected.
        if (licenseUtil.isConcurrent())
        {
            typicalText.setText(myRes.getString("typicalcustom.text." + "typical" + ".conc"));
            customText.setText(myRes.getString("typicalcustom.text." + "custom" + ".conc"));
        } else
        {
            typicalText.setText(myRes.getString("typicalcustom.text." + "typical"));
            customText.setText(myRes.getString("typicalcustom.text." + "custom"));
        }


        // Gives the panel and the back and next buttons names for accessibility tools.
        getAccessibleContext().setAccessibleName(myRes.getString("typicalcustom.accessible"));
        back.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));


        add( layoutButtons(back, nextButton, cancel, help) , "South" );
        // end south panel, center panel next:

        MJPanel mainpanel = new MJPanel(null);
        // The center panel has a null layout, so every child must receive explicit bounds below or
        // it will not appear.
        add(mainpanel, "Center");
        mainpanel.add(graphic);

        mainpanel.add(typical);
        mainpanel.add(typicalText);
        mainpanel.add(custom);
        mainpanel.add(customText);

        // All positions come from sizeConverter.getSize. The graphic occupies the left column at x
        // 10 with width 230, and the choices start at x 250, with their texts indented to 268.
        graphic.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10),
                          sizeConverter.getSize(230), sizeConverter.getSize(238));

        typical.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(10),
                          sizeConverter.getSize(375), sizeConverter.getSize(20));

        // Vertical stacking: typical is at y 10, its text runs from 35 to 85, custom is at 95, and
        // its text runs from 120 to 155, leaving a 10-unit gap before custom.
        typicalText.setBounds(sizeConverter.getSize(268), sizeConverter.getSize(35),
                              sizeConverter.getSize(357), sizeConverter.getSize(50));

        custom.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(95),
                         sizeConverter.getSize(357), sizeConverter.getSize(20));

        customText.setBounds(sizeConverter.getSize(268), sizeConverter.getSize(120),
                             sizeConverter.getSize(357), sizeConverter.getSize(35));


        // Sets explicit focus order for the radio pair and the button pairs.
        focusTraversalPolicy.setComponentAfter(typical, custom);
        focusTraversalPolicy.setComponentAfter(back,nextButton);
        focusTraversalPolicy.setComponentAfter(cancel,help);

        setDefaults(nextButton, typical, myRes.getString("typicalcustom.title"));

    }

    /**
     * Refreshes both description texts for the current license type before selecting this card.
     */
    void activatePanel()
    {
        if (licenseUtil.isConcurrent())
        {
            typicalText.setText(myRes.getString("typicalcustom.text.typical.conc"));
            customText.setText(myRes.getString("typicalcustom.text.custom.conc"));
        } else
        {
            typicalText.setText(myRes.getString("typicalcustom.text.typical"));
            customText.setText(myRes.getString("typicalcustom.text.custom"));

        }
        InstallerCardPanel.getInstance().selectPanel(this);
    }

    /**
     * Returns the shared static Next button, which silent mode clicks through the card panel.
     */
    public MJButton getNextButton()
    {
        return nextButton;
    }
}
