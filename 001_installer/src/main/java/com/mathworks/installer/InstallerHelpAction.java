/*
 * Help action that picks one of two URLs given at construction: the first when
 * licenseUtil.isIndividual() is true, otherwise the second.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.HelpAction;

public class InstallerHelpAction extends HelpAction {
	private String url1;
	private String url2;
	
	public InstallerHelpAction(String url1, String url2) {
		super(Installer.getInstance());
		this.url1 = url1;
		this.url2 = url2;
	}
	 
	public String getURL() {
		if (licenseUtil.isIndividual()) {
			return(url1);
		} else {
			return(url2);
		}
	}
}
