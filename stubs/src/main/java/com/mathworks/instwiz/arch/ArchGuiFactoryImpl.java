/*
 * Stand-in for the maker's com.mathworks.instwiz.arch.ArchGuiFactoryImpl (not served by any registry):
 * makes the platform parts of the wizard for this machine. The stand-in has none of its own:
 * an application overrides create(ArchDeterminer) for the platforms it supports.
 */
package com.mathworks.instwiz.arch;

public class ArchGuiFactoryImpl
{
    /** @return the platform parts for this machine */
    public ArchGui create()
    {
        return create(new ArchDeterminer());
    }

    /**
     * @throws UnsupportedOperationException always: no platform parts are known beyond the application's
     */
    public ArchGui create(ArchDeterminer archDeterminer)
    {
        throw new UnsupportedOperationException("The application supplies no platform parts for this machine");
    }
}
