/*
 * Stand-in for the maker's com.mathworks.instwiz.TextComponentDropTarget (not served by any registry):
 * a drop listener that, when a file is dropped, puts the file's path into a text field.
 */
package com.mathworks.instwiz;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.text.JTextComponent;

public class TextComponentDropTarget extends DropTargetAdapter
{
    private final InstWizardIntf fApp;
    private final JTextComponent fText;

    public TextComponentDropTarget(InstWizardIntf app, JTextComponent text)
    {
        fApp = app;
        fText = text;
    }

    @Override
    public void dragEnter(DropTargetDragEvent e)
    {
        if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || !fText.isEditable())
        {
            e.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent e)
    {
        if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || !fText.isEditable())
        {
            e.rejectDrop();
            return;
        }
        e.acceptDrop(DnDConstants.ACTION_COPY);
        try
        {
            List<?> files = (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            if (!files.isEmpty())
            {
                fText.setText(((File) files.get(0)).getAbsolutePath());
            }
            e.dropComplete(true);
        }
        catch (UnsupportedFlavorException | IOException ex)
        {
            e.dropComplete(false);
            fApp.exception(ex, false);
        }
    }
}
