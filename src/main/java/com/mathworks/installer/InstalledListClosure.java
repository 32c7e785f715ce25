/*
 * Declares a package-private class with no members, so Java supplies only its implicit no-argument
 * constructor.
 */
package com.mathworks.installer;

class InstalledListClosure {

}
