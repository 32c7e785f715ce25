/*
 * Declares an empty package-private class that has no members and holds no state.
 */
package com.mathworks.installer;

class CompletePanelClosure
{
}
