/*
 * Drives the installer's progress screen and the whole install run behind it. activatePanel shows
 * the screen, starts a 20-second Swing timer that flips two image card stacks in step, and
 * launches a worker thread whose run method installs each selected item disk by disk, then does
 * the Windows setup (licensing, registry keys, file associations, shortcuts, uninstaller). The
 * worker thread reports back only through SwingUtilities.invokeLater, using small Runnable classes
 * for the progress bar, the two status labels and the cancel button. Progress is counted in bytes
 * against a static total fixed at class load and is only allowed to rise. When the work ends,
 * control passes on the event thread to the notes or completion panel.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class StatusPanel extends InstallerPanel implements Runnable 
{
    /**
     * Lazily created single instance; getInstance is synchronized so that two callers cannot each
     * build a panel.
     */
    private static StatusPanel ourInstance;
    /**
     * Worker thread created by activatePanel; it stays null until then, and pause and restart use
     * that to tell whether the install has begun.
     */
    private static Thread statusThread;
    /**
     * Fires every 20000 ms once started. A Swing timer runs its listener on the event thread, so
     * the card flips need no invokeLater.
     */
    private final Timer fTimer = new Timer(20000, new TimerListener());

    // Status labels and CardLayout components
    private static final MJLabel fProductLabel = new MJLabel("");
    private static final MJLabel fFileLabel = new MJLabel("");
    /**
     * The left and right card stacks are static and flipped together, so the n-th picture stays
     * paired with the n-th text image only while both stacks hold the same number of cards.
     */
    private static final CardLayout fCardLayoutRight = new CardLayout();
    private static final MJPanel fCardPanelRight = new MJPanel(fCardLayoutRight);
    private static final CardLayout fCardLayoutLeft = new CardLayout();
    private static final MJPanel fCardPanelLeft = new MJPanel(fCardLayoutLeft);

    /**
     * Running byte total from every updateProgress(float) call, shared by the worker thread and
     * any other caller.
     */
    private static float fTotalExtracted = (float)0.0;
    /**
     * Whole-install size in bytes, used as the denominator of the percentage.
     */
    private static final float fTotalDecompressed;
    /**
     * Highest percentage reached so far; it never goes down, because updateProgress(float) only
     * replaces it with a larger value.
     */
    private static int percent = 0;
    /**
     * One shared updater is reposted for each change, so the bar shows whatever value was last
     * stored when the event thread gets to it.
     */
    private static final ProgressUpdater progressUpdater = new ProgressUpdater();

    /**
     * Set by pause and cleared by restart; isSuspended exposes it to callers.
     */
    private boolean suspended=false;
    /**
     * Static and built in the static block because it needs the resource bundle.
     */
    private static final MJButton cancelButton;
    
	static {//initializes fTotalDecompressed and the cancel button
		// displayArray must be initialized before its size is read.
		displayArray.getInstance();
		// Scaled by 1024*1024, the same factor applied to each item's getSpace in the
		// cancelled-disk branch, so both sides of the percentage are in the same unit. For
		// example, a size of 200 gives 209715200.
		fTotalDecompressed = (displayArray.getSize() * 1024L * 1024L );
		cancelButton = new MJButton( myRes.getString( "button.cancel" ) );
	}
	
    /**
     * Callers share this one panel. The first call runs the constructor, which loads every image
     * and lays out the screen.
     */
    public static synchronized StatusPanel getInstance()
    {
        if( ourInstance == null )
        {
            ourInstance = new StatusPanel();
        }
        return ourInstance;
    }
    /**
     * All placement uses null layouts with absolute bounds passed through sizeConverter, so every
     * coordinate scales the same way.
     */
    private StatusPanel()
    {
        super( myRes.getString( "status" ) );
        setLayout( new BorderLayout() );

        // Any failure while building the screen is shown through MessageBox.exception and does not
        // stop construction, so a partly built panel can still be returned.
        try 
        {          
        	createLeftPanel();
        	createRightPanel();
        	// Makes the bar draw its percentage text as well as the filled area.
        	progressUpdater.progressBar.setStringPainted(true);
            
            cancelButton.setActionCommand( "cancel" );
            cancelButton.addActionListener( new ButtonListener());
            cancelButton.setName(myRes.getString( "status.cancel" ));
            
            MJPanel bottomPanel = new MJPanel(new BorderLayout());
            add(bottomPanel, BorderLayout.SOUTH);
            bottomPanel.add(layoutButtons( null, null, null, cancelButton ), BorderLayout.EAST );
            
            // Holds the product and file status labels at fixed positions, 27 scaled units apart
            // vertically.
            MJPanel labelPanel = new MJPanel( null );
            labelPanel.setPreferredSize(new Dimension(sizeConverter.getSize(410),sizeConverter.getSize(64)));
            bottomPanel.add( labelPanel );            

            MJPanel panel = new MJPanel( null );
            add( panel, BorderLayout.CENTER );
            panel.add( fCardPanelLeft );
            panel.add( fCardPanelRight );            
            panel.add(progressUpdater.progressBar);
            labelPanel.add( fProductLabel );
            labelPanel.add( fFileLabel );
                        
            // These sizes match the sizes createLeftPanel and createRightPanel scale their images
            // to (230x238 and 390x219), so each picture fills its card.
            fCardPanelLeft.setBounds(sizeConverter.getSize(10),sizeConverter.getSize(10),sizeConverter.getSize(230),sizeConverter.getSize(238));
            fCardPanelRight.setBounds(sizeConverter.getSize(240),0,sizeConverter.getSize(390),sizeConverter.getSize(219));            
            progressUpdater.progressBar.setBounds(sizeConverter.getSize(250),sizeConverter.getSize(219),sizeConverter.getSize(375),sizeConverter.getSize(29));
            fProductLabel.setBounds(sizeConverter.getSize(10),sizeConverter.getSize(10),sizeConverter.getSize(400),sizeConverter.getSize(17));
            fFileLabel.setBounds(sizeConverter.getSize(10),sizeConverter.getSize(37),sizeConverter.getSize(532),sizeConverter.getSize(17));

            focusTraversalPolicy.addComponent(cancelButton);
            setDefaults( cancelButton, cancelButton, myRes.getString( "status.title" ) );
        } catch( Throwable t ) {
            MessageBox.exception( t );
        }
       
    }
    
	/**
	 * Shows this panel and starts the work. The timer starts before the thread so the pictures
	 * rotate for the whole install, and run later stops that same timer.
	 */
	void activatePanel() 
    {
	    ( InstallerCardPanel.getInstance() ).selectPanel( this );        
        fDialog.getAccessibleContext().setAccessibleName(myRes.getString("status.accessible"));

		// create a timer to flip the status panel
        startStatusTimer();

        // create a new thread to do the installs
        statusThread = new Thread( this );
        // run executes on this thread, off the event thread, so every screen update it makes goes
        // through invokeLater.
        statusThread.start();

    }

    /**
     * Advances both stacks one card. CardLayout.next wraps from the last card back to the first,
     * so the slideshow cycles without end.
     */
    private static void flipStatusPanels() {
        fCardLayoutLeft.next( fCardPanelLeft );
        fCardLayoutRight.next( fCardPanelRight );
    }
    /**
     * Loads img1.gif, img2.gif and so on until the first missing number. A gap ends the series, so
     * img3.gif is never loaded if img2.gif is absent.
     */
    private void createLeftPanel()
    {
        int i = 1;
        boolean files_left = true;
        while( files_left )
        {
            String s = "/com/mathworks/installer/resources/img" + i + ".gif";
            ResLoader loaderObj = new ResLoader( this.getClass() );
            Image img = loaderObj.loadImage(s);
            if( img != null )
            {
                Image immage = img.getScaledInstance(sizeConverter.getSize(230),sizeConverter.getSize(238),Image.SCALE_FAST);
                ImageIcon imgImageIcon = new ImageIcon(immage);
                MJLabel lbl = new MJLabel(imgImageIcon);
                
                // The resource path doubles as the card's name, which keeps each name unique.
                fCardPanelLeft.add( s, lbl );
            }
            else
            {
                // Ends the loop at the first image that cannot be loaded. With no images at all,
                // the stack stays empty.
                files_left = false;
            }
            i++;
        }
    }

    /**
     * Same numbered scan as createLeftPanel, but for the imgNtxt.gif series, scaled to the
     * right-hand card size.
     */
    private void createRightPanel()
    {
        int i = 1;
        boolean files_left = true;
        while( files_left )
        {
            String s = "/com/mathworks/installer/resources/img" + i + "txt.gif";
            ResLoader loaderObj = new ResLoader( this.getClass() );
            Image img = loaderObj.loadImage(s);
            if( img != null )
            {
                Image immage = img.getScaledInstance(sizeConverter.getSize(390),sizeConverter.getSize(219),Image.SCALE_FAST);
                ImageIcon imgImageIcon = new ImageIcon(immage);
                MJLabel lbl = new MJLabel(imgImageIcon);
                
                fCardPanelRight.add( s, lbl );
            }
            else
            {
                files_left = false;
            }
            i++;
        }
    }
    
    /**
     * Each tick flips both card stacks together.
     */
    private static final class TimerListener implements ActionListener 
    {
        public final void actionPerformed(ActionEvent e) 
        {
            flipStatusPanels();        
        }
    }

    /**
     * Carries a percentage from the worker thread to the progress bar. updateValue stores the
     * number, and run applies it on the event thread.
     */
    private static final class ProgressUpdater implements Runnable
    {
    	final MJProgressBar progressBar = new MJProgressBar();
        
        int value;
        /**
         * Set when the class loads, so the first spoken update comes 5 seconds after that, not at
         * the first tick.
         */
        long lastRead = System.currentTimeMillis();
        
        private final void updateValue( int val )
        {
            value = val;
        }
        
        /**
         * Sets the window title and the bar every time, but the accessible name at most once per
         * 5000 ms, so screen readers are not flooded with a percentage on every change.
         */
        public final void run()
        {
            fDialog.setTitle(value + myRes.getString( "status.title1") );
            
            progressBar.setValue( value );
            long currTime = System.currentTimeMillis();
            if( currTime - lastRead >= 5000 )
            {     
            	fDialog.getAccessibleContext().setAccessibleName(new StringBuffer().append(value).append("%").toString());
                lastRead = currTime;
            }
        }
    }
    
    
    /**************************************************************************/
    /*  Run method for status panel's installing thread = installProducts */
    /**************************************************************************/
    public final void run()
    {
        // Takes the earlier wizard pages off the card panel before installing.
        removePanels();
        
        // An item install failure or an exception in completeInstall makes installProducts return
        // false. The fatal-error path returns here without stopping the slideshow timer.
        if( !installProducts() )
        {
            Installer.fatalError();
            return;
        }

        // In read-only mode, the whole destination tree is made non-writable once all files are in
        // place. The false recurse flag gives the variant that changes plain files as well as
        // folders.
        if( util.getReadOnly() ) {
            setFileLabel( myRes.getString( "silent.readonly") );
            util.debugLevelZero( myRes.getString( "silent.readonly" ) + "\n" );
            setFilesInDirectoryWriteable(new File( util.getDestinationPath() ), false, false);
        }
        // Forces the bar to 100 through the int overload, whatever byte total was reached.
        finishProgress();
        try
        {
            /* Put a one second delay in here to allow the finish progress bar to display */
            Thread.sleep( 1000 );
        } catch( Throwable t ) {
            MessageBox.exception( t );
        }
        // The timer stops before the panel is switched, so no flip runs against a panel that is
        // going away.
        stopStatusTimer();
        try 
		{
			// The switch to the next panel creates and shows Swing components, so it is queued on
			// the event thread rather than run on this worker thread.
			SwingUtilities.invokeLater( new AfterStatusFlipper() );
		} 
		catch( Throwable t )
		{
			MessageBox.exception( t );
		}
	}    
    
	/**
	 * Stops the slideshow in any case. The suspended flag is raised only once the worker thread
	 * exists.
	 */
	void pause()
	{
		/*thread has been started*/
		if(getThread() != null)
		{
            suspended=true;
        }
        
		stopStatusTimer();
	}
        
	/**
	 * Does nothing before activatePanel has created the thread. Otherwise it clears the flag,
	 * wakes anything waiting on this panel, and resumes the slideshow.
	 */
	void restart()
	{
		/*thread has been started*/
		if(getThread() != null)
		{
			suspended=false;
            // notifyAll must be called while holding this object's monitor or it throws
            // IllegalMonitorStateException.
            synchronized(this){
    				notifyAll();
    		}
            startStatusTimer();
		}						
	}
    
    /**
     * Removes the earlier wizard pages by their resource names, leaving the status panel as the
     * active page.
     */
    private static void removePanels() 
    {
        InstallerCardPanel instance = InstallerCardPanel.getInstance();
        instance.removePanel( myRes.getString( "welcome" ) );
		instance.removePanel( myRes.getString( "PLP" ) );
        instance.removePanel( myRes.getString( "licensefile" ) );
        instance.removePanel( myRes.getString( "license" ) );
        instance.removePanel( myRes.getString( "typcust" ) );
        instance.removePanel( myRes.getString( "web" ) );
        instance.removePanel( myRes.getString( "products" ) );
        instance.removePanel( myRes.getString( "service" ) );
        instance.removePanel( myRes.getString( "options" ) );
        instance.removePanel( myRes.getString( "confirm" ) );
    }

    /**
     * Returns true only when every installed item succeeds and completeInstall finishes without an
     * exception. bothSyms is set beforehand so item installs can read it.
     */
    private static boolean installProducts()
    {
        //Determine if extended symbolic math should be installed.
        //Only if Symbolic math toolbox and extended symbolic math are checked
        // does the bothSyms flag become true.
        displayItem extendedSym = null;
        displayItem symtool = null;
        
        //Get displayItem for extended symbolic math
        displayArray.getInstance();
        // getSelectedIndex returns null past the end, so if no name matches, extendedSym leaves
        // the loop as null. A non-null value therefore means the item was found.
        for( int i = 0; ((extendedSym = displayArray.getSelectedIndex( i ))
            != null); i++ )
        {
            if( extendedSym.getName().equalsIgnoreCase( 
                "Extended Symbolic Math" ) )
            {
                break;
            }
        }
        // The second search runs only when the first item was found, and symtool likewise ends up
        // null unless a match exists.
        if (extendedSym != null)
        {
            //Get displayItem for symbolic math toolbox
            for( int i = 0; ((symtool = displayArray.getSelectedIndex( i ))
                != null); i++ )
            {
                if( symtool.getName().equalsIgnoreCase( "Symbolic Math Toolbox" )
                     )
                {
                    break;
                }
            }
            //Both are not null, check to see if both are checked.
            if (symtool != null) 
            {
                // Finding both items is not enough; both must also be checked before the flag is
                // set.
                if (extendedSym.isSelected() && symtool.isSelected()) 
                {
                    util.setbothSyms(true);
                }
            }
        }
    
        productArray.getInstance();
        int num_CDs = productArray.getLastCD();
        // Disks are numbered from 1 to getLastCD. Disk 1 never prompts, because the source path
        // already points at it.
        for( int i=1; i <= num_CDs; i++ )
        {
            CDPathDialog cdDialog;
            int cdReply = 0;
            displayArray.getInstance();
            // The items array is read up to its first null entry. An empty first slot means
            // nothing on this disk, so there is no prompt.
            displayItem[] dItems = displayArray.getItemsForCD( i );
            
            // if not the first CD and not a Web Install
            if( i > 1 && dItems[0] != null && util.isWebInstall() == false )
            {
                String path = util.getSourcePath();
				// drive type 5 is a CD-ROM drive
				if( util.isInteractive() == true && 
					 Win32.GetDriveType(path) == 5 )
				{
					// An interactive install reading from a CD-ROM drive uses the message-box
					// loop, which checks the archives on the drive itself. Every other case uses
					// CDPathDialog to let the user choose a path.
					cdReply = getValidCD( dItems, i );
				}
				else
				{
                    // Prompt for a valid CD path
                    cdDialog = new CDPathDialog( dItems, i, false );
                    cdReply = cdDialog.getReply();
        
                    // Re-prompts, with true marking a retry, until the chosen path is valid or the
                    // reply is 96. A reply of 96 leaves the loop with an unchecked path.
                    while( cdDialog.pathIsValid() == false
                        && cdReply != 96 )
                    {
                        cdDialog = new CDPathDialog( dItems, i, true );
                        cdReply = cdDialog.getReply();
                    }
				}
            }

            // Relies on a null entry after the last item.
            for( int j=0; dItems[j] != null; j++ )
            {
                // Skip items not marked for overwrite.
                if (!dItems[j].getOverwrite())
                {
                    continue;
                }
                
                // A cancelled CD prompt only advances the progress bar
                if( cdReply == 96 )
                {
                    // Counts the skipped item's size as done, so the bar still reaches the end
                    // after the user declines a disk.
                    updateProgress(( dItems[j].getSpace() * 1024L * 1024L ));
                }
                else
                {
                    String itemName0D = dItems[j].getName();
                    
                    // A failed item ends the whole install at once, skipping later items and
                    // completeInstall.
                    if( !dItems[j].getProductItem().installProduct() )
                    {
                        // Unrecoverable error occurred, cancel install process
                        return false;
                    }
                    
                    
                    /*****    Add POST installation code HERE    ******/
                    postInstallProducts( itemName0D );
                }
            }
        }

        // Any exception during the final setup is reported, and install failure is returned so run
        // takes the fatal-error path.
        try 
        {
            completeInstall();
            return true;
        } catch ( Throwable t ) {
            MessageBox.exception( t );
        }
        return false;
    }
    /**
     * True only if every item up to the first null has an archive that exists as a regular file.
     * An empty array, or one whose first entry is null, counts as valid.
     */
    private static boolean pathIsValid( displayItem[] dItems )
    {
        File test0D;
        boolean validPath = true;
        for( int i=0; i < dItems.length && dItems[i] != null; i++ )
        {
            test0D = dItems[i].getArchiveFile();
            if( validPath && (test0D == null || !test0D.isFile()) )
            {
                validPath = false;
                break;
            }
        }
        return validPath;
    }
    /**
     * Asks for disk number disk and keeps asking with the not-found text until the archives are
     * readable or the reply is 96. The returned reply tells installProducts whether to install or
     * just count progress.
     */
    private static int getValidCD( displayItem[] dItems, int disk )
    {
        int reply;
        Object[] arguments = { new Integer( disk ) };
        reply = MessageBox.infoAlert(myRes.getString("nextcd.title"),
            new MessageFormat(myRes.getString("cdrom.text")).format(arguments),
            97).getReply();
        setFileLabel( myRes.getString( "scanning" ) );
        // The scanning label stays up while the first validity check runs. It is cleared before
        // each later prompt.
        while( reply != 96 
            && pathIsValid( dItems ) == false )
        {
            setFileLabel( "" );
            reply = MessageBox.infoAlert(myRes.getString("nextcd.title"),
                new MessageFormat(myRes.getString("cdnotfound.text")).format(arguments),
                97).getReply();
        }
        return reply;
    }
    
    /**
     * Looks for an optional per-product class whose name is the product name with spaces and
     * hyphens turned into underscores. For example, "Foo Bar-Baz" maps to
     * com.mathworks.installer.Foo_Bar_Baz. Its postInstall gets the installed version.
     */
    private static boolean postInstallProducts( String nameOfProduct )
    {
    	//replaces spaces with underscore
		String product = nameOfProduct.replace(' ', '_');
		//replaces hyphen with underscore
		product = product.replace('-','_');
	  	
		if( product != null )
		{
	  		MathworksProduct productToInstall;
	  		try {
					// Any failure here returns true: a missing class, a failed instantiation, or a
					// class that is not a MathworksProduct. Products without a hook therefore
					// count as done.
					productToInstall = ( MathworksProduct )
						Class.forName( "com.mathworks.installer." + product ).newInstance();
	  		} catch ( Throwable t ) {
	  			// If there is no .class file then this is okay
	  			// Just return true, nothing needs to happen
	  			return true;
	  		}
	    	//getInstalledList  
	  		Installer.getInstalledList();
	  		
	    	// The version is looked up under the original name, with spaces and hyphens kept.
	    	// getInstalledList is called first, and its return value is not used.
	    	return productToInstall.postInstall( InstalledList.getVersionOfProduct( nameOfProduct ) );
		}
		else
		{
	    	return true;
	  	}
	    
    }
    
    /**
     * Runs after all items are installed. Licensing always runs. Work folder, path file,
     * uninstaller, registry, associations and shortcuts run only when util.getUpdate() is false.
     * The installed list is written at the end in both cases.
     */
    private static void completeInstall()
    {
        setProductLabel( myRes.getString( "complete.label" ) );
        setFileLabel( "" );

        util.debugLevelOne( myRes.getString( "install.license" ) );
        licenseUtil.updateLicenseFiles();
        licenseUtil.installFlexService();
        
        // An update skips all the per-machine setup below.
        if (!util.getUpdate()){
        	
        /* Create work directory */
        boolean matlabSelected = displayArray.isMatlabSelected();
        if( matlabSelected )
        {
            // Creates the work folder, which CreateShortcut later uses as each shortcut's start-in
            // folder.
            File workDir = new File( util.getDestinationPath() + "work" );
            workDir.mkdir();
        }
        
        /* Create and install pathdef.m if individual or concurrent client */
        if( licenseUtil.isIndividual() || licenseUtil.isConcurrentClient() )
        {
            util.debugLevelZero( myRes.getString( "install.pathdef" ) );
            // A path-file failure is reported. In batch mode, Installer.doneNow is also called;
            // otherwise setup goes on.
            if( !pathdef.generatePathdef() )
            {
                MessageBox.errorAlert(myRes.getString( "installalert.error" ),
                    myRes.getString( "installalert.pathdef" ),
                    99 );
                if( util.getBat() )
                {
                    Installer.doneNow();
                }
            }
        }
        
        /* Set name and company */
        util.setCompany( CustomerInfoPanel.getCompany() );
        // Name and company must be set before BurnInfoIntoImage, which reads them back from util.
        util.setName( CustomerInfoPanel.getCustomer() );
        
        /* Install Uninstaller and add values to Add/Remove */
        if( matlabSelected || displayArray.onlyLicenseManager() )
        {
            // The uninstaller is copied and registered for the main product, or for a
            // license-manager-only install.
            installUninstaller();
        }
        
        /* Disable cancel button on status panel */
        disableCancelButton();
        
        /* MATLAB specific setup */
        if( matlabSelected )
        {
        	// Hiding the cancel button here keeps the registry and shortcut steps that follow from
        	// being interrupted part-way.
        	BurnInfoIntoImage();			/* Burn-in customer info into matlab.exe */
			util.addBintoPath();
            doMatlabRegistryStuff();		/* Registry Keys */
			util.RegOLEServer();			// Register matlab OLE server
            DeleteR13Shortcuts();			// delete matlab 6.5.1 and 6.5.1 student shortcuts from Desktop, Start Menu, & MATLAB root
        }
        else
        {
            // Without the main product, the root-folder shortcut is turned off so CreateShortcut
            // does not make it.
            util.setMLRootShortcut( false );
        }
        PreUpdateFileAssociations();		/* Register file associations */
        CreateShortcut();					/* Create Desktop, Quick Launch, & Start Menu Shortcuts */
        } 
        // Writes out the installed list, including every shortcut added through
        // InstalledList.addFileToList above.
        Installer.getInstalledList().updateFile();
    }
    
    /* Hook to burn info into matlab.exe */
	private static void BurnInfoIntoImage()
    {
        util.debugLevelOne( myRes.getString( "install.burn" ) );
		// The executable is made writable first so mwinstall.ModExe can be given the path together
		// with the stored name and company.
		String imageName = util.getDestinationPath() + "bin\\win32\\matlab.exe";
		File f = new File(imageName);
		util.setFileWriteable(f , true);
		mwinstall.ModExe( imageName, util.getName(), util.getCompany() );
    }
    
    /* Registry Keys - Update Path */
    private static void doMatlabRegistryStuff()
    {
		// Records the install root under a version-keyed machine key and the executable under App
		// Paths, then creates an empty per-user key for the selected version.
		String MATLABPATH = util.getDestinationPath();
		displayArray.getInstance();
        String VERSION2D = displayArray.getSelectedMatlabVersion();

        /* Windows default path */
        util.debugLevelZero( myRes.getString( "install.registry.matlab" ) );
        RegistryKey rkm = new RegistryKey( "HKEY_LOCAL_MACHINE",
            "SOFTWARE\\MathWorks\\MATLAB\\" + VERSION2D,
            "MATLABROOT" );
        rkm.setValue( MATLABPATH );
        rkm = new RegistryKey( "HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab"
            + ".exe" );
        rkm.setValue( MATLABPATH + "bin\\win32\\matlab.exe" );
        
        rkm = new RegistryKey( "HKEY_CURRENT_USER",
            "SOFTWARE\\MathWorks\\MATLAB" + VERSION2D );
        rkm.create();
    }
    /*  Delete desktop, start menu , & MATLAB root shortcuts to 6.5.1, 6.5.1 Student  installations */
    private static void DeleteR13Shortcuts()
    {
    	//strings for desktop
    	StringBuffer desktopBuffer = new StringBuffer(256);
    	// Lowercasing both the destination and each shortcut target makes the match
    	// case-insensitive. Only shortcuts that point into this install folder are deleted.
    	String MATLABPATHLC = util.getDestinationPath().toLowerCase();
    	Win32.GetSpecialFolderPath("desktop", desktopBuffer);
    	
    	//strings for start menu
    	String subFolder651 = "MATLAB 6.5.1";
    	String subFolder651student = "MATLAB Student 6.5.1";
    	String SMstudentSub[] = new String[]{"\\M-file Editor.lnk",
    											"\\Uninstall MATLAB 6.5.1.lnk",
    											"\\MATLAB Student 6.5.1.lnk"};
    	String SM651Sub[] = new String[]{"\\M-file Editor.lnk",
    									 "\\Uninstall MATLAB 6.5.1.lnk",
    									 "\\MATLAB 6.5.1.lnk"};
    	  	
    	//strings for desktop shortcuts
    	String DesktopShortcuts[] = new String[]{"\\MATLAB Student 6.5.1.lnk",
    											 "\\MATLAB 6.5.1.lnk"};

    	//check desktop for shortcuts created by 6.5.1 or 6.5.1Student
    	for(int i=0; i < DesktopShortcuts.length; i++)
    	{
    		String shortCut = new String (desktopBuffer.toString() + DesktopShortcuts[i]);
	    	StringBuffer target = new StringBuffer(256);
	    	File createfile = new File(shortCut);
	    	Win32.GetShortCutTarget(shortCut, target);
	        // Needs both a file that exists and a target that contains the install path; shortcuts
	        // that point elsewhere are left alone.
	        if( createfile.exists()  && ((target.toString()).toLowerCase()).indexOf(MATLABPATHLC) > -1 )
	    	{
	            util.DeleteSingleFile( createfile );
		        silent.OutputData( "Deleted shortcut: " + shortCut + "\n");
	    	}
    	}
    	//Delete start menu folders containing obsolete sub folders
    	StringBuffer SMPath = new StringBuffer(256);
    	Win32.GetSpecialFolderPath("startmenu", SMPath);
    	// Start menu cleanup works on two older-release folders in turn, each with its own list of
    	// known shortcut names.
    	String fullPath651student = new String(SMPath + "\\" + subFolder651student);
    	
    	for(int i = 0; i< SMstudentSub.length; i++)
    	{
    		//get first shortcut in list
    		String shortCut = new String(fullPath651student + SMstudentSub[i]);
	    	StringBuffer target = new StringBuffer(256);      
	        File createfile = new File(shortCut);
			Win32.GetShortCutTarget(shortCut, target); 	
			String targetLC =  (target.toString()).toLowerCase();
	        if(createfile.exists() && targetLC.indexOf(MATLABPATHLC) > -1)
	        {
	            util.DeleteSingleFile( createfile );
	            silent.OutputData("Deleted shortcut: " + shortCut + "\n"); 
	        }
	        //delete directory if it exists and is empty
	        File test = new File(fullPath651student) ;
	        String[] contents = test.list();
	        // Checked after each shortcut, so the folder is removed as soon as it becomes empty. A
	        // missing folder lists as null and is skipped.
	        if( test.isDirectory() && contents != null && contents.length == 0 )
	        {
	            util.DeleteDirectory( test );
	        }
    	}
		
    	String fullPath651 = new String(SMPath + "\\" + subFolder651);
	    for(int i = 0; i< SM651Sub.length; i++)
	    {
	    	String shortCut = new String(fullPath651 + SM651Sub[i]);
	    	StringBuffer target = new StringBuffer(256);      
	    	File createfile = new File(shortCut);
			Win32.GetShortCutTarget(shortCut, target); 	
			String targetLC =  (target.toString()).toLowerCase();
	        if(createfile.exists() && targetLC.indexOf(MATLABPATHLC) > -1)
	        {
	            util.DeleteSingleFile( createfile );
	            silent.OutputData("Deleted shortcut: " + shortCut + "\n"); 
	        }
	        //delete directory if it exists and is empty
	        File test = new File(fullPath651) ;
	        String[] contents = test.list();
	        if( test.isDirectory() && contents != null && contents.length == 0 )
	        {
	            util.DeleteDirectory( test );
	        }
    	}
    	// delete Matlab root shortcuts
        String MATLABRoot[] = new String[]{"\\MATLAB Student 6.5.1.lnk", "\\MATLAB 6.5.1.lnk"};
        // Shortcuts in the install root are deleted by name alone, without checking their target.
        for (int i=0; i < MATLABRoot.length; i++)
        {
        	 String shortCut = new String(util.getDestinationPath() + MATLABRoot[i]);
        	 File createfile = new File(shortCut);
 	         if(createfile.exists() )
 	         {
 	        	util.DeleteSingleFile(createfile);
 		        silent.OutputData("Deleted shortcut: " + shortCut + "\n");
 	         }
        }
    }

    /**
     * Registers each file type enabled in util. In a typical install, a type whose existing keys
     * hold values that are neither the expected one nor empty is treated as taken, and regWarn is
     * asked first. Otherwise the keys are written directly.
     */
    private static void PreUpdateFileAssociations()
    {
        RegistryKey rk1;
        RegistryKey rk2;
        RegistryKey rk3;
        RegistryKey rk4;
        String MATLABPATH = util.getDestinationPath();
        String MATLABPATHLC = MATLABPATH.toLowerCase();

        // regWarn returns true only on a reply of 98. From then on the ownership checks are
        // skipped, and later types are overwritten without asking.
        boolean warningShown = false;

        /* Create Key to register the applications */
        util.debugLevelZero( myRes.getString( "install.registry" ) );
        // Setting NoOpenWith and creating the editor's Applications key happen on every run,
        // before any per-type check.
        rk1 = new RegistryKey( "HKEY_CLASSES_ROOT", 
            "Applications\\matlab.exe", 
            "NoOpenWith");
        rk1.setValue( "" );
        rk1 = new RegistryKey( "HKEY_CLASSES_ROOT", 
            "Applications\\meditor.exe" );
        rk1.create();
        
        if( util.getM() )
        {
            rk1 = new RegistryKey( "HKEY_CLASSES_ROOT", ".m" );
            rk2 = new RegistryKey( "HKEY_CLASSES_ROOT", "mfile" );
            rk3 = new RegistryKey( "HKEY_CLASSES_ROOT", "mfile\\DefaultIcon" );
            rk4 = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "mfile\\Shell\\open\\command" );
            // One clause per key: a value counts as foreign when it is neither the expected value
            // nor empty. For example, an .m key set to "textfile" triggers the warning, while an
            // unset one does not.
            if( util.isTypical() && !warningShown && (
                   ( !rk1.valueEquals( "mfile" ) &&
                     !rk1.valueEquals( "" ) ) ||
                   ( !rk2.valueEquals( "MATLAB M-file" ) &&
                     !rk2.valueEquals( "" ) ) ||
                   ( !rk3.valueEquals( MATLABPATHLC + "bin\\win32\\m.ico,0" ) &&
                     !rk3.valueEquals( "" ) ) ||
                   ( !rk4.valueEquals( MATLABPATHLC + 
                        "bin\\win32\\meditor.exe \"%1\"" ) &&
                     !rk4.valueEquals( "" ) ) ) )
            {
                // The current open command is passed along so regWarn can pick its message.
                warningShown = regWarn( ".m", rk4.getValue() );
            }
            else
            {
                UpdateFileAssociation( ".m" );
            }

        }
        if( util.getMat() )
        {
            rk1 = new RegistryKey( "HKEY_CLASSES_ROOT", ".mat" );
            rk2 = new RegistryKey( "HKEY_CLASSES_ROOT", "matfile" );
            rk3 = new RegistryKey( "HKEY_CLASSES_ROOT", "matfile\\DefaultIcon" );
            rk4 = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "matfile\\Shell\\open\\command" );
            if( util.isTypical() && !warningShown && (
                   ( !rk1.valueEquals( "matfile" ) &&
                     !rk1.valueEquals( "" ) ) ||
                   ( !rk2.valueEquals( "MATLAB data file" ) &&
                     !rk2.valueEquals( "" ) ) ||
                   ( !rk3.valueEquals( MATLABPATHLC + "bin\\win32\\mat.ico,0" ) &&
                     !rk3.valueEquals( "" ) ) ||
                   ( !rk4.valueEquals( MATLABPATHLC + 
                        "bin\\win32\\matlab.exe -r load('\"%1\"')" )  &&
                     !rk4.valueEquals( "" ) ) ) )
            {
                warningShown = regWarn( ".mat", rk4.getValue() );
            }
            else
            {
                UpdateFileAssociation( ".mat" );
            }
        }
        if( util.getP() )
        {
            rk1 = new RegistryKey( "HKEY_CLASSES_ROOT", ".p" );
            rk2 = new RegistryKey( "HKEY_CLASSES_ROOT", "pfile" );
            rk3 = new RegistryKey( "HKEY_CLASSES_ROOT", "pfile\\DefaultIcon" );
            // .p has no open command, so only three keys are compared.
            if( util.isTypical() && !warningShown && (
                   ( !rk1.valueEquals( "pfile" ) &&
                     !rk1.valueEquals( "" ) ) ||
                   ( !rk2.valueEquals( "MATLAB P-file" ) &&
                     !rk2.valueEquals( "" ) ) ||
                   ( !rk3.valueEquals( MATLABPATHLC + "bin\\win32\\p.ico,0" ) &&
                     !rk3.valueEquals( "" ) ) ) )
            {
                // A null command makes regWarn use the second message.
                warningShown = regWarn( ".p", null );
            }
            else
            {
                UpdateFileAssociation( ".p" );
            }
        }
        if( util.getMdl() )
        {
            rk1 = new RegistryKey( "HKEY_CLASSES_ROOT", ".mdl" );
            rk2 = new RegistryKey( "HKEY_CLASSES_ROOT", "mdlfile" );
            rk3 = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "mdlfile\\DefaultIcon" );
            rk4 = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "mdlfile\\Shell\\open\\command" );
            if( util.isTypical() && !warningShown && (
                   ( !rk1.valueEquals( "mdlfile" ) &&
                     !rk1.valueEquals( "" ) ) ||
                   ( !rk2.valueEquals( "Simulink model file" ) &&
                     !rk2.valueEquals( "" ) ) ||
                   ( !rk3.valueEquals( MATLABPATHLC + "bin\\win32\\mdl.ico,0" ) &&
                     !rk3.valueEquals( "" ) ) ||
                   ( !rk4.valueEquals( MATLABPATHLC + 
                        "bin\\win32\\matlab.exe -r open('\"%1\"')" ) &&
                     !rk4.valueEquals( "" ) ) ) )
            {
                warningShown = regWarn( ".mdl", rk4.getValue() );
            }
            else
            {
                UpdateFileAssociation( ".mdl" );
            }
        }
        if( util.getFig() )
        {
            rk1 = new RegistryKey( "HKEY_CLASSES_ROOT", ".fig" );
            rk2 = new RegistryKey( "HKEY_CLASSES_ROOT", "figfile" );
            rk3 = new RegistryKey( "HKEY_CLASSES_ROOT", "figfile\\DefaultIcon" );
            rk4 = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "figfile\\Shell\\open\\command" );
            if( util.isTypical() && !warningShown && (
                   ( !rk1.valueEquals( "figfile" ) &&
                     !rk1.valueEquals( "" ) ) ||
                   ( !rk2.valueEquals( "MATLAB figure file" ) &&
                     !rk2.valueEquals( "" ) ) ||
                   ( !rk3.valueEquals( MATLABPATHLC + "bin\\win32\\fig.ico,0" ) &&
                     !rk3.valueEquals( "" ) ) ||
                   ( !rk4.valueEquals( MATLABPATHLC + 
                        "bin\\win32\\matlab.exe -r open('\"%1\"')" ) &&
                     !rk4.valueEquals( "" ) ) ) )
            {
                // The result is not stored here because no file type is handled after this one.
                regWarn( ".fig", rk4.getValue() );
            }
            else
            {
                UpdateFileAssociation( ".fig" );
            }
        }
    }

    /**
     * Warns that a file type is already associated elsewhere. The first message is used when the
     * current command names one of this product's executables, and the second otherwise.
     */
    private static boolean regWarn( String string, String command )
    {
        MessageBox theMessageBox;
        int reply = 0;
        Object[] arguments = { string };

        if ( command != null && ( command.indexOf( "matlab.exe" ) != -1 ||  
            command.indexOf( "meditor.exe" ) != -1 ) )
        {
            theMessageBox = MessageBox.warningAlert( 
                myRes.getString( "filealert.title" ),
                new MessageFormat(myRes.getString( "filealert.message1"
                    )).format( 
                    arguments ),
                98);
        }
        else
        {
            theMessageBox = MessageBox.warningAlert( 
                myRes.getString( "filealert.title" ),
                new MessageFormat(myRes.getString( "filealert.message2"
                    )).format( 
                    arguments ),
                98);
        }

        // Non-interactive installs never read the reply, so it stays 0.
        if ( util.isInteractive() )
        {
            reply  = theMessageBox.getReply();
        }

        // Reply 98 writes the association and returns true, which turns off further checks. Reply
        // 0 writes it and returns false. Any other reply leaves the existing association alone.
        if( reply == 98 )
        {
            UpdateFileAssociation( string );
            return true;
        }
        else if( reply == 0 )
        {
            UpdateFileAssociation( string );
        }
        return false;
    }

    /**
     * Writes the registry keys for one extension and then tells the shell. The shell is notified
     * once per call, even for an unknown extension that writes nothing.
     */
    private static void UpdateFileAssociation(String fileType)
    {
        String installPath = util.getDestinationPath();
        RegistryKey rk; 

        // Each branch points the extension at a type key, then fills in that type's description,
        // icon, friendly name and, except for .p, the open command.
        if (fileType.equals(".m"))
        { //.m
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", ".m" );
            rk.setValue( "mfile" );
            // Only .m also gets a perceived type and a content type, marking it as plain text.
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", ".m", "PerceivedType" );
            rk.setValue( "Text" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", ".m", "Content Type" );
            rk.setValue( "text/plain" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                ".m\\OpenWithProgids\\mfile" );
            rk.create();
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                ".m\\OpenWithList\\meditor.exe" );
            rk.create();

            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "mfile" );
            rk.setValue( "MATLAB M-file" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "mfile\\DefaultIcon" );
            rk.setValue( installPath + "bin\\win32\\m.ico,0" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "mfile", 
                "FriendlyTypeName" );
            // The friendly name points at a string resource inside the executable. Each type uses
            // a different index.
            rk.setValue( "@" + installPath + "bin\\win32\\matlab.exe,-"
                + "58" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "mfile\\Shell\\Open\\command" );
            rk.setValue( installPath + "bin\\win32\\meditor.exe \"%1\""
                );
        }
        else if (fileType.equals(".mat"))
        { //.mat
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", ".mat" );
            rk.setValue( "matfile" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                ".mat\\OpenWithProgids\\matfile" );
            rk.create();
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                ".mat\\OpenWithList\\matlab.exe" );
            rk.create();

            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "matfile" );
            rk.setValue( "MATLAB data file" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "matfile\\DefaultIcon" );
            rk.setValue( installPath + "bin\\win32\\mat.ico,0" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "matfile", 
                "FriendlyTypeName" );
            rk.setValue( "@" + installPath + "bin\\win32\\matlab.exe,-"
                + "59" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "matfile\\Shell\\open\\command" );
            rk.setValue( installPath 
                + "bin\\win32\\matlab.exe -r load('\"%1\"')" );
        }
        else if (fileType.equals(".p"))
        { //.p
            // .p gets neither an open command nor open-with entries.
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", ".p" );
            rk.setValue( "pfile" );

            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "pfile" );
            rk.setValue( "MATLAB P-file" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "pfile\\DefaultIcon" );
            rk.setValue( installPath + "bin\\win32\\p.ico,0" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "pfile", 
                "FriendlyTypeName" );
            rk.setValue( "@" + installPath + "bin\\win32\\matlab.exe,-"
                + "60" );
        }
        else if (fileType.equals(".mdl"))
        { //.mdl
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", ".mdl" );
            rk.setValue( "mdlfile" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                ".mdl\\OpenWithProgids\\mdlfile" );
            rk.create();
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                ".mdl\\OpenWithList\\matlab.exe" );
            rk.create();

            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "mdlfile" );
            rk.setValue( "Simulink model file" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "mdlfile\\DefaultIcon" );
            rk.setValue( installPath + "bin\\win32\\mdl.ico,0" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "mdlfile", 
                "FriendlyTypeName" );
            rk.setValue( "@" + installPath + "bin\\win32\\matlab.exe,-"
                + "61" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "mdlfile\\Shell\\open\\command" );
            rk.setValue( installPath 
                + "bin\\win32\\matlab.exe -r open('\"%1\"')" );
        }
        else if (fileType.equals(".fig"))
        { //.fig
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", ".fig" );
            rk.setValue( "figfile" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                ".fig\\OpenWithProgids\\figfile" );
            rk.create();
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                ".fig\\OpenWithList\\matlab.exe" );
            rk.create();

            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "figfile" );
            rk.setValue( "MATLAB figure file" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "figfile\\DefaultIcon" );
            rk.setValue( installPath + "bin\\win32\\fig.ico,0" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", "figfile", 
                "FriendlyTypeName" );
            rk.setValue( "@" + installPath + "bin\\win32\\matlab.exe,-"
                + "62" );
            rk = new RegistryKey( "HKEY_CLASSES_ROOT", 
                "figfile\\Shell\\open\\command" );
            rk.setValue( installPath 
                + "bin\\win32\\matlab.exe -r open('\"%1\"')" );
        }
        /* Tell shell to update */
        Win32.NotifyShellofAssociationChange();
    }

    /**
     * Makes the shortcuts enabled in util and records each one in the installed list under the
     * same group name so it can be removed later. Batch mode returns before creating anything.
     */
    private static void CreateShortcut()
    {
		String MATLABPATH = util.getDestinationPath();
		displayArray.getInstance();
		String VERSION2D = displayArray.getSelectedMatlabVersion();
        Installer.getInstalledList();

        if( util.getBat() )
        {
            return;
        }
        util.debugLevelZero( myRes.getString( "install.shortcut" ) );

        /* Name for shortcut and start menu folder */
        String subFolder;
        String shortCut;
        // Student licenses get a different shortcut and folder name, which installUninstaller
        // mirrors for its display name.
        if( licenseUtil.isStudent() )
        {
            subFolder = "MATLAB Student " + VERSION2D;
            shortCut = "MATLAB Student " + VERSION2D + ".lnk";
        }
        else
        {
            subFolder = "MATLAB " + VERSION2D;
            shortCut = "MATLAB " + VERSION2D + ".lnk";
        }

        if( util.getDesktopShortcut() )
        {
            Win32.CreateDesktopShortcut( MATLABPATH + "bin\\win32\\matlab.exe", 
                shortCut, 
                MATLABPATH + "work" );
            StringBuffer desktopPath = new StringBuffer(256);
            Win32.GetSpecialFolderPath("desktop", desktopPath);
            // The desktop shortcut is recorded by its full path, built from the special folder.
            InstalledList.addFileToList( desktopPath + "\\" + shortCut, "MATLAB" );
            util.debugLevelTwo( myRes.getString( "install.shortcut.desktop" ) + shortCut );
        }

        if( util.getMLRootShortcut() )
        {
            Win32.CreateMLRootShortcut( MATLABPATH, 
                MATLABPATH + "bin\\win32\\matlab.exe", 
                shortCut, 
                MATLABPATH + "work" );
            // The root shortcut is recorded by its file name only.
            InstalledList.addFileToList( shortCut, "MATLAB" );
            util.debugLevelTwo( myRes.getString( "install.shortcut.root" ) + shortCut );
        }

        if( util.getQuickLaunchShortcut() )
        {
            Win32.CreateQuickLaunchShortcut( MATLABPATH + "bin\\win32\\matlab.exe", 
                "Launch " + shortCut, 
                MATLABPATH + "work" );
            StringBuffer quickLaunchPath = new StringBuffer(256);
            Win32.GetSpecialFolderPath("quicklaunch", quickLaunchPath);
            // The quick-launch folder is built by appending a fixed subpath to the special folder,
            // and the shortcut name gets a "Launch " prefix, matching the name it was created
            // with.
            InstalledList.addFileToList( quickLaunchPath 
                + "\\Microsoft\\Internet Explorer\\Quick Launch\\" + "Launch " + shortCut, 
                "MATLAB" );
            util.debugLevelTwo( myRes.getString( "install.shortcut.quicklaunch" ) + shortCut );
        }

        if( util.getStartMenuShortcuts() )
        {
            Win32.CreateStartMenuShortcut( MATLABPATH + "bin\\win32\\matlab.exe", 
                shortCut, 
                MATLABPATH + "work", 
                subFolder );
            StringBuffer startMenuPath = new StringBuffer(256);
            Win32.GetSpecialFolderPath("startmenu", startMenuPath);
            String startFolder = startMenuPath + "\\" + subFolder + "\\";
            InstalledList.addFileToList( startFolder + shortCut, "MATLAB" );
            util.debugLevelTwo( myRes.getString( "install.shortcut.start" ) + shortCut );

            // For example, an extended release of "14" gives "R14 Uninstaller.lnk".
            String uninstallShortCut = "R" + util.getExtendedRelease() + " Uninstaller.lnk";
            Win32.CreateStartMenuShortcut( MATLABPATH + "uninstall\\uninstall.exe", 
                uninstallShortCut, 
                MATLABPATH + "uninstall", 
                subFolder );
            InstalledList.addFileToList( startFolder + uninstallShortCut, "MATLAB" );
            util.debugLevelTwo( myRes.getString( "install.shortcut.start" ) + uninstallShortCut );

            String editorShortCut = "M-file Editor.lnk";
            Win32.CreateStartMenuShortcut( MATLABPATH + "bin\\win32\\meditor.exe", 
                editorShortCut, 
                MATLABPATH + "bin\\win32", 
                subFolder );
            InstalledList.addFileToList( startFolder + editorShortCut, "MATLAB" );
            util.debugLevelTwo( myRes.getString( "install.shortcut.start" ) + editorShortCut );

            // The start menu folder itself is recorded after the three shortcuts inside it.
            InstalledList.addFileToList( startFolder, "MATLAB" );
        }
    }

    /**
     * Copies the uninstaller and its bin and java folders into the install folder, then writes the
     * Add/Remove Programs entries.
     */
    private static void installUninstaller()
    {
		String MATLABPATH = util.getDestinationPath();
        String matlabDisplay;
        displayArray.getInstance();
        String VERSION2D = displayArray.getSelectedMatlabVersion();
        
        if( licenseUtil.isStudent() )
        {
            matlabDisplay = "MATLAB Student " + VERSION2D;
        }
        else
        {
            matlabDisplay = "MATLAB " + VERSION2D;
        }

        util.debugLevelZero( myRes.getString( "install.uninstaller" ) );
        File destDir;
        File uninstall_files;
        File bin_files;
        File java_files;
        // A copy failure is reported, but the registry entries below are still written.
        try
        {
            /* Copy the uninstaller and its bin and java files */
            uninstall_files = new File( util.getSourcePath() + "uninstall" );
            destDir = new File( util.getDestinationPath() + "uninstall" );
            util.copyFiles( uninstall_files, destDir );
    
            bin_files = new File( util.getTempSource() + "\\bin" );
            destDir = new File( util.getDestinationPath() + "uninstall\\bin" );
            util.copyFiles( bin_files, destDir );
    
            java_files = new File( util.getTempSource() + "\\java" );
            destDir = new File(  util.getDestinationPath() 
                + "uninstall\\java" );
            util.copyFiles( java_files, destDir );
        } catch( Throwable t ) {
            MessageBox.exception( t );
        }

        /* Add/Remove registry stuff */
        String fullKey = "Software\\Microsoft\\Windows\\CurrentVersion"
            + "\\Uninstall\\MatlabR" + util.getExtendedRelease();
        // All values go under one key named from the extended release, so each release gets its
        // own entry.
        RegistryKey rkm = new RegistryKey( "HKEY_LOCAL_MACHINE", fullKey,
            "DisplayName" );
        rkm.setValue( matlabDisplay );
        rkm = new RegistryKey( "HKEY_LOCAL_MACHINE", fullKey,
            "UninstallString" );
        // The uninstaller is passed the install root as its argument.
        rkm.setValue( MATLABPATH + "uninstall\\uninstall.exe "
                + MATLABPATH );
        rkm = new RegistryKey( "HKEY_LOCAL_MACHINE", fullKey,
            "DisplayIcon" );
        rkm.setValue( MATLABPATH + "bin\\win32\\matlab.ico" );

        /* Add/Remove Keys */
        rkm = new RegistryKey( "HKEY_LOCAL_MACHINE", fullKey,
            "InstallLocation" );
        rkm.setValue( MATLABPATH );
        rkm = new RegistryKey( "HKEY_LOCAL_MACHINE", fullKey,
            "DisplayVersion" );
        rkm.setValue( VERSION2D );
        rkm = new RegistryKey( "HKEY_LOCAL_MACHINE", fullKey,
            "URLInfoAbout" );
        rkm.setValue( "www.vendor.example" );
        rkm = new RegistryKey( "HKEY_LOCAL_MACHINE", fullKey,
            "Publisher" );
        rkm.setValue( "Example Vendor" );
        rkm = new RegistryKey( "HKEY_LOCAL_MACHINE", fullKey,
            "Contact" );
        rkm.setValue( "support@vendor.example" );
    }
    
    /**************************************************************************/
    /*  Set the writeable state of all files in a directory */
    /**************************************************************************/
    private void setFilesInDirectoryWriteable(File currentDir, boolean canWrite, boolean recurse)
    {
        // Children are handled before their parent directory, and the parent is always set last.
        // Subdirectories are always descended into, whatever the flag.
        String[] children = currentDir.list();
        for (int i=0; i<children.length; i++) {
            File temp = new File(currentDir.getAbsolutePath() + "\\" + children[i]);
            // Directories are always changed after their contents.
            if (temp.isDirectory()) {
                setFilesInDirectoryWriteable(temp, canWrite, recurse);
                util.setFileWriteable(temp, canWrite);
            }
            else if (!recurse){
                // Plain files are changed only when recurse is false. With true, only directories
                // are touched.
                util.setFileWriteable(temp, canWrite);
            }
        }
        util.setFileWriteable(currentDir, canWrite);
    }

    /**
     * Runs on the event thread once the install ends. It shows the notes panel if setup is still
     * needed, otherwise the completion panel, and then continues any silent install.
     */
    private static final class AfterStatusFlipper implements Runnable {
        public void run() {
            // Makes sure the notes panel exists before its static needSetup check.
            NotesPanel.getInstance();
            if( NotesPanel.needSetup() )
            {
                NotesPanel instance = NotesPanel.getInstance();
                instance.activatePanel();
            }
            else
            {
                CompletePanel instance = CompletePanel.getInstance();
                instance.activatePanel();
            }
            Installer.doSilentInstall();
        }
    }

    /**
     * Uses the int overload directly, so the bar shows 100 while percent keeps its last byte-based
     * value.
     */
    private static void finishProgress( )
    {
        updateProgress( 100 );
    }
    
    /**
     * Adds b bytes to the running total and pushes a new percentage only when it is higher than
     * the last one. Exceptions are shown rather than thrown back to the worker thread.
     */
    static void updateProgress(float b) 
	{
		try {
			// A total of zero would divide by zero, so progress is ignored entirely in that case.
			if( fTotalDecompressed > 0 ){
			int intTotal = 10;
			fTotalExtracted += b;
			

			float currentTotal = (float)Math.pow(intTotal, 5);
			// Both terms are divided by 100000, which cancels out, leaving 99 times the done
			// fraction. For example, 104857600 of 209715200 bytes gives 49.5, cut to 49. The float
			// path therefore tops out at 99 until finishProgress.
			int newPercent = (int) (99 * (fTotalExtracted / currentTotal) / ((fTotalDecompressed ) /currentTotal ));

			if(newPercent > percent)
			{
				percent = newPercent;
				// percent is an int, so this calls the int overload and does not recurse into this
				// method.
				updateProgress( percent );
			}
			}
		}
		catch( Throwable t )
		{
			MessageBox.exception( t );
		}
	}	
    
    private static void updateProgress( int newPercent ) {
        try {
            // Values over 100 are dropped, so too large a total never overfills the bar.
            if( newPercent <= 100 ) {
            progressUpdater.updateValue( newPercent );
            SwingUtilities.invokeLater( progressUpdater );
            }
        }
        catch( Throwable t )
        {
            MessageBox.exception( t );
        }
    }
    /**
     * Reports the last byte-based percentage, which finishProgress does not change.
     */
    int getProgress() {
        return percent;
    }
    /**
     * Repeats are turned on on every start, so a restart after pause resumes periodic flips.
     */
    private void startStatusTimer()
    {
        fTimer.setRepeats(true);
        fTimer.start();
    }
    private void stopStatusTimer()
    {
        fTimer.stop();
    }
    /**
     * Safe to call from the worker thread, because the text change is queued on the event thread.
     */
    static void setProductLabel( String label )
    {
        try {
            SwingUtilities.invokeLater( new LabelUpdater( fProductLabel, label ) );
        } catch( Throwable t ) {
            MessageBox.exception( t );
        }
    }
    static void setFileLabel( String label )
    {
        try {
            SwingUtilities.invokeLater( new LabelUpdater( fFileLabel, label ) );
        } catch( Throwable t ) {
            MessageBox.exception( t );
        }
    }
    private static Thread getThread()
    {
        return statusThread;
    }
    /**
     * Captures the label and its text when queued, so label updates apply in the order they were
     * requested.
     */
    private static final class LabelUpdater implements Runnable 
    {
        final MJLabel theLabel;
        final String value;
        
        private LabelUpdater( MJLabel l, String i )
        {
            theLabel  = l;
            value = i;
        }
        public final void run() 
        {
            theLabel.setText( value );
        }
    }
    /**
     * Reacts only to the "cancel" command set in the constructor, handing off to Installer.doQuit.
     */
    private static final class ButtonListener implements ActionListener 
    {
        public void actionPerformed(ActionEvent e) 
        {
            String command = e.getActionCommand();
            if( command.equals( "cancel" ) )
            {
                Installer.doQuit();
            }
        }
    }
    boolean isSuspended()
    {
		return suspended;
    }
    /**
     * Queued on the event thread because completeInstall calls it from the worker thread.
     */
    private static void disableCancelButton()
    {
        SwingUtilities.invokeLater( new CancelButtonDisabler() );
    }

    private static final class CancelButtonDisabler implements Runnable 
    {
        public final void run() 
        {
            try {
                // The button is hidden, not just disabled, so it also leaves the layout and the
                // screen.
                cancelButton.setVisible(false);
            } catch (Throwable t) {
                MessageBox.exception(t);
            }
        }
    }
}
