package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;

import java.text.MessageFormat;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Background thread that polls every 200 ms and copies progress, estimated time and label texts
 * onto the Swing components. All component changes go through invokeLater. It stops once the shown
 * percent reaches 100 or the status panel reports a cancel.
 */
public class ProgressUpdater extends Thread
{
	private final JProgressBar 	totalProgressBar;
	
	// Main Download label
	private final WIEditorPane 	downloadLabel;
	private String downloadLabelText;
	
	private final WIEditorPane 	installLabel;
	private String installLabelText;
	
	private final WILabel 		fileLabel;
	private String fileLabelText;
	
	private final WILabel 		timeLabel;
	
	private WIResourceBundle 	res;
	private InstWizard 			app;
	
	// Time-related variables	
	private       long          lastRead      =                System.currentTimeMillis();
	
	/**
	 * Static, so every ProgressUpdater instance shares this one lock for its own bytesDone.
	 */
	private final static Object bytesDoneLock = new Object();
	/**
	 * Starts at 1 rather than 0, so getTimeRemaining never divides by zero before the first
	 * increment.
	 */
	private       long          bytesDone     = 1;
	
	private final Object		percentLock   = new Object();
    private       int           percent       = 0;
	
    private       long          totalBytes    = 0;
    private       long          start         = 0;
    private       long          elapsedTime   = 0;
    private       long          pausedTime    = 0;
    private       long          pauseStart    = -1;
    
    // The number of bytes downloaded so far.
    private       long bytesDownloaded = 1;

    // Needed in case label formats have specifiers for current file
	// being downloaded
	private MWProduct 		currentProduct;
	
	private boolean   		done = false;
	
	private static final long FIVE_SECONDS = 5 * 1000;
	private static final long TEN_SECONDS = 10 * 1000;

	/**
	 * Class constructor
	 * @param panel			The WIPanel containing the components that are to be 
	 * 						updated on a regular basis.  We extract the resource
	 * 						bundle and the InstWizard from this object.
	 * @param totalProgressBar		The progress bar containing the values as to 
	 * 						how much is done.
	 * @param dLabel		The label to show what product/file is being downloaded.
	 * @param installLabel  The label to show what product is being installed.
	 * @param fileLabel		The label to show what file is being installed.
	 * @param timeLabel		The label to show the estimated time of completion.
	 */
	public ProgressUpdater( WIPanel panel, JProgressBar totalProgressBar,
							WIEditorPane dLabel, WIEditorPane installLabel, 
							WILabel fileLabel, WILabel timeLabel)
	{
		this.totalProgressBar = totalProgressBar;
		
		downloadLabel = dLabel;
		res =  panel.getResources();
		app = panel.getApp();
		
		downloadLabelText = res.getString("progress.download");
		downloadLabel.setText(downloadLabelText);
		
		this.installLabel = installLabel;
		installLabelText = res.getString("progress.install");
		this.installLabel.setText(installLabelText);
		
		this.fileLabel = fileLabel;
		fileLabelText = res.getString("progress.file");
		this.fileLabel.setText(fileLabelText);
		
		this.timeLabel  = timeLabel;
		timeLabel.setText( res.getString( "progress.time" ) );
		
        setName("ProgressUpdaterThread");

	}

	/**
	 * Forcing percent to 100 makes run set done after its next 200 ms sleep, even if the byte
	 * count never reaches the total.
	 */
	void finish()
	{
	    synchronized (percentLock)
	    {
	        percent = 100;
	    }
	}
	
	/**
	 * Increment the total bytes done.
	 * @param numBytes The number of bytes to increment the total by.
	 */
	void incrementBytes(int numBytes)
	{
		synchronized (bytesDoneLock)
		{
			bytesDone += numBytes;
		}
		
		// Measured from start, which run sets, so values taken before the thread starts are
		// relative to 0.
		elapsedTime = System.currentTimeMillis() - start;
	}
	
