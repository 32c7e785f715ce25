/*
 * Stand-in for the maker's com.mathworks.instwiz.WIEditorPane (not served by any registry):
 * a read-only text pane used as a label; text with HTML tags is shown as HTML (links open in the
 * system browser), other text as plain wrapped text. Its accessible name is its text without tags.
 */
package com.mathworks.instwiz;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

public class WIEditorPane extends JEditorPane
{
    private static final String HTML = "text/html";
    private static final String PLAIN = "text/plain";
    private static final Pattern sHtmlTag =
        Pattern.compile("(?is).*</?(html|body|br|p|b|i|u|a|font|ul|ol|li|table|tr|td|div|span|h[1-6])\\b.*");

    private final InstWizardIntf fApp;

    public WIEditorPane(InstWizardIntf app, String text)
    {
        fApp = app;
        setEditable(false);
        setOpaque(false);
        setBorder(null);
        setFont(UIManager.getFont("Label.font"));
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
            {
                openLink(e);
            }
        });
        setText(text);
    }

    public WIEditorPane(WIPanel panel, String text)
    {
        this(panel.getApp(), text);
    }

    /** Shows the text as HTML when it holds HTML tags, otherwise as plain text. */
    @Override
    public void setText(String text)
    {
        if (text == null)
        {
            text = "";
        }
        boolean html = sHtmlTag.matcher(text).matches();
        String type = html ? HTML : PLAIN;
        if (!type.equals(getContentType()))
        {
            setContentType(type);
        }
        if (html && !text.trim().regionMatches(true, 0, "<html", 0, 5))
        {
            super.setText("<html><body>" + text.replace("\r\n", "<br>").replace("\n", "<br>") + "</body></html>");
        }
        else
        {
            super.setText(text);
        }
        getAccessibleContext().setAccessibleName(html ? stripTags(text) : text);
    }

    private static String stripTags(String html)
    {
        return html.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", "")
            .replace("&nbsp;", " ").replace("&nbsp", " ").replace("&lt;", "<").replace("&gt;", ">")
            .replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    private void openLink(HyperlinkEvent e)
    {
        try
        {
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                throw new IOException("No browser available to open " + e.getURL());
            }
            Desktop.getDesktop().browse(e.getURL().toURI());
        }
        catch (IOException | URISyntaxException | RuntimeException ex)
        {
            fApp.exception(ex, false);
        }
    }
}
