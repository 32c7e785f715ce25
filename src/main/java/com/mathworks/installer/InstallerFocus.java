/*
 * Holds an ordered list of components that defines the panel's tab order, and walks it with
 * wrap-around. The order is built with setComponentAfter or addComponent, or reset with clear.
 * Swing then asks for the next, previous, first, last or default component.
 */
package com.mathworks.installer;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;

final class InstallerFocus extends FocusTraversalPolicy {

    private ArrayList components = new ArrayList();

    /**
     * Links nextComp right after target. Example: list [A,C] and setComponentAfter(A,B) puts B at
     * index 1, giving [A,B,C]. If neither is listed, both are added at the end as a pair.
     */
    public void setComponentAfter(final Component target, final Component nextComp) {
        if (!components.contains(target)) {
            if (!components.contains(nextComp)) {
                components.add(target);
                components.add(nextComp);
            } else {
                // target is new but nextComp is already listed, so target goes just before
                // nextComp.
                components.add(components.indexOf(nextComp), target);
            }
        } else {
            // nextComp is removed before target's index is read, so the reinsertion lands after
            // target's current position.
            if (components.contains(nextComp)) {
                components.remove(nextComp);
            }
            components.add(components.indexOf(target) + 1, nextComp);
        }
    }

    // Used for panels which change their focus traversal order
    public void clear() {
        components = new ArrayList();
    }

    public void addComponent(final Component aComponent) {
        components.add(aComponent);
    }
    /**
     * Returns null if aComponent is not listed. From the last entry it wraps to index 0, and it
     * skips disabled components.
     */
    public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent) {
        Component temp = null;
        int index = 0;

        if (components.contains(aComponent)) {

            if (components.indexOf(aComponent) < components.size()-1) {
                index = components.indexOf(aComponent) + 1;
            } else {
                index = 0;
            }
            temp = (Component) components.get(index);

            // Stops after one full cycle. Example: with 3 components all disabled, the third check
            // finds steps 3 >= 3 and returns null.
            int steps = 1;
            while (!temp.isEnabled()) {
                if (steps++ >= components.size()) {
                    temp = null;
                    break;
                }
                if (index >= components.size() - 1) {
                    index = 0;
                } else {
                    index++;
                }
                temp = (Component) components.get(index);
            }
        }

        return temp;
    }

    /**
     * Method to get the previous component in the tab order.
     * @param focusCycleRoot, the Component which is the root of the focus cycle.
     * @param aComponent, Component of which the previous component is desired.
     * @return the previous component in the tab order.
     */
    public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent) {
        Component temp = null;
        // The default of the last index makes the first component's predecessor wrap to the last.
        int index = components.size()-1;

        if (components.contains(aComponent)) {

            if (components.indexOf(aComponent) != 0) {
                index = components.indexOf(aComponent) - 1;
            }

            temp = (Component) components.get(index);
        }

        return temp;
    }

    /**
     * At least one component must be registered, or get(0) throws.
     */
    public Component getDefaultComponent(final Container focusCycleRoot) {
        return (Component) components.get(0);
    }

    public Component getFirstComponent(final Container focusCycleRoot) {
        return (Component) components.get(0);
    }

    public Component getLastComponent(final Container focusCycleRoot) {
        return (Component) components.get(components.size() - 1);
    }
}
