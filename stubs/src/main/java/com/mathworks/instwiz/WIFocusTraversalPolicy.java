/*
 * Stand-in for the maker's com.mathworks.instwiz.WIFocusTraversalPolicy (not served by any registry):
 * moves the keyboard focus through a given list of components in order (skipping those that are hidden,
 * disabled or not focusable), wrapping round at both ends.
 */
package com.mathworks.instwiz;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WIFocusTraversalPolicy extends FocusTraversalPolicy
{
    private final List<Component> fOrder = new ArrayList<Component>();

    public void addComponents(Component[] components)
    {
        fOrder.addAll(Arrays.asList(components));
    }

    @Override
    public Component getComponentAfter(Container root, Component current)
    {
        return step(current, 1);
    }

    @Override
    public Component getComponentBefore(Container root, Component current)
    {
        return step(current, -1);
    }

    @Override
    public Component getFirstComponent(Container root)
    {
        return step(-1, 1);
    }

    @Override
    public Component getLastComponent(Container root)
    {
        return step(fOrder.size(), -1);
    }

    @Override
    public Component getDefaultComponent(Container root)
    {
        return getFirstComponent(root);
    }

    private Component step(Component current, int direction)
    {
        int index = fOrder.indexOf(current);
        if (index < 0)
        {
            index = direction > 0 ? -1 : fOrder.size();
        }
        return step(index, direction);
    }

    private Component step(int from, int direction)
    {
        int size = fOrder.size();
        for (int i = 1; i <= size; i++)
        {
            Component c = fOrder.get(Math.floorMod(from + i * direction, size));
            if (c != null && c.isShowing() && c.isEnabled() && c.isFocusable())
            {
                return c;
            }
        }
        return null;
    }
}