    /**
     * Let's us know how much we've totally downloaded.
     * @param bytesSoFar
     */
    void incrementBytesDownloaded( int bytesSoFar )
    {
        // setCurrent must have been called first, because currentProduct is read below. The byte
        // total is cumulative over all calls.
        this.bytesDownloaded += bytesSoFar;
    	
    	MessageFormat formatter;
    	formatter = new MessageFormat( res.getString("label.download"));
    	String numMeg = Integer.toString(Installer.getProductContainer().getMegabytesToDownload());
    	// Whole megabytes, truncated: 5,500,000 bytes / 1024 / 1024 = 5.
    	String numDown = Long.toString( this.bytesDownloaded / 1024 / 1024 );
    	
		Object[] content =
		{
            currentProduct.getLegalName(),
            currentProduct.getVersionNumber(),
            numDown,
            numMeg
        };
	
        java.lang.String aString = formatter.format( content );

        // Only the text is stored here; run copies it to the component when it next differs.
        synchronized(downloadLabel)
        {
            downloadLabelText = aString;
        }
    }
	
	/**
	 * Set the product currently being processed.
	 * @param baseDir The current product.
	 */
	public void setCurrent( MWProduct baseDir )
	{
		currentProduct = baseDir;
	}
	
    /**
     * Pause the progress updater. This is useful when the download must be suspended since, once
     * paused, the updater will calculate the total time remaining without regard for the number
     * of hours the computer was asleep (or the user took a break)
     */
    public void pause()
	{
	    // Pauses are measured in wall-clock time and later subtracted from elapsedTime in
	    // getTimeRemaining.
	    pauseStart = System.currentTimeMillis();
	}
	
	/**
	 * Unpause the timer.
	 */
	public void unpause()
	{
	    // Accumulates, so several pause/unpause pairs add up.
	    pausedTime += System.currentTimeMillis() - pauseStart;
	}
	
	/**
	 * Periodically update the progress display until done or cancelled.
	 */
	public void run()
	{
		start =  System.currentTimeMillis();
		long wasStart = start;
		
		totalBytes = Installer.getProductContainer().getTotalBytes();

		StatusPanel statusPanel = StatusPanel.getInstance();
		
        // Both sides are scaled down by 10^5 in float. The ratio below is then 100 * bytesDone /
        // totalBytes, e.g. 2,500,000 of 10,000,000 gives 25.
        float mtb = totalBytes / (float) Math.pow(10.0, 5.0);
        
		while ( !done  &&
		        !statusPanel.cancelled() )
		{
			// Update Title bar on whole window
			if(!statusPanel.isSuspended())
			{
			    MessageFormat formatter;
	            formatter = new MessageFormat( res.getString("status.title1"));
	        
                int newPercent;
                
                synchronized (bytesDoneLock)
                {
                    newPercent = (int)(100 * ((float) bytesDone / (float) Math.pow(10.0, 5.0)) / mtb);
                }
                
                // bytesDone can exceed totalBytes, so the percent is capped at 100.
                if (newPercent > 100)
                {
                    newPercent = 100;
                }
                final int percent = newPercent;
                
                long now =  System.currentTimeMillis();

                synchronized (percentLock)
                {
                    // Do we really need to update the display yet?
                    if (percent > this.percent)
                    {
                        Object[] content = {Integer.toString(percent)};
                        final String newTitle = formatter.format( content );
                        app.setTitle(newTitle);
                        
                        final int finalPercent = percent;
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                totalProgressBar.setValue(finalPercent);
                            }
                        });

                        // Update the assessibilty name
                        if( now - lastRead > FIVE_SECONDS )
                        {
                            app.getAccessibleContext().setAccessibleName(  percent + "%");
                            lastRead = now;
                        }
                        
                        this.percent = percent;
                    }
                }

