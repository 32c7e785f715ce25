/*
 * Stand-in for the maker's com.mathworks.instwiz.DisplayHandler (not served by any registry):
 * work a wizard page runs just before or just after it is shown.
 */
package com.mathworks.instwiz;

public interface DisplayHandler
{
    void handle();
}
