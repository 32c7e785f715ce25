/*
 * Keeps an ordered list of components for keyboard focus, built through setComponentAfter or
 * addComponent, and answers the traversal queries from that list, wrapping around at both ends.
 */
package com.mathworks.installer;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;

/*
 * Focus traversal policy that walks components in the order they were registered,
 * skipping disabled components when moving forward.
 */
final class InstallerFocus extends FocusTraversalPolicy
{
	private final ArrayList components = new ArrayList();

	public InstallerFocus()
	{
		super();
	}

	/**
	 * There are four cases. If neither is present, one then two are appended; if only two is
	 * present, one goes just before it; if only one is present, two goes just after it; if both
	 * are present, two moves to just after one. For example, [A,B,C] with (C, A) becomes [B,C,A].
	 */
	public void setComponentAfter(final Component one, final Component two)
	{
		boolean oneExists = false;
		boolean twoExists = false;

		if(components.contains(one)){
			oneExists = true;
		}
		if(components.contains(two)){
			twoExists = true;
		}
		if(!oneExists && !twoExists){
			components.add(one);
			components.add(two);
		}else if(!oneExists){
			components.add(components.indexOf(two), one);
		}else if(!twoExists){
			components.add(components.indexOf(one) + 1, two);
		}else{
			if(components.contains(two)){
				components.remove(two);
			}
			components.add(components.indexOf(one) + 1, two);
		}
	}

	public void addComponent(final Component aComponent)
	{
		components.add(aComponent);
	}

	public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent)
	{
		int componentNumber = 0;
		Component next = null;
		if(components.contains(aComponent)){
			// From the last entry the index stays at 0, so focus wraps to the first. With [A,B,C]
			// and B disabled, the component after A is C.
			if(components.indexOf(aComponent) < components.size() - 1){
				componentNumber = components.indexOf(aComponent) + 1;
			}
			next = (Component)components.get(componentNumber);
			int tried = 1;
			// Checks at most size entries, so it stops even when every entry is disabled and then
			// returns null; an unregistered component also yields null.
			while(!next.isEnabled() && tried < components.size()){
				if(componentNumber >= components.size() - 1){
					componentNumber = 0;
				}else{
					componentNumber++;
				}
				next = (Component)components.get(componentNumber);
				tried++;
			}
			if(!next.isEnabled()){
				next = null;
			}
		}
		return next;
	}

	public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent)
	{
		// Backward moves wrap from the first entry to the last and, unlike forward moves, also
		// return disabled components.
		int componentNumber = components.size() - 1;
		Component previous = null;
		if(components.contains(aComponent)){
			if(components.indexOf(aComponent) != 0){
				componentNumber = components.indexOf(aComponent) - 1;
			}
			previous = (Component)components.get(componentNumber);
		}
		return previous;
	}

	public Component getDefaultComponent(final Container focusCycleRoot)
	{
		// These three need at least one registered component, because ArrayList.get throws on an
		// empty list.
		return (Component)components.get(0);
	}

	public Component getFirstComponent(final Container focusCycleRoot)
	{
		return (Component)components.get(0);
	}

	public Component getLastComponent(final Container focusCycleRoot)
	{
		return (Component)components.get(components.size() - 1);
	}
}
