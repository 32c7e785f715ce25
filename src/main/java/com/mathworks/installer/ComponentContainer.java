/*
 * Holds installer components in insertion order, finds one by id ignoring case, and deletes the
 * archives of downloaded components.
 */
package com.mathworks.installer;

import java.io.File;
import java.util.ArrayList;

public class ComponentContainer {

    private ArrayList<InstallerComponent> components = new ArrayList<InstallerComponent>(128);

    /**
     * Returns the live list, so callers' changes affect the container.
     */
    public ArrayList<InstallerComponent> getComponents() {
        return components;
    }

    public void addComponent(InstallerComponent component) {
        components.add(component);
    }

    /**
     * Linear scan; the first case-insensitive match wins, and null is returned if none matches or
     * uniqueId is null.
     */
    public InstallerComponent getComponentById(String uniqueId) {

        for (InstallerComponent c : components) {
            if (c.getUniqueId().equalsIgnoreCase(uniqueId)) {
                return c;
            }
        }

        return null;
    }

    /**
     * Deletes each downloaded archive, then the parent folder of the last one deleted; File.delete
     * removes a directory only when empty.
     */
    void deleteTempArchives() {
        File parentDirectory = null;
        for (InstallerComponent component : components) {
            File archive = component.getArchiveFile();
            if (archive != null && component.wasDownloaded()) {
                archive.delete();
                parentDirectory = archive.getParentFile();
            }
        }
        // Delete the 'archives' directory
        if (parentDirectory != null) {
            parentDirectory.delete();
        }
    }
}
