/*
 * Stand-in for the maker's com.mathworks.instwiz.Flippable (not served by any registry):
 * a wizard page that can be flipped to.
 */
package com.mathworks.instwiz;

public interface Flippable
{
    /**
     * Shows this page in the wizard.
     *
     * @param previous the page this one is reached from (Back returns there), or null for the first page
     */
    void flipForwardTo(Flippable previous);
}
