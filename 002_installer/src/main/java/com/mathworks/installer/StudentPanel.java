/*
 * Shows a yes/no question panel in the installer's card sequence and gates the Next button on the
 * answer. The yes and no radio buttons record the answer through util.setAgreeToLicense and enable
 * or disable the static nextButton. Next advances only when that flag is true: to
 * ProductSelectionPanel when util.getUpdate() is true, otherwise to TypicalCustomPanel, and then
 * calls Installer.doSilentInstall. The panel is a singleton whose constructor reads util state
 * once, so the initial selection reflects that state at the first getInstance call.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

public final class StudentPanel extends com.mathworks.installer.InstallerPanel
{
    /**
     * Stays null until the first getInstance call creates the single panel.
     */
    private static StudentPanel ourInstance; 
    /**
     * Static so that the static nested listener, which holds no reference to the panel, can enable
     * and disable it; it is built at class load, before any instance exists.
     */
    private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));   
    
    /**
     * One listener instance serves every button on the panel and dispatches on the action command
     * strings set in the constructor; an unmatched command does nothing.
     */
    private static final class ButtonListener implements ActionListener 
    {
        public final void actionPerformed( ActionEvent ev )
        {
            String s = ev.getActionCommand();                                
            
            // These literals must match the setActionCommand values in the constructor exactly,
            // because equals is case-sensitive.
            if (s.equals("cancel"))
                com.mathworks.installer.Installer.doQuit();
            else if (s.equals("help"))                
                goToURL(util.getSourcePath() + myRes.getString("help.student") );                 
            else if (s.equals("back")) 
                InstallerCardPanel.getInstance().selectPanel(
                    LicenseAgreementPanel.getInstance() );                
            else if (s.equals("next")) {
                // Next advances only while the agreement flag is true; otherwise the click is
                // ignored and this panel stays selected.
                if ( util.getAgreeToLicense() ) {
                    // The update path skips the typical/custom choice and goes straight to product
                    // selection.
                    if ( util.getUpdate() )                                            
                        ProductSelectionPanel.getInstance().activatePanel();
                    else                        
                        TypicalCustomPanel.getInstance().activatePanel();
                    // Runs on every accepted Next, after the following panel has been selected.
                    com.mathworks.installer.Installer.doSilentInstall();
                }
            } else if (s.equals("yes")) {
                // Agreement is recorded only when yes ends up selected; the ButtonGroup clears no
                // at the same moment.
                if ( ((MJRadioButton)ev.getSource()).isSelected() ) {
                    util.setAgreeToLicense(true);
                    nextButton.setEnabled(true);                    
                }
            } else if (s.equals("no")) {
                // Choosing no clears agreement and disables Next, so the user cannot continue
                // until yes is chosen again.
                util.setAgreeToLicense(false);
                nextButton.setEnabled(false);                                    
            }
        }
    }
    
    /**
     * Synchronized so that concurrent first calls still build just one panel; every later call
     * returns that same object.
     */
    public static synchronized StudentPanel getInstance()
    {
        if (ourInstance == null) ourInstance = new StudentPanel();
        return ourInstance;        
    }
    
    private StudentPanel()
    {
        super(myRes.getString("student"));
        
        setLayout(new BorderLayout());
        // Snapshot taken at construction; later changes to the flag are reflected only through the
        // listener, not in the radio buttons' initial state.
        boolean accept = util.getAgreeToLicense();        
        ButtonListener blistener = new ButtonListener();
             
        MJButton back = new MJButton(myRes.getString("button.back"));
        back.setActionCommand("back");
        back.addActionListener(blistener);        
        back.setName(myRes.getString("student.back"));

        // Because nextButton is static, its listener and name are set here once, since the private
        // constructor runs only from getInstance.
        nextButton.setActionCommand("next");
        nextButton.addActionListener(blistener);
        nextButton.setName(myRes.getString("student.next"));     
        //Enabled only when already accepted and not interactive
        nextButton.setEnabled( accept && (! util.isInteractive() ));
            
        MJButton cancel = new MJButton(myRes.getString("button.cancel"));
        cancel.setActionCommand("cancel");
        cancel.addActionListener(blistener);
        cancel.setName(myRes.getString("student.cancel"));
        
        MJButton help = new MJButton(myRes.getString("button.help"));
        help.setActionCommand("help");
        help.addActionListener(blistener);
        help.setName(myRes.getString("student.help"));
        
        InstallerTextLabel text = new InstallerTextLabel(myRes.getString("student.text"));        
        text.setFont(boldFont);
                
        // In interactive mode both yes and no start unselected, which forces an explicit choice.
        // Otherwise the stored flag picks one: for example, accept true and non-interactive gives
        // yes selected, no clear, and Next enabled.
        MJRadioButton yes = new MJRadioButton(myRes.getString("button.yes"),accept && (! util.isInteractive() ));
        yes.setName(myRes.getString("student.yes"));
        yes.setActionCommand("yes");
        yes.addActionListener(blistener);
        
        MJRadioButton no = new MJRadioButton(myRes.getString("button.no"),!accept && (! util.isInteractive() ));
        no.setName(myRes.getString("student.no"));
        no.setActionCommand("no");
        no.addActionListener(blistener);
        
        // Makes yes and no mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(yes);
        group.add(no);
        
        getAccessibleContext().setAccessibleName(myRes.getString("student.accessible"));
        back.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
        
        // The button row takes the south edge, and the question and radio buttons fill the center.
        add( layoutButtons(back, nextButton, cancel, help) , "South" );                

        MJPanel mainpanel = new MJPanel(new GridBagLayout());        
        GridBagConstraints c = new GridBagConstraints();        
        add( mainpanel, "Center" );
             
        // Row 0 holds the question text across both columns, filling its cell with zero weights.
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth  = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.BOTH;       
        c.insets = new Insets( SPACE, SPACE, SPACE, SPACE );
        mainpanel.add( text,c);

        // Row 1 has weighty 1, so it takes the spare height and the radio buttons sit at its
        // bottom. Yes is in column 0, anchored southeast, with a left inset of
        // sizeConverter.getSize(345).
        c.gridy = 1; 
        c.gridwidth = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.SOUTHEAST;
        c.fill = GridBagConstraints.NONE;        
        c.insets = new Insets( SPACE, com.mathworks.installer.InstallerPanel.sizeConverter.getSize(345), 0, SPACE );
        mainpanel.add( yes, c );

        // No is in column 1 with weightx 1, so that column absorbs the spare width while no stays
        // anchored against yes.
        c.gridx = 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.insets = new Insets( SPACE, 0, 0, SPACE );
        mainpanel.add( no, c );
        
                
        // Sets explicit focus order between the paired controls.
        focusTraversalPolicy.setComponentAfter(yes,no);
        focusTraversalPolicy.setComponentAfter(back,nextButton);
        focusTraversalPolicy.setComponentAfter(cancel,help);
      
        setDefaults(nextButton, yes, myRes.getString("student.title"));
    }
 
    /**
     * Only selects this card; unlike TypicalCustomPanel, it refreshes no text.
     */
    final void activatePanel()
    {
        InstallerCardPanel.getInstance().selectPanel(this);             
    }
        
    /**
     * Returns the shared static button, which Uninstaller's silent timer reaches through
     * getCurrentPanel().getNextButton() and clicks.
     */
    public MJButton getNextButton()
    {
        return nextButton;
    }
}
