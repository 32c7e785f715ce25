/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.installer;

class UninstallerTableClosure {
}
