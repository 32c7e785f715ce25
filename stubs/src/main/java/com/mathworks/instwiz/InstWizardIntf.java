/*
 * Stand-in for the maker's com.mathworks.instwiz.InstWizardIntf (not served by any registry):
 * what a wizard page or helper may ask of the wizard (InstWizard is the one implementation): its window,
 * texts, factories, logging, message dialogs, settings and ending.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.FontHandler;
import com.mathworks.instutil.services.ProxyTester;
import com.mathworks.instwiz.proxy.TransportClientProperties;

import java.awt.event.WindowListener;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import javax.accessibility.AccessibleContext;
import javax.swing.JFrame;

public interface InstWizardIntf
{
    /** @return the wizard's window */
    JFrame getFrame();

    /** @return the area of the window that shows one page at a time */
    WICardPanel getCardPanel();

    WIResourceBundle getResources();

    /** @return the text for key from the wizard's resources */
    String intlString(String key);

    ButtonFactory getButtonFactory();

    SwingComponentFactory getSwingComponentFactory();

    FontHandler getFontHandler();

    Logger getLogger();

    void logInfo(String message);

    void logFine(String message);

    void logFiner(String message);

    /** @return the pool that runs the wizard's background work */
    ExecutorService getExecutor();

    /** @return false when the wizard runs silently (from an input file) */
    boolean isInteractive();

    /** @return whether the wizard's window is shown */
    boolean getVisibleFlag();

    /** @return how long, in milliseconds, a silent run waits before it takes a dialog's default */
    int getTimeout();

    TransportClientProperties getTransportClientProperties();

    /** @return a test of whether the web services can be reached with the current proxy settings */
    ProxyTester getProxyTester();

    /** Shows a message as WIOptionPane.show(this, ...) does and returns the answer. */
    int showPanel(Object message, String title, int messageType, int optionType);

    /** Shows a message with a default answer, as WIOptionPane.show(this, ..., defaultAnswer, false) does. */
    int showPanel(Object message, String title, int messageType, int optionType, int defaultAnswer);

    /**
     * Logs t and, when interactive, shows it to the user; a fatal one marks the run failed and cancels it.
     */
    void exception(Throwable t, boolean fatal);

    /** exception(t, false) */
    void exception(Throwable t);

    void setFatalError(boolean fatalError);

    /** Ends the wizard as cancelled. */
    void cancel();

    /** Ends the wizard as finished. */
    void done();

    void setTitle(String title);

    void toFront();

    void addWindowListener(WindowListener listener);

    void removeWindowListener(WindowListener listener);

    AccessibleContext getAccessibleContext();
}
