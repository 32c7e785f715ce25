/*
 * Singleton card-layout container for the wizard pages, with a static list kept in step with the
 * layout and an index of the page that is showing. selectPanel adds a page the first time it is
 * shown, then displays and activates it. getCurrentPanel and activate work on the current index.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJPanel;

import java.awt.CardLayout;
import java.util.ArrayList;

public final class InstallerCardPanel extends MJPanel
{

    private static InstallerCardPanel ourInstance;
    private static final ArrayList panels = new ArrayList();
	private static int current;

	public static synchronized InstallerCardPanel getInstance()
	{
		if(ourInstance == null){
			ourInstance = new InstallerCardPanel();
		}
		return ourInstance;
	}

	private InstallerCardPanel()
	{
		super();
		setLayout(new CardLayout());
	}

	private static void addPanel(final InstallerPanel panel)
	{
		final String displayString = panel.getName();
		((CardLayout)getInstance().getLayout()).addLayoutComponent(panel, displayString);
		panels.add(panel);
		getInstance().add(panel, displayString);
	}

	void selectPanel(final InstallerPanel panel)
	{
		int index = panels.indexOf(panel);
		if(index == -1){
			addPanel(panel);
			index = panels.indexOf(panel);
		}
		current = index;
		((CardLayout)(getLayout())).show(this, panel.getName());
		((InstallerPanel)(panels.get(index))).activatePanel();
	}

	static void activate()
	{
		((InstallerPanel)(panels.get(current))).activatePanel();
	}

	void removePanel(final String panel)
	{
		final int size = panels.size();
		// Walks backwards so that each removal leaves the unvisited entries in place. Every page
		// whose name matches, ignoring case, is removed, and current drops by one for each removed
		// page before it; removing index 1 while current is 2 leaves current at 1, on the same
		// page.
		for(int i = size - 1; i >= 0; i--){
			final InstallerPanel toRemove = (InstallerPanel)panels.get(i);
			final String name = toRemove.getName();
			if(name.equalsIgnoreCase(panel)){
				getInstance().getLayout().removeLayoutComponent(toRemove);
				getInstance().remove(toRemove);
				panels.remove(i);
				if(i < current){
					current--;
				}
			}
		}
	}

	static InstallerPanel getCurrentPanel()
	{
		return (InstallerPanel)(panels.get(current));
	}
}
