/*
 * Stand-in for the maker's com.mathworks.instwiz.WIPanel (not served by any registry):
 * one page of the wizard. It gives its subclasses the wizard, its resources and layout measures
 * (spacing, the width kept for the wizard's side image, fonts scaled to the font in use), lays out
 * the bottom row of buttons at a common width, keeps the page's title, default button, first focus
 * and focus order, and is shown in the wizard's card panel when it is flipped to (remembering the
 * page it came from, so Back can return there). When the wizard is silent (not interactive), a page
 * goes on by itself once shown: the action of its default button (Next, Finish) is performed, enabled
 * or not, as the page's own action decides whether it can go on; not that of a Cancel button or of a
 * button not shown yet (a status page goes on by itself when its work is done).
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.FontHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.MissingResourceException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class WIPanel extends WIPaintedPanel implements Flippable
{
    /* Sizes in pixels laid out for a 12-point font; scaled with getFontConverter(). */
    private static final int DESIGN_SPACE = 10;
    private static final int DESIGN_IMAGE_WIDTH = 110;
    private static final int DESIGN_IMAGE_HEIGHT = 300;
    private static final int DESIGN_PAGE_WIDTH = 600;
    private static final int DESIGN_TEXTFIELD_MARGIN = 2;

    private final InstWizardIntf fApp;
    private final boolean fHasSouthButtons;
    private JButton fDefaultButton;
    private Component fInitialFocus;
    private String fTitle;
    private Flippable fPrevious;

    protected WIPanel(InstWizardIntf app, String name)
    {
        this(app, name, new BorderLayout(), true);
    }

    /**
     * @param hasSouthButtons whether the row made by layoutButtons is set off from the page by a line
     */
    protected WIPanel(InstWizardIntf app, String name, LayoutManager layout, boolean hasSouthButtons)
    {
        super(app);
        fApp = app;
        fHasSouthButtons = hasSouthButtons;
        setLayout(layout);
        setName(name);
        setFont(UIManager.getFont("Label.font"));
    }

    public InstWizardIntf getApp()
    {
        return fApp;
    }

    public WIResourceBundle getResources()
    {
        return fApp.getResources();
    }

    /** Scales sizes laid out for a 12-point font to the page's font. */
    public FontHandler getFontConverter()
    {
        return new FontHandler(getFont());
    }

    public int getSpace()
    {
        return getFontConverter().getSize(DESIGN_SPACE);
    }

    /** The left margin of the page content: the width kept for the wizard's side image and a space. */
    public int getMainImageWidth()
    {
        return getFontConverter().getSize(DESIGN_IMAGE_WIDTH) + getSpace();
    }

    /** The width of the page content right of the side image. */
    public int getDisplayableWidth()
    {
        return getFontConverter().getSize(DESIGN_PAGE_WIDTH) - getMainImageWidth() - getSpace();
    }

    public Font getBoldFont()
    {
        return getFont().deriveFont(Font.BOLD);
    }

    public Insets getTextfieldinsets()
    {
        int m = getFontConverter().getSize(DESIGN_TEXTFIELD_MARGIN);
        return new Insets(m, m, m, m);
    }

    /** A label showing the wizard's side image (a painted gradient band of the side image's size). */
    public JLabel createImage()
    {
        final int width = getFontConverter().getSize(DESIGN_IMAGE_WIDTH);
        final int height = getFontConverter().getSize(DESIGN_IMAGE_HEIGHT);
        JLabel label = new JLabel(new Icon()
        {
            public void paintIcon(Component c, Graphics g, int x, int y)
            {
                Graphics2D g2 = (Graphics2D) g.create();
                Color dark = UIManager.getColor("textHighlight");
                g2.setPaint(new GradientPaint(x, y, dark == null ? Color.GRAY : dark, x, y + height, Color.WHITE));
                g2.fillRect(x, y, width, height);
                g2.dispose();
            }

            public int getIconWidth()
            {
                return width;
            }

            public int getIconHeight()
            {
                return height;
            }
        });
        label.setVerticalAlignment(JLabel.TOP);
        return label;
    }

    /**
     * The bottom row of buttons: the left group at the left, the right group at the right,
     * all buttons as wide as the widest of them and of the texts named by getBottomButtonTextResourceKeys().
     */
    public JPanel layoutButtons(JButton[] left, JButton[] right)
    {
        int width = 0;
        for (String key : getBottomButtonTextResourceKeys())
        {
            try
            {
                width = Math.max(width, new JButton(getResources().getString(key)).getPreferredSize().width);
            }
            catch (MissingResourceException e)
            {
                // no such text in this wizard's resources: it takes no part in the width
            }
        }
        for (JButton[] group : new JButton[][] { left, right })
        {
            for (JButton b : group)
            {
                width = Math.max(width, b.getPreferredSize().width);
            }
        }

        JPanel row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.setOpaque(false);
        int space = getSpace();
        if (fHasSouthButtons)
        {
            row.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("Separator.foreground")),
                BorderFactory.createEmptyBorder(space, space, space, space)));
        }
        else
        {
            row.setBorder(BorderFactory.createEmptyBorder(space, space, space, space));
        }
        addButtons(row, left, width);
        row.add(Box.createHorizontalGlue());
        addButtons(row, right, width);
        return row;
    }

    private void addButtons(JPanel row, JButton[] buttons, int width)
    {
        int gap = getSpace() / 2;
        for (int i = 0; i < buttons.length; i++)
        {
            JButton b = buttons[i];
            Dimension size = new Dimension(width, b.getPreferredSize().height);
            b.setPreferredSize(size);
            b.setMinimumSize(size);
            b.setMaximumSize(size);
            if (i > 0)
            {
                row.add(Box.createHorizontalStrut(gap));
            }
            row.add(b);
        }
    }

    /** The resource keys of the texts the bottom buttons may show, so that all get one width. */
    protected Collection<String> getBottomButtonTextResourceKeys()
    {
        Collection<String> keys = new ArrayList<String>();
        keys.add("button.back");
        keys.add("button.next");
        keys.add("button.cancel");
        keys.add("button.finish");
        return keys;
    }

    /** The order in which the keyboard focus moves through the page. */
    public void setFocusOrder(Component[] order)
    {
        WIFocusTraversalPolicy policy = new WIFocusTraversalPolicy();
        policy.addComponents(order);
        setFocusTraversalPolicy(policy);
        setFocusCycleRoot(true);
    }

    /** The button pressed by Enter, the component focused first and the title while the page is shown. */
    public void setDefaults(JButton defaultButton, Component initialFocus, String title)
    {
        fDefaultButton = defaultButton;
        fInitialFocus = initialFocus;
        fTitle = title;
    }

    JButton getDefaultButton()
    {
        return fDefaultButton;
    }

    Component getInitialFocus()
    {
        return fInitialFocus;
    }

    String getTitle()
    {
        return fTitle;
    }

    /** Shows this page in the wizard. */
    public void activatePanel()
    {
        fApp.getCardPanel().selectPanel(this);
    }

    /** Called just before the page is shown. */
    public void preDisplay()
    {
    }

    /** Called just after the page is shown. */
    public void postDisplay()
    {
    }

    /** Shows this page, coming from the given page (null for the first page); Back returns there. */
    public void flipForwardTo(Flippable previous)
    {
        fPrevious = previous;
        display();
    }

    /** Shows again the page this one was flipped to from, if any. */
    public void flipBack()
    {
        if (fPrevious instanceof WIPanel)
        {
            ((WIPanel) fPrevious).display();
        }
    }

    private void display()
    {
        preDisplay();
        activatePanel();
        postDisplay();
        if (!fApp.isInteractive())
        {
            goOnLater();
        }
    }

    /* Performs the default button's action on the event thread, if the page and it are still shown. */
    private void goOnLater()
    {
        final JButton button = fDefaultButton;
        final Action action = button == null ? null : button.getAction();
        if (action == null || action instanceof DefaultCancelAction)
        {
            return;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (isVisible() && button.isVisible()
                        && !(fApp instanceof InstWizard && ((InstWizard) fApp).isCancelled()))
                {
                    action.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED,
                            button.getActionCommand()));
                }
            }
        });
    }
}
