/*
 * Stand-in for the maker's com.mathworks.instwiz.WIPaintedPanel (not served by any registry):
 * a panel of the wizard that paints its background as a soft vertical gradient (white to the panel colour);
 * panels laid on it are made non-opaque so the gradient shows through.
 */
package com.mathworks.instwiz;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class WIPaintedPanel extends JPanel
{
    /** @param app the wizard the panel belongs to */
    public WIPaintedPanel(InstWizardIntf app)
    {
        setOpaque(true);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Color base = UIManager.getColor("Panel.background");
        if (base == null)
        {
            base = getBackground();
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(0, 0, Color.WHITE, 0, getHeight(), base));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
