/*
 * Runs a background thread that turns byte counts reported by extraction code into Swing progress
 * output: a percentage on the progress bar and window title, an estimated time remaining, and
 * download, install and current-file labels. Worker threads call the increment and set-label
 * methods, which only update fields, while run polls every 200 ms, computes the figures and posts
 * widget changes through SwingUtilities.invokeLater. confirm snapshots the counters and percent,
 * and goBackToConfirmed restores them so a retried extraction starts from the checkpoint. run
 * reads the total byte count once when it starts, and its loop ends when percent reaches 100, when
 * the status panel reports cancellation, or when its sleep is interrupted.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIPanel;

import java.text.MessageFormat;

import javax.swing.JEditorPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class ProgressUpdaterImpl extends Thread implements ProgressUpdater
{
    private final JProgressBar totalProgressBar;
    private final JEditorPane downloadLabel;
    /**
     * Latest download text, written by setDownloadLabel on caller threads and copied into
     * downloadLabel by a runnable that run posts to the event thread.
     */
    private String downloadLabelText;
    private final JEditorPane installLabel;
    private String installLabelText;
    private final JTextComponent fileLabel;
    private String fileLabelText;
    private final JTextComponent timeLabel;

    /**
     * Time of the last accessible-name update, so that update happens at most once per five
     * seconds.
     */
    private long lastRead = System.currentTimeMillis();

    /**
     * Static, so every instance shares this one lock; it guards bytesDone in the increment
     * methods, in run and in getTimeRemaining.
     */
    private static final Object bytesDoneLock = new Object();
    /**
     * Starts at 1 rather than 0, so getTimeRemaining's division by bytesDone has a nonzero divisor
     * before any bytes are counted.
     */
    private long bytesDone = 1;
    /**
     * Checkpoint written by confirm and restored by goBackToConfirmed; starting at 1 keeps a
     * restored bytesDone nonzero.
     */
    private long confirmedBytesDone = 1;
    
    private final Object percentLock = new Object();
    /**
     * Highest percentage shown so far: run only raises it, finish sets it to 100 to end the loop,
     * and goBackToConfirmed lowers it to the checkpoint.
     */
    private int percent = 0;
    private int confirmedPercent = 0;
    /**
     * Set once at the start of run from the product container; it is the denominator of both the
     * percentage and the time estimate.
     */
    private long totalBytes = 0;

    // bookkeeping information
    private long start = 0;
    /**
     * Milliseconds from run's start to the most recent increment call, so the estimate uses the
     * time work was last reported, not the current clock.
     */
    private long elapsedTime = 0;
    
    /**
     * Total milliseconds spent between pause and unpause, subtracted from elapsedTime in
     * getTimeRemaining.
     */
    private long pausedTime = 0;
    private long pauseStart = -1;
    
    private long bytesDownloaded = 1;
    private long confirmedBytesDownloaded = 1;
    private MWProduct currentProduct;
    private boolean done = false;

    private final InstUtilResourceBundle res;
    private final InstWizardIntf app;

    // the period of five seconds
    private static final long FIVE_SECONDS = 5000;
    // the time estimation text is only updated once the install has run longer than this
    private static final long TIME_ESTIMATION_DELAY = 0; 

    /**
     * Uninstalled bytes count at one fifth weight: removing 1000 bytes adds 200 to bytesDone.
     */
    static final double UNINSTALL_FACTOR = 0.2;

    // 2 hours
    private static final long MAX_TIME_DISPLAY = 60*60*2;
    
    // Whether the label texts have been changed.  This is used to make sure that
    // we only refresh the text when needed.
    private static boolean textChanged  = true;
    /**
     * Both change flags are static and so shared by all instances; the setters raise them, and a
     * runnable posted by run clears them after copying the text into the widget.
     */
    private static boolean downloadTextChanged  = true;

    /**
     * Updates the progress bar and gives the user an estimate of the time remaining based upon 
     * time elapsed so far and the amount of data left to process
     * @param wiPanel The panel providing the resources and the application
     * @param totalProgressBar The overall progress bar
     * @param downloadLabel The label showing the download status
     * @param installLabel The label showing the install status
     * @param fileLabel The label showing the current file
     * @param timeLabel The label showing the estimated time remaining
     */
    public ProgressUpdaterImpl(final WIPanel wiPanel, final JProgressBar totalProgressBar, final JEditorPane downloadLabel,
                               final JEditorPane installLabel, final JTextComponent fileLabel,
                               final JTextComponent timeLabel)
    {
         

        // The constructor puts the initial resource texts into all four widgets before the thread
        // starts.
        this.totalProgressBar = totalProgressBar;

        this.downloadLabel = downloadLabel;
        res = wiPanel.getResources();
        app = wiPanel.getApp();
        downloadLabelText = res.getString("progress.download");
        this.downloadLabel.setText(downloadLabelText);
        // The widget already shows this text, so the shared flag is cleared to keep run's first
        // pass from setting it again.
        resetDownloadLabelChanged();

        this.installLabel = installLabel;
        installLabelText = res.getString("progress.install");
        this.installLabel.setText(installLabelText);
        resetInstallLabelChanged();

        this.fileLabel = fileLabel;
        fileLabelText = res.getString("progress.file");
        this.fileLabel.setText(fileLabelText);

        this.timeLabel = timeLabel;
        this.timeLabel.setText(res.getString("progress.time"));
        // The name identifies this thread in thread dumps and debuggers.
        setName("ProgressUpdaterThread");
    }

    
    /**
     * RIOTExtractor calls this after a pass over an archive ends without an exception, making the
     * current counters the point a retry returns to.
     */
    public void confirm() 
    {
    	confirmedBytesDownloaded = bytesDownloaded;
        confirmedBytesDone = bytesDone;
        confirmedPercent = percent;
    }
    
    /**
     * Restores the checkpoint, then posts a progress-bar update so the bar can move back, which
     * run itself never does.
     */
    public void goBackToConfirmed()
    {
        bytesDownloaded = confirmedBytesDownloaded;
        bytesDone = confirmedBytesDone;
        percent = confirmedPercent;
        
        SwingUtilities.invokeLater(
        		new Runnable()
                { 	@Override
					public void run()
        			{
        				// percent is read when the runnable runs on the event thread, so the bar
        				// shows its value at that moment.
        				totalProgressBar.setValue(percent);
        			}
        		});    
      }
    
    /**
     * Setting 100 makes run set done after its next sleep; run does not post a bar update for it,
     * because its result > percent test fails.
     */
    public void finish()
    {
        synchronized(percentLock)
        {
            percent = 100;
        }
    }
    
    /**
     * The add is under bytesDoneLock, but elapsedTime is written outside it and read unlocked by
     * getTimeRemaining.
     */
    public void incrementBytes(final int numberOfBytes)
    {
        synchronized(bytesDoneLock)
        {
            bytesDone += numberOfBytes;
        }
    	elapsedTime = System.currentTimeMillis() - start;
    }

    public void incrementUninstallBytes(final int numberOfBytes)
    {
        synchronized(bytesDoneLock)
        {
            // The cast truncates toward zero: 7 bytes give 1.4, stored as 1; 4 bytes give 0.8,
            // stored as 0.
            bytesDone += (long) (numberOfBytes * UNINSTALL_FACTOR);
        }
        elapsedTime = System.currentTimeMillis() - start;
    }    

    /**
     * setCurrent must have been called first, because the label text reads currentProduct's name
     * and version.
     */
    public void incrementBytesDownloaded(final int numberOfBytes)
    {
        bytesDownloaded += numberOfBytes;
    	final MessageFormat downloadLabelFormat = new MessageFormat(res.getString("label.download"));
    	final String mbneeded = Long.toString(Installer.getProductContainer().getMegabytesToDownload());
    	// Integer division gives whole mebibytes: 5,000,000 bytes become 4.
    	final String mbdownloaded = Long.toString(bytesDownloaded / 1024 / 1024);
		setDownloadLabel(downloadLabelFormat.format(new Object[]{
	    			currentProduct.getLegalName(), currentProduct.getVersionNumber(), mbdownloaded, mbneeded}));

    }



    public void setCurrent(final MWProduct product)
    {
        currentProduct = product;
    }

    /**
     * Pairs with unpause; RIOTExtractor.shouldBreak calls pause before waiting on a suspended
     * status panel and unpause after resuming.
     */
    public void pause()
    {
        pauseStart = System.currentTimeMillis();
    }
    
    /**
     * Adds the length of the pause just ended, so waiting time is excluded from the time estimate.
     */
    public void unpause()
    {
        pausedTime += System.currentTimeMillis() - pauseStart;
    }

    @Override
    public void run()
    {
        // Base time for elapsedTime in the increment methods and for the TIME_ESTIMATION_DELAY
        // test.
        start = System.currentTimeMillis();
        // Time the time-remaining label last changed; it is reset after each change is posted.
        long timingStart = start;
        long currentFiveTimeStamp;
        totalBytes = Installer.getProductContainer().getTotalBytes();
        StatusPanelImpl status = StatusPanelImpl.getInstance();
        
        // Both totals are divided by the same 10^5, so the ratio equals bytesDone / totalBytes:
        // 2,000,000 total and 500,000 done give 20.0 and 5.0, which is 25%.
        final float totalMegaBytes = (float)totalBytes / (float)Math.pow(10, 5);
        
        // running
        while(!done && !status.cancelled()) 
        {
        	// While suspended, nothing is updated, but the loop still sleeps and checks percent
        	// and cancellation.
        	if(!status.isSuspended())
        	{
                final MessageFormat titleFormat = new MessageFormat(res.getString("status.title1"));  

                float bytesDoneMegaBytes;
    	        synchronized(bytesDoneLock)
    	        {
    	            bytesDoneMegaBytes = (float)bytesDone / (float)Math.pow(10, 5);
    	        }  
                // The clamp is needed because bytesDone starts at 1 and uninstall bytes are also
                // added, so it can exceed totalBytes.
                int computedResult = (int) (100 * bytesDoneMegaBytes / totalMegaBytes);
                if (computedResult > 100) {
                	computedResult = 100;
                }  
                final int result = computedResult;
                currentFiveTimeStamp = System.currentTimeMillis();
    	            synchronized(percentLock)
    		        {
        			    // The percentage only moves forward here, so the bar and title never go
        			    // backwards during normal polling.
        			    if(result > percent)
        			    {
        			    	final String title = titleFormat.format(new Object[]{Integer.toString(result)});
                            SwingUtilities.invokeLater(
                    		    new Runnable() 
                    		    {
                                    @Override
									public void run() 
                    		        {
                                        app.setTitle(title);
                    				    totalProgressBar.setValue(result);
                                    }
                                });
        			    	// Limits the accessible-name change to one every five seconds, so
        			    	// assistive tools are not flooded with announcements.
        			    	if((currentFiveTimeStamp - lastRead) > FIVE_SECONDS)
        				    { 
        				    	app.getAccessibleContext().setAccessibleName(result + "%");
        				    	lastRead = currentFiveTimeStamp;
        				    }
        			    	percent = result;
                        }  
    	            }
                
    	            // With a delay of 0, this holds once at least one millisecond has passed since
    	            // start.
    	            if((currentFiveTimeStamp - start) > TIME_ESTIMATION_DELAY)
    	            {
    	            long estimatedTime = getTimeRemaining();
    	            // Zero or negative estimates leave the label as it is.
    	            if(estimatedTime > 0)
    	            {
                        // Estimate timing below to ensure that progress doesn't
                        // intermediately report a time that is less than the actual
                        // install time
    	                estimatedTime = estimatedTime + (estimatedTime * (100 - result) / 200);
                         	                
    	                final String newTimeRemaining = formatTime(estimatedTime);
    	                final String oldTimeRemaining = timeLabel.getText();
                        // The label is posted only if the estimate is under two hours, at least a
                        // millisecond has passed since the last change, and the text differs
                        // case-insensitively.
                        if(estimatedTime < MAX_TIME_DISPLAY && (currentFiveTimeStamp - timingStart) > 0 && 
    	                        !oldTimeRemaining.equalsIgnoreCase(newTimeRemaining))
                        {
                            SwingUtilities.invokeLater(new Runnable() 
                            {
                                @Override
								public void run()
                                {
                                    timeLabel.setText(newTimeRemaining);                                   
                                }
                            });
                            timingStart = currentFiveTimeStamp;
                        }
    	            }
    	            }

                    // Reset the labels, if necessary
                    
                    synchronized(downloadLabel)
                    {
                        // The flag is cleared only when the posted runnable runs, so passes that
                        // come before then post the same update again; the runnable reads
                        // downloadLabelText when it runs and so shows the latest text.
                        if (downloadTextChanged)
                        {
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
								public void run()
                                {
                                    downloadLabel.setText(downloadLabelText);
                                    resetDownloadLabelChanged();
                                }
                            });
                        }
                    }
                    
                    synchronized(installLabel)
                    {
                        if (textChanged)
                        {
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
								public void run()
                                {
                                    installLabel.setText(installLabelText);
                                    resetInstallLabelChanged();
                                }
                            });
                        }
                    }

                    synchronized(fileLabel)
                    {
                        // The file label has no change flag; the wanted text is compared
                        // case-insensitively with what the widget shows.
                        if (!fileLabelText.equalsIgnoreCase(fileLabel.getText()))
                        {
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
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
                // This sleep sets the 200 ms polling period for every display update.
                Thread.sleep(200);
            }
            catch(InterruptedException exc)
            {
                // An interrupt is reported to the installer without being fatal, and the thread
                // stops updating.
                Installer.getInstance().exception(exc, false);
                break;
            }
            synchronized(percentLock)
            {
            	// Ends the loop once percent is 100, whether run reached it or finish set it.
            	if(percent == 100)
                {
                    done = true;
                }
            }
        }
    }   
    
    /**
     * Projects total time from the rate so far: active = elapsed - paused, remaining = active *
     * totalBytes / bytesDone - active, in seconds. Example: 60,000 ms active with a quarter of the
     * bytes done gives 240,000 - 60,000 = 180,000 ms, returned as 180.
     */
    private long getTimeRemaining()
    {
        long remaining;
        synchronized(bytesDoneLock) 
        {
        	remaining = (elapsedTime - pausedTime) *  totalBytes / bytesDone - (elapsedTime - pausedTime);   
        }
        return (remaining / 1000);    
    }

    /**
     * This method returns a string indicating approximately how much time is left in 
     * this installation
     * @param timeLeft The amount of time left in seconds
     */
    private String formatTime(final long timeLeft)
    {
        final String formattedTime;

        // less than a minute
        if (timeLeft < 45) 
        {
            // Under 45 seconds gives the "time.min" text.
            formattedTime = res.getString("time.min");
        }
        // between 1 and 4 minutes
        else if (timeLeft < 240)
        {
            // From 45 to 239 seconds gives the "time.less" text.
            formattedTime = res.getString("time.less");
        }
        // 5 minutes +
        else
        {
            long approxMinutes;
            final MessageFormat delayFormat = new MessageFormat(res.getString("time.about"));
            // Rounds up to the next multiple of five minutes: 240 s gives 0+1 = 5, 1000 s gives
            // 3+1 = 20, and exactly 300 s gives 10.
            approxMinutes = (timeLeft / 300 + 1) * 5;
            formattedTime = delayFormat.format(new Object[]{Long.toString(approxMinutes)});
        }
        return formattedTime;
    } 
    
    /**
     * Synchronizes on this instance, while run checks the shared flag under the downloadLabel
     * monitor.
     */
    public synchronized void setDownloadLabel(final String label)
    {
        downloadLabelText = label;
        downloadTextChanged = true;
    }
    
    /**
     * Runs on the event thread from run's posted runnable, and once from the constructor.
     */
    private synchronized void resetDownloadLabelChanged()
    {
        downloadTextChanged = false;
    }
    
    public synchronized void setInstallLabel(final String label)
    {
        installLabelText = label;
        textChanged = true;
    }

    private synchronized void resetInstallLabelChanged()
    {
        textChanged = false;
    }
    
    /**
     * No flag is set; run finds the change by comparing this text with the widget's text.
     */
    public synchronized void setFileLabel(final String label)
    {
        fileLabelText = label;
    }

}
