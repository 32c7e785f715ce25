/*
 * Empty package-private class with no members.
 */
package com.mathworks.installer;

class InstallerClosure {}
