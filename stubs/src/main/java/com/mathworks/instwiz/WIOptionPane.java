/*
 * Stand-in for the maker's com.mathworks.instwiz.WIOptionPane (not served by any registry):
 * the wizard's message dialogs. When the wizard is interactive it shows a modal dialog with buttons
 * labelled from the wizard's texts and answers the button pressed; when silent it logs the message
 * and answers the default.
 */
package com.mathworks.instwiz;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class WIOptionPane
{
    /** Answer: keep waiting (button "Yes" of WAIT_OPTION). */
    public static final int WAIT_ANSWER = 92;
    /** Option type: "Yes" (keep waiting, answers WAIT_ANSWER) or "No". */
    public static final int WAIT_OPTION = 87;
    /** Option type: "Yes", "Yes to All", "No", "No to All". */
    public static final int YES_NO_TO_ALL_OPTION = 94;
    /** Answer of "No to All". */
    public static final int NO_TO_ALL_ANSWER = 95;
    /** Answer of "Skip". */
    public static final int SKIP_ANSWER = 96;
    /** Option type: "OK" or "Skip". */
    public static final int OK_SKIP_OPTION = 97;
    /** Option type: "Yes", "Yes to All", "No", "Cancel"; also the answer of "Yes to All". */
    public static final int YES_TO_ALL_OPTION = 98;

    private WIOptionPane()
    {
    }

    /**
     * Shows a message. The answer when silent is that of the first button (for OK_SKIP_OPTION, Skip).
     *
     * @param message     the text (or a component) to show
     * @param messageType a JOptionPane message type (ERROR_MESSAGE, WARNING_MESSAGE, ...)
     * @param optionType  a JOptionPane option type or one of this class's option types
     * @return the answer: JOptionPane.YES_OPTION/OK_OPTION, NO_OPTION, CANCEL_OPTION, one of this class's
     *         answers, or JOptionPane.CLOSED_OPTION if the dialog was closed
     */
    public static int show(InstWizardIntf app, Object message, String title, int messageType, int optionType)
    {
        int[] answers = answers(optionType);
        int defaultAnswer = optionType == OK_SKIP_OPTION ? SKIP_ANSWER : answers[0];
        return show(app, message, title, messageType, optionType, defaultAnswer, false);
    }

    /**
     * Shows a message with a default answer: the button focused first, and the answer when silent.
     *
     * @param waitWhenSilent when the wizard is silent, show the dialog all the same (if the wizard's
     *                       window is shown) and wait for the user's answer
     */
    public static int show(final InstWizardIntf app, final Object message, final String title,
                           final int messageType, final int optionType, final int defaultAnswer,
                           boolean waitWhenSilent)
    {
        if (!app.isInteractive() && !(waitWhenSilent && app.getVisibleFlag()))
        {
            app.getLogger().log(Level.INFO, title + ": " + (message instanceof String ? message : ""));
            return defaultAnswer;
        }
        if (SwingUtilities.isEventDispatchThread())
        {
            return showDialog(app, message, title, messageType, optionType, defaultAnswer);
        }
        final int[] answer = new int[1];
        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    answer[0] = showDialog(app, message, title, messageType, optionType, defaultAnswer);
                }
            });
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return JOptionPane.CLOSED_OPTION;
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalStateException(e.getCause());
        }
        return answer[0];
    }

    private static int showDialog(InstWizardIntf app, Object message, String title, int messageType,
                                  int optionType, int defaultAnswer)
    {
        String[] keys = buttonKeys(optionType);
        int[] answers = answers(optionType);
        String[] texts = new String[keys.length];
        String initial = null;
        for (int i = 0; i < keys.length; i++)
        {
            texts[i] = app.getResources().getString(keys[i]);
            if (answers[i] == defaultAnswer)
            {
                initial = texts[i];
            }
        }
        Object shown = message;
        if (message instanceof String && ((String) message).toLowerCase().contains("<br")
                && !((String) message).toLowerCase().startsWith("<html>"))
        {
            shown = "<html>" + message + "</html>";
        }
        JOptionPane pane = new JOptionPane(shown, messageType, JOptionPane.DEFAULT_OPTION, null, texts,
                initial != null ? initial : texts[0]);
        Component parent = app.getFrame().isShowing() ? app.getFrame() : null;
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setName(title);
        dialog.setVisible(true);
        dialog.dispose();
        Object chosen = pane.getValue();
        for (int i = 0; i < texts.length; i++)
        {
            if (texts[i].equals(chosen))
            {
                return answers[i];
            }
        }
        return JOptionPane.CLOSED_OPTION;
    }

    private static String[] buttonKeys(int optionType)
    {
        switch (optionType)
        {
            case JOptionPane.YES_NO_OPTION:
            case WAIT_OPTION:
                return new String[] { "button.yes", "button.no" };
            case JOptionPane.YES_NO_CANCEL_OPTION:
                return new String[] { "button.yes", "button.no", "button.cancel" };
            case JOptionPane.OK_CANCEL_OPTION:
                return new String[] { "button.ok", "button.cancel" };
            case YES_NO_TO_ALL_OPTION:
                return new String[] { "button.yes", "button.yestoall", "button.no", "button.notoall" };
            case OK_SKIP_OPTION:
                return new String[] { "button.ok", "button.skip" };
            case YES_TO_ALL_OPTION:
                return new String[] { "button.yes", "button.yestoall", "button.no", "button.cancel" };
            default:
                return new String[] { "button.ok" };
        }
    }

    private static int[] answers(int optionType)
    {
        switch (optionType)
        {
            case JOptionPane.YES_NO_OPTION:
                return new int[] { JOptionPane.YES_OPTION, JOptionPane.NO_OPTION };
            case WAIT_OPTION:
                return new int[] { WAIT_ANSWER, JOptionPane.NO_OPTION };
            case JOptionPane.YES_NO_CANCEL_OPTION:
                return new int[] { JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION };
            case JOptionPane.OK_CANCEL_OPTION:
                return new int[] { JOptionPane.OK_OPTION, JOptionPane.CANCEL_OPTION };
            case YES_NO_TO_ALL_OPTION:
                return new int[] { JOptionPane.YES_OPTION, YES_TO_ALL_OPTION, JOptionPane.NO_OPTION, NO_TO_ALL_ANSWER };
            case OK_SKIP_OPTION:
                return new int[] { JOptionPane.OK_OPTION, SKIP_ANSWER };
            case YES_TO_ALL_OPTION:
                return new int[] { JOptionPane.YES_OPTION, YES_TO_ALL_OPTION, JOptionPane.NO_OPTION,
                        JOptionPane.CANCEL_OPTION };
            default:
                return new int[] { JOptionPane.OK_OPTION };
        }
    }
}
