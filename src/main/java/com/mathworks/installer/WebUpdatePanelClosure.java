/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.mathworks.installer;

class WebUpdatePanelClosure {
}
