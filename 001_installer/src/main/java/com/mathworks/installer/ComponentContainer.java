/*
 * Holds the installer's components in an ordered list, finds one by id ignoring case, and after
 * installation deletes the archive files of components that were downloaded, then tries to remove
 * their folder.
 */
package com.mathworks.installer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ComponentContainer {

    private ArrayList components = new ArrayList(128);

    public ComponentContainer() {
    }

    public ArrayList getComponents() {
        return components;
    }

    public void addComponent(InstallerComponent c) {
        components.add(c);
    }

    /**
     * Returns the first component whose id matches ignoring case, or null when none does;
     * resetting to null on each pass keeps a non-matching last element from being returned.
     */
    public InstallerComponent getComponentById(String uniqueId) {
        InstallerComponent component = null;
        for (int i = 0; i < components.size(); i++) {
            component = (InstallerComponent) components.get(i);
            if (component.getUniqueId().equalsIgnoreCase(uniqueId)) {
                return component;
            }
            component = null;
        }
        return component;
    }

    /**
     * Deletes the archive files for all downloaded InstallerComponents, and
     * also deletes the temp directory if downloads were saved to one.
     */
    void deleteTempArchives() {
        Iterator iter = components.iterator();
        File tempDir = null;
        while (iter.hasNext()) {
            InstallerComponent component = (InstallerComponent) iter.next();
            File archiveFile = component.getArchiveFile();
            if (archiveFile != null && component.wasDownloaded()) {
                archiveFile.delete();
                // Only the parent of the last deleted archive is remembered, so just that one
                // directory is tried below.
                tempDir = archiveFile.getParentFile();
            }
        }
        if (tempDir != null) {
            // Will only succeed if the directory is empty
            tempDir.delete();
        }
    }
}
