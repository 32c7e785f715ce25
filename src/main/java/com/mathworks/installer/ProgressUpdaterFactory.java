/*
 * Builds a ProgressUpdater bound to a wizard panel and the Swing widgets it drives: the progress
 * bar, download and install labels, the current-file text and the time-remaining text.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.WIPanel;

import javax.swing.JEditorPane;
import javax.swing.JProgressBar;
import javax.swing.text.JTextComponent;

public interface ProgressUpdaterFactory
{

    ProgressUpdater createProgressUpdater(WIPanel panel,
                                          JProgressBar progressBar,
                                          JEditorPane downloadInstall,
                                          JEditorPane installTo,
                                          JTextComponent fileLabelText,
                                          JTextComponent timeRemainingText);
    
}
