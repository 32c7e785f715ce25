/*
 * Stand-in for the maker's com.mathworks.instwiz.resources.ComponentName (not served by any registry):
 * the name a wizard component is given so it can be found in the window; applications list theirs in an enum.
 */
package com.mathworks.instwiz.resources;

public interface ComponentName
{
}
