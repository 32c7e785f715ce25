/*
 * Contract of three lifecycle hooks that each installable product supplies.
 */
package com.mathworks.installer;

// === Mathworks Product Interface ===

public interface MathworksProduct
{
    /**
     * Returning false signals that installation should not proceed.
     */
    boolean preInstall();

    boolean postInstall();

    void uninstall();
}
