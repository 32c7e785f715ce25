/*
 * Empty package-private class declaring no members, so it holds no state.
 */
package com.mathworks.installer;

class WelcomePanelClosure {
}
