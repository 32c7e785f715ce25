/*
 * Holds one file type's extension, registry class name, icon path, shell verbs and selected flag,
 * and owns a lazily made checkbox labelled with the extension. setSelected pushes the flag into
 * the checkbox, and a click on the checkbox calls setSelected back, so both always agree.
 */
package com.mathworks.installer.extensions;

import com.mathworks.util.ArrayUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

public class FileExtension {

    private String ext;
    private String name;
    private String iconPath;
    /**
     * Stays empty with the three-argument constructor, so getCommands then returns an empty array.
     */
    private Collection<String> commands = new ArrayList<String>();
    private boolean selected = false;
    private JCheckBox checkBox;

    public FileExtension(final String _ext,
                         final String _name,
                         final String _iconPath,
                         final String command) {
        ext = _ext;
        name = _name;
        iconPath = _iconPath;
        commands.add(command);
    }

    public FileExtension(final String _ext,
                         final String _name,
                         final String _iconPath) {
        ext = _ext;
        name = _name;
        iconPath = _iconPath;
    }

    public String getExt() {
        return ext;
    }

    public String getName() {
        return name;
    }

    public void addCommand(final String command) {
        commands.add(command);
    }

    public String[] getCommands() {
        // Returns an array separate from the list, so changes to it leave the verbs unchanged.
        return commands.toArray(ArrayUtils.EmptyObjects.STRING);
    }

    public String getIconPath() {
        return iconPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean isSelected) {
        selected = isSelected;
        // Calling setSelected on a Swing checkbox in code fires no action event, so this does not
        // loop back through the listener.
        getCheckBox().setSelected(selected);
    }

    JCheckBox getCheckBox() {
        if (checkBox==null) {
            // Built with the current flag, so a type selected before its first display shows as
            // checked.
            checkBox = new ExtensionCheckBox(this);
        }
        return checkBox;
    }

    private static class ExtensionCheckBox extends JCheckBox {

        ExtensionCheckBox(final FileExtension extension) {
            super(extension.getExt(), extension.isSelected());
            this.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    boolean selected = ((AbstractButton)e.getSource()).isSelected();
                    extension.setSelected(selected);
                }
            });
            this.setOpaque(false);
        }
    }
}