                // No estimate is shown for the first ten seconds, while the rate is still
                // unsettled. After that the label changes at most every ten seconds (wasStart).
                if  (now - this.start > TEN_SECONDS)
	            {
	                final long timeRemaining = getTimeRemaining();
	                if ( timeRemaining > 0 )
	                {
	                    // Pads the estimate by up to half, shrinking as the percent grows. 600 s
	                    // at 40% gives 600 + 600 * 60 / 200 = 780 s; at 100% there is no padding.
	                    final String newTimeRemaining =  formatTime( timeRemaining +  timeRemaining * (100 - percent) / 200  );
	                    if ( now - wasStart > TEN_SECONDS &&
	                         !timeLabel.getText().equalsIgnoreCase( newTimeRemaining ) )
	                    {
	                        SwingUtilities.invokeLater(new Runnable()
	                        {
	                            public void run()
	                            {
	                                timeLabel.setText( newTimeRemaining );
	                            }
	                        });
	                        wasStart = now;
	                    }
	                }
	            }
			
				// The runnable reads the field when it runs, so it shows the latest text rather
				// than the one compared here.
				synchronized(downloadLabel)
				{
					if (!downloadLabelText.equalsIgnoreCase(downloadLabel.getText()))
					{
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
        				            downloadLabel.setText(downloadLabelText);
                            }
                        });
					}
				}
				
				synchronized(installLabel)
				{
					if (!installLabelText.equalsIgnoreCase(installLabel.getText()))
					{
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
						            installLabel.setText(installLabelText);
                            }
                        });
					}
				}
			
				synchronized(fileLabel)
				{
					if ( !fileLabelText.equalsIgnoreCase(fileLabel.getText()))
					{
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
				                    fileLabel.setText(fileLabelText);
                            }
                        });
					}
				}

			}
			try
			{
				// An interrupt is reported and ends the thread without setting done.
				Thread.sleep(200);
			}
			catch (InterruptedException ex)
			{
			    Installer.getInstance().exception(ex, false );
			    return;
			}
		
            int pct;

			synchronized (percentLock)
			{
			    pct = percent;
			}
			
			// If we're done, get outta here.
			if (pct == 100)
			{
				 done = true;
			}
		}
	}
	
	/**
	 * Calculate the time remaining in seconds
	 */
	private long getTimeRemaining()
	{
	    long myBytesDone;
	    
	    synchronized(bytesDoneLock)
	    {
	        myBytesDone = bytesDone;
	    }
	    
	    // With active time a = elapsed - paused, this returns (a * total / done - a) in seconds. a
	    // = 60,000 ms with 2,000,000 of 10,000,000 bytes gives (300,000 - 60,000) / 1000 = 240 s.
	    return (((elapsedTime - pausedTime)  * totalBytes / myBytesDone)  - (elapsedTime - pausedTime)) / 1000;
	}
	
	/**
	 * Format the time value in seconds to be more readable
	 * @param time The un-formatted time value
	 * @return The formatted time value
	 */
	private String formatTime(long time)
	{
	    // Less than 45 seconds
	    if ( time < 45 )
	    {
	        return res.getString("time.min");
	    }
	    // Between 45 secs and 4 mins
	    else if ( time < 240 )
	    {
	        return res.getString("time.less");
	    }
	    
	    MessageFormat formatter;
        formatter = new MessageFormat( res.getString("time.about"));
        // Rounds up to the next multiple of five minutes, strictly above: 240 s gives 5, 300 s
        // gives 10, 600 s gives 15.
        long val = ((time / 300) + 1) * 5;
        
        Object[] content =
        {
            Long.toString(val)
        };
	    
	    return formatter.format(content);
	}
	
	/**
	 * Only stores the text; run pushes it to the component on its next pass.
	 */
	synchronized public void setDownloadLabel(String downloadText)
	{
		downloadLabelText = downloadText;
	}

	synchronized public void setInstallLabel(String installText)
	{
		installLabelText = installText;
	}

	synchronized public void setFileLabel(String fileText)
	{
		fileLabelText = fileText;
	}
}
