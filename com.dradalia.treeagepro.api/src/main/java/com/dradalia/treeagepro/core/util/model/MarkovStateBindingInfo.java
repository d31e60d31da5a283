/*
 * Looks up a named Markov state binding by walking from a tree node proxy up through its ancestors
 * and stopping at the first name match. When the lookup is not marked top-level, a binding whose
 * value starts with '=' is followed once to the binding it names, and that second search starts
 * again from the original node. The result object may be passed in for reuse, and each search
 * resets its fields.
 */
package com.dradalia.treeagepro.core.util.model;

import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;

import java.util.List;

public final class MarkovStateBindingInfo
{
	private MarkovBinding binding = null;
	private ITreeNodeProxy foundAt = null;
	
	public String getPointsToU()
	{
		// Returns the binding's value upper-cased, or null before any match has been stored.
		return ( binding != null ? binding.getValue().toUpperCase() : null );
	}
	
	public String getUserName()
	{
		return ( binding != null ? binding.getName() : null );
	}
	
	private static List< MarkovBinding > getMarkovStateBindings( ITreeNodeProxy nodeProxy )
	{
		// Yields null when the node has no Markov data, so find skips that node and moves on to
		// its parent.
		return ( nodeProxy.getTreeNodeMaster().getMarkovData() == null ? null : nodeProxy.getTreeNodeMaster().getMarkovData().getMarkovStateBindingsOrNull() );
	}
	
	public static MarkovStateBindingInfo find( String upperName, ITreeNodeProxy nodeProxyFrom, boolean topLevel, MarkovStateBindingInfo rv )
	{
		// A caller-supplied rv is reused and overwritten rather than copied.
		rv = ( rv == null ) ? new MarkovStateBindingInfo() : rv;
		rv.binding = null;
		rv.foundAt = nodeProxyFrom;
		do
		{
			List< MarkovBinding > bindings = getMarkovStateBindings( rv.foundAt );
			if ( bindings != null )
			{
				for ( MarkovBinding binding : bindings )
				{
					// Matching ignores case, so "s1" finds a binding named "S1".
					if ( binding.getName().compareToIgnoreCase( upperName ) == 0 )
					{
						rv.binding = binding;
						//Recurency-Logic
						if ( ! topLevel )
							rv = checkRecursiveBinding( rv, nodeProxyFrom, binding );
						// Recurency-Logic-End
						return ( rv != null && rv.binding != null ) ? rv : null; // stop at the first match
					}
				}
				
			}
			rv.foundAt = rv.foundAt.getParent();
		}
		while ( ( rv.foundAt != null ) && ( rv.binding == null ) );
		return ( rv.binding != null ) ? rv : null;
	}
	
	private static MarkovStateBindingInfo checkRecursiveBinding( MarkovStateBindingInfo rv, ITreeNodeProxy nodeProxyFrom, MarkovBinding binding )
	{
		final String valueUpper = binding.getValue().toUpperCase();
		// The rest of the value after '=' is the name of the binding to look up.
		if ( valueUpper.charAt( 0 ) == '=' )
		{
			String recursive_findVal = valueUpper.substring( 1 );
			if ( nodeProxyFrom != null )
			{
				rv = find( recursive_findVal, nodeProxyFrom, true, rv );
			}
			else
			{
				rv = find( recursive_findVal, rv.foundAt, true, rv );
			}
		}
		return rv;
	}
}
