/*
 * Stand-in for the maker's com.mathworks.instwiz.InstWizard (not served by any registry):
 * the wizard's window (a JFrame) showing one page at a time in its card panel. It holds the wizard's
 * texts, the interactive or silent switch, the logger, the time-outs, the pool for background work,
 * the proxy (transport) settings and the factories the pages use, and it ends with done() or cancel(),
 * which waitUntilDone() waits for.
 *
 * Flipping: a page (a WIPanel) is shown with page.flipForwardTo(previousPage), which runs the page's
 * preDisplay(), selects it in getCardPanel() and runs its postDisplay(); DefaultBackAction(page) shows
 * again the page it was flipped to from. Next is each page's own action, which flips forward to the
 * page it chooses.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.FontHandler;
import com.mathworks.instutil.services.ProxyTester;
import com.mathworks.instutil.services.ServiceThread;
import com.mathworks.instutil.services.ServiceThreadFactory;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instutil.services.ServiceThreadView;
import com.mathworks.instwiz.arch.ArchGui;
import com.mathworks.instwiz.proxy.TransportClientProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public abstract class InstWizard extends JFrame implements InstWizardIntf, ServiceThreadView
{
    /* The window's size, in pixels laid out for a 12-point font. */
    private static final int DESIGN_WIDTH = 600;
    private static final int DESIGN_HEIGHT = 470;
    private static final int DEFAULT_TIMEOUT = 5000;
    private static final int DEFAULT_SERVICE_TIMEOUT = 60000;
    private static final String DEFAULT_CLIENT_KEY = "client.string";

    private final ArchGui fArchGui;
    private final WICardPanel fCardPanel = new WICardPanel();
    private final CountDownLatch fEnded = new CountDownLatch(1);
    private final TransportClientProperties fTransport = new TransportClientProperties();
    private final ServiceThreadFactory fServiceThreadFactory = new ServiceThreadFactory();
    private final ExecutorService fExecutor = Executors.newCachedThreadPool(new ThreadFactory()
    {
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "InstWizard worker");
            t.setDaemon(true);
            return t;
        }
    });
    private WIResourceBundle fResources;
    private WILogger fLogger = new WILogger(InstWizard.class.getName());
    private WIButtonFactory fButtonFactory;
    private WISwingComponentFactory fSwingComponentFactory;
    private FontHandler fFontHandler;
    private volatile boolean fInteractive = true;
    private volatile boolean fVisibleFlag = true;
    private volatile boolean fCancelled;
    private volatile boolean fFatalError;
    private volatile int fTimeout = DEFAULT_TIMEOUT;
    private volatile int fServiceTimeout = DEFAULT_SERVICE_TIMEOUT;
    private volatile String fClientKey = DEFAULT_CLIENT_KEY;

    /** @param archGui the platform parts of this wizard */
    protected InstWizard(ArchGui archGui)
    {
        fArchGui = archGui;
    }

    /** @return a test of whether the web services can be reached with the current proxy settings */
    public abstract ProxyTester getProxyTester();

    public ArchGui getArchGui()
    {
        return fArchGui;
    }

    public JFrame getFrame()
    {
        return this;
    }

    public WICardPanel getCardPanel()
    {
        return fCardPanel;
    }

    /* ---- texts ---- */

    public WIResourceBundle getResources()
    {
        return fResources;
    }

    public void setResources(WIResourceBundle resources)
    {
        fResources = resources;
    }

    public String intlString(String key)
    {
        return fResources.getString(key);
    }

    /** Sets the key of the text that names this client to the web services (default "client.string"). */
    public void setClientKey(String key)
    {
        fClientKey = key;
    }

    /** @return the text under the client key */
    public String getClientString()
    {
        return fResources.getString(fClientKey);
    }

    /* ---- factories ---- */

    public synchronized WIButtonFactory getButtonFactory()
    {
        if (fButtonFactory == null)
        {
            fButtonFactory = new WIButtonFactory(this);
        }
        return fButtonFactory;
    }

    public synchronized WISwingComponentFactory getSwingComponentFactory()
    {
        if (fSwingComponentFactory == null)
        {
            fSwingComponentFactory = new WISwingComponentFactory();
        }
        return fSwingComponentFactory;
    }

    public synchronized FontHandler getFontHandler()
    {
        if (fFontHandler == null)
        {
            fFontHandler = new FontHandler(UIManager.getFont("Label.font"));
        }
        return fFontHandler;
    }

    public ServiceThreadFactory getServiceThreadFactory()
    {
        return fServiceThreadFactory;
    }

    /** Logs how a service thread ended; when it failed, tells the user the thread's failure text. */
    public void serviceThreadFinished(ServiceThread thread, ServiceThreadState state)
    {
        logFine(thread.getClass().getSimpleName() + ": " + state);
        if (state == ServiceThreadState.FAIL && thread.getFailureKey() != null)
        {
            WIOptionPane.show(this, fResources.getString(thread.getFailureKey()),
                    fResources.getString("webservice.error.title"), JOptionPane.ERROR_MESSAGE, -1);
        }
    }

    /* ---- logging ---- */

    public WILogger getLogger()
    {
        return fLogger;
    }

    public void setLogger(WILogger logger)
    {
        fLogger = logger;
    }

    public void log(Level level, String message)
    {
        fLogger.log(level, message);
    }

    public void logInfo(String message)
    {
        fLogger.log(Level.INFO, message);
    }

    public void logFine(String message)
    {
        fLogger.log(Level.FINE, message);
    }

    public void logFiner(String message)
    {
        fLogger.log(Level.FINER, message);
    }

    /* ---- settings ---- */

    public ExecutorService getExecutor()
    {
        return fExecutor;
    }

    public boolean isInteractive()
    {
        return fInteractive;
    }

    public void setInteractive(boolean interactive)
    {
        fInteractive = interactive;
    }

    public boolean getVisibleFlag()
    {
        return fVisibleFlag;
    }

    /** Sets whether showGUI() shows the window. */
    public void setVisibleFlag(boolean visible)
    {
        fVisibleFlag = visible;
    }

    public int getTimeout()
    {
        return fTimeout;
    }

    /** Sets the time-out, in milliseconds (default 5000); a value that is not a whole number is logged and ignored. */
    public void setTimeout(String milliseconds)
    {
        fTimeout = parseMilliseconds(milliseconds, fTimeout);
    }

    /** @return how long, in milliseconds, binding to a web service may take */
    public int getServiceTimeout()
    {
        return fServiceTimeout;
    }

    /** Sets the web service time-out, in milliseconds (default 60000), as setTimeout does. */
    public void setServiceTimeout(String milliseconds)
    {
        fServiceTimeout = parseMilliseconds(milliseconds, fServiceTimeout);
    }

    private int parseMilliseconds(String value, int current)
    {
        try
        {
            int ms = Integer.parseInt(value.trim());
            if (ms >= 0)
            {
                return ms;
            }
        }
        catch (NumberFormatException | NullPointerException e)
        {
            // logged below
        }
        logInfo("Not a time-out in milliseconds: " + value);
        return current;
    }

    public TransportClientProperties getTransportClientProperties()
    {
        return fTransport;
    }

    /* ---- the window ---- */

    /** Sets the window's icon: a small painted square. */
    public void setUpIcon()
    {
        BufferedImage icon = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = icon.createGraphics();
        Color dark = UIManager.getColor("textHighlight");
        g.setPaint(new GradientPaint(0, 0, dark == null ? Color.BLUE : dark, 32, 32, Color.WHITE));
        g.fillRect(2, 2, 28, 28);
        g.dispose();
        setIconImage(icon);
    }

    /** Lays out the window: the card panel filling it, at a size scaled to the font. */
    public void setupGUI()
    {
        onEventThread(new Runnable()
        {
            public void run()
            {
                setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                getContentPane().add(fCardPanel, BorderLayout.CENTER);
                FontHandler fonts = getFontHandler();
                Dimension size = new Dimension(fonts.getSize(DESIGN_WIDTH), fonts.getSize(DESIGN_HEIGHT));
                setMinimumSize(size);
                setSize(size);
                setLocationRelativeTo(null);
            }
        });
    }

    /** Shows the window, unless the visible flag is off. */
    public void showGUI()
    {
        if (!fVisibleFlag)
        {
            return;
        }
        onEventThread(new Runnable()
        {
            public void run()
            {
                setVisible(true);
                toFront();
            }
        });
    }

    public int showPanel(Object message, String title, int messageType, int optionType)
    {
        return WIOptionPane.show(this, message, title, messageType, optionType);
    }

    public int showPanel(Object message, String title, int messageType, int optionType, int defaultAnswer)
    {
        return WIOptionPane.show(this, message, title, messageType, optionType, defaultAnswer, false);
    }

    /* ---- errors and ending ---- */

    public void exception(Throwable t, boolean fatal)
    {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        fLogger.log(Level.SEVERE, trace.toString());
        if (fInteractive && fResources != null)
        {
            String title;
            String message;
            try
            {
                title = fResources.getString("exception.title");
                message = new MessageFormat(fResources.getString("exception.message"))
                        .format(new Object[] { t.getMessage() });
            }
            catch (MissingResourceException e)
            {
                title = t.getClass().getSimpleName();
                message = t.toString();
            }
            WIOptionPane.show(this, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        }
        if (fatal)
        {
            setFatalError(true);
            cancel();
        }
    }

    public void exception(Throwable t)
    {
        exception(t, false);
    }

    public boolean isFatalError()
    {
        return fFatalError;
    }

    public void setFatalError(boolean fatalError)
    {
        fFatalError = fatalError;
    }

    public void cancel()
    {
        fCancelled = true;
        fEnded.countDown();
    }

    public boolean isCancelled()
    {
        return fCancelled;
    }

    public void done()
    {
        fEnded.countDown();
    }

    /** Waits until done() or cancel() has been called. */
    public void waitUntilDone()
    {
        try
        {
            fEnded.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /** Closes the window and the log, and ends the program with the given exit status. */
    public void disposeAndCloseLog(int exitStatus)
    {
        onEventThread(new Runnable()
        {
            public void run()
            {
                dispose();
            }
        });
        fExecutor.shutdownNow();
        fLogger.close();
        System.exit(exitStatus);
    }

    private static void onEventThread(Runnable work)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            work.run();
            return;
        }
        try
        {
            SwingUtilities.invokeAndWait(work);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalStateException(e.getCause());
        }
    }
}
