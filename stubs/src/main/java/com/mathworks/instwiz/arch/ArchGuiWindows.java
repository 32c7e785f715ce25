/*
 * Stand-in for the maker's com.mathworks.instwiz.arch.ArchGuiWindows (not served by any registry):
 * the base of an application's platform parts for Windows; the application supplies them.
 */
package com.mathworks.instwiz.arch;

public abstract class ArchGuiWindows implements ArchGui
{
}
