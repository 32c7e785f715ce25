package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIFocusTraversalPolicy;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Asks for the location of the next CD.
 *
 */
final class CDPathDialog
    extends JOptionPane
{     
    private int                 reply = -1;
    private final JDialog     dialog;
    private final JTextField  theTextField;
    private final List<MWProduct> items;
    private boolean isError = false;
    private boolean done = false;
    private WIResourceBundle	res;
    
    CDPathDialog(WIPanel panel, List<MWProduct> list, int cdNum, boolean error)
    {
        res = panel.getResources();
        isError = error;
        String title;
        String message;
        Object[] param = {new Integer(cdNum)};
        
        title = res.getString("nextcd.title");
        
        if (error) {
            String format = res.getString("pathnotfound.text");
            MessageFormat fmt = new MessageFormat(format);        
            message =fmt.format(param);
        } else {
            String format =  res.getString("cdpath.text");
            MessageFormat fmt = new MessageFormat(format);        
            message =fmt.format(param);
        }
        
        this.items = list;
        InstWizard app = panel.getApp();
        this.dialog = new JDialog(app, title, true);
        final JDialog dialog = this.dialog;
        dialog.setName(title);

        // Created the user interface components for this dialog.

        JPanel top = new JPanel(new BorderLayout());
        JPanel inner = new JPanel(new GridBagLayout());
        JPanel buttonpanel = new JPanel(new GridBagLayout());
        
        top.add(inner, BorderLayout.NORTH);
        top.add(buttonpanel, BorderLayout.SOUTH);
        dialog.pack();
        Insets is =  dialog.getInsets();

        final WIButtonFactory okfactory = app.getButtonFactory();
        final WIButton okbutton = okfactory.createOkButton(new OkAction());  
        WIButton skip = okfactory.createButton(res.getString("button.skip"), KeyEvent.VK_S, new SkipAction());
        final WIButton browseButton = okfactory.createBrowseButton(new BrowseAction());
        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(10,10,10,10);
        buttonpanel.add(okbutton, c);
        c.insets = new Insets(10,0,10,10);
        buttonpanel.add(skip, c);
             
        WIEditorPane p = new WIEditorPane(app);
        int width = panel.getFontConverter().getSize(446);
        p.setMaxWidth(width);
        p.setText(message);

        String path = util.getCDPath(cdNum);
        if ("".equals(path) || path == null) {
            path = util.getSourcePath();
            File file = new File(path);
            path = file.getParent();
        }
        this.theTextField = WISwingComponentFactory.createTextField();
        JTextField tf = this.theTextField;
        tf.setText(path);
        tf.setCaretPosition(tf.getText().length());
        tf.setMargin(panel.getTextfieldinsets());

        GridBagConstraints con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 0;
        con.gridheight = 1;
        con.gridwidth = 2;
        con.weightx = 0;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTH;
        con.fill = GridBagConstraints.HORIZONTAL;

        int space = panel.getSpace();
        con.insets = new Insets(space,space,space,space);
        inner.add(p, con);

        con.gridy = 1;
        con.gridwidth = 1;
        con.weightx = 1.0;
        con.insets = new Insets(0, space, 0, space);
        inner.add(tf, con);

        con.gridx = 1;
        con.weightx = 0;
        con.insets = new Insets(0, 0, 0, space);
        inner.add(browseButton, con);
        
        
        WIFocusTraversalPolicy ftp = new WIFocusTraversalPolicy();
        ftp.addComponents(new  Component[]{tf, browseButton, okbutton, skip});
        top.setFocusTraversalPolicy(ftp);
        top.setFocusCycleRoot(true);

        dialog.getRootPane().setDefaultButton(okbutton);
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Size the dialog from the message pane, the two button rows
        // and the dialog insets.

        int preferredWidth = width + is.left + is.right;
        FontMetrics fm = getFontMetrics(getFont());
        int preferredHeight = fm.getHeight() + 9;  //OK button height
        preferredHeight += fm.getHeight() + 9;  //Browse button height
        preferredHeight += p.getPreferredSize().height;
        preferredHeight += 4 * space + is.top + is.bottom;

        preferredWidth -= is.left + is.right + space;
        preferredHeight -= is.top + is.bottom + space;
        top.setPreferredSize(new Dimension(preferredWidth, preferredHeight));

        JScrollPane jsp = new JScrollPane(top);
        
        jsp.setBorder(null);
        dialog.getContentPane().add(jsp);

        // Set to Overall preferred size, accounting for dialog Insets.

        dialog.setSize(preferredWidth + is.left + is.right + space,
                preferredHeight + is.top + is.bottom + space);
        dialog.setLocationRelativeTo(null);

        // Display the dialog.
        util.debugLevelZero(message);

        if(!app.isInteractive()) {
        	javax.swing.Timer timer = new javax.swing.Timer(app.getTimeout(),new CloseListener());
        	timer.setRepeats(false);
        	timer.start();
        }
        if (app.getVisibleFlag()) {
        	panel.getApp().toFront();
        	tf.requestFocus();
        	dialog.setVisible(true);
        }
        
      
    }

    
    boolean pathIsValid()  {
        boolean result = true;
        ComponentContainer cc = Installer.getComponentContainer();
        
        MWProduct itemObj;
        for (Iterator<MWProduct> iter = this.items.iterator(); iter.hasNext();) {
            itemObj = iter.next();
            if (itemObj != null) {
                for (String id : itemObj.getComponentIds()) {
                    File f = cc.getComponentById(id).getArchiveFile();
                    if (f == null) {
                        result = false;
                    } else if (f.isFile() == false) {
                        result = false;
                    } 
                    if (result == false) {
                        break;
                    }
                }                
                if (result == false) {
                    break;
                }
            }
        }
               
        return result;
    }       

    private final class CloseListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if(CDPathDialog.this.isError) { 
				if(util.getWait()==false) {
					CDPathDialog.this.doSkipButton();		
				}
			
			
				String cr = System.getProperty("line.separator");
				for (Iterator<MWProduct> iter = CDPathDialog.this.items.iterator(); iter.hasNext();) {
					MWProduct itemObj = iter.next();
					if (itemObj != null) {
						Object[] param = {CDPathDialog.this.theTextField.getText(), itemObj.getLegalName()};               
						String format = CDPathDialog.this.res.getString("cd.error.message");
						MessageFormat fmt = new MessageFormat(format);  
						String message = fmt.format(param);
					
						StringBuffer msg = new StringBuffer(message);
						msg.append(cr);
						util.debugLevelZero(msg.toString());
					}
				
				}
			} else {
				CDPathDialog.this.doOkButton();
			}	
		}
	}
	
	void setReply(int val) {
		reply = val;
		done = true;
	}

	int getReply() {
		while (done==false) {
			try {
				Thread.sleep(100);
			} catch (Throwable t) { 
				Installer.getInstance().exception(t, false);
			}
		}
		return reply;
	}

	private void doOkButton() {
		setReply(JOptionPane.OK_OPTION);
		String path =  theTextField.getText();
		if (path.endsWith(File.separator) == false) {
			path = path.concat(File.separator);
		}
		String tmpSrcPath = util.getSourcePath();
		String tmpArPath = util.getArchivePath();
		util.setSourcePath(path);
		util.setArchivePath(path.concat("archives" + File.separator));
		if (pathIsValid() == false) {
			util.setSourcePath(tmpSrcPath);
			util.setArchivePath(tmpArPath);
		}
		dialog.dispose();
	}

	private void doSkipButton() {
		setReply(96);
		dialog.dispose();        
	}

	private class OkAction extends AbstractAction {
		public void actionPerformed(ActionEvent evt) {
			doOkButton();
		}

	}

	private class SkipAction extends AbstractAction {

		public void actionPerformed(ActionEvent evt) {
			doSkipButton();
		}

	}

	private class BrowseAction extends AbstractAction {
		public void actionPerformed(ActionEvent event) {
			String path = util.getSourcePath();
			File file = new File(path); 
			String userDir = file.getParent();

			JFileChooser chooser = new JFileChooser(userDir);
			chooser.setDialogTitle(res.getString("product.browse.title"));       
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);  
			String strApprove = res.getString("product.browse.button");      
			int returnVal = chooser.showDialog(dialog, strApprove);

			if(returnVal == JFileChooser.APPROVE_OPTION) {
				String newPath =  chooser.getSelectedFile().getAbsolutePath();
				theTextField.setText(newPath);
			} 
		}
	}

}
