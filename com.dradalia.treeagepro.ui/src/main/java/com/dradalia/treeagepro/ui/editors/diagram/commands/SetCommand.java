/*
 * A transactional command that writes one value into an EMF feature of an element, with an
 * optional key, through EMFUtil.setFeatureReflectively. Each constructor funnels into the key
 * constructor: one with no key, one with an int index turned into an Integer key, and one with any
 * object as key. That constructor checks the value and key against the feature's multiplicity.
 * Execution reports OK, and canExecute returns true without calling the base class.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.treeagepro.core.util.EMFUtil;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;

/**
 * Sets the specified value to a feature of the specified element.
 * 
 */
public class SetCommand extends AbstractTransactionalCommand {
	
	/**
	 * Marker index meaning that no index is given. If it is passed as the
	 * index for a SetCommand, no key is used.
	 */
	public static final int NO_INDEX = Integer.MIN_VALUE;
	
	private final EObject elementToEdit;
	private final EStructuralFeature feature;

	/**
	 * value may be null. A null key means the set uses no key.
	 */
	private final Object value;
	private final Object key;
	
	public SetCommand(final TransactionalEditingDomain domain, final EObject object, final EStructuralFeature feature, final Object value) {
		this(domain, object, feature, value, null);
	}
	
	public SetCommand(final TransactionalEditingDomain domain, final EObject object, final EStructuralFeature feature, final Object value, final int index) {
		// NO_INDEX becomes a null key. Any other int, including negative ones, is boxed, so index
		// 2 becomes the key Integer 2.
		this(domain, object, feature, value, index == NO_INDEX ? null : Integer.valueOf(index));
	}
	
	public SetCommand(final TransactionalEditingDomain editingDomain, final EObject elementToEdit, final EStructuralFeature feature, final Object value, final Object key) {
		// The command gets an empty label and no affected files.
		super(editingDomain, "", Collections.EMPTY_LIST); //$NON-NLS-1$
		assert elementToEdit != null : "Null element to edit"; //$NON-NLS-1$
		assert feature != null : "Null feature"; //$NON-NLS-1$
		// For many-valued features, at least one of value or key must be non-null. For
		// single-valued features, the key must be null and the value must be null or an instance
		// of the feature's type. These checks run only with assertions enabled.
		if (FeatureMapUtil.isMany(elementToEdit, feature)) {
			assert value != null || key != null : "Either a key or a value must be specified for feature " + feature; //$NON-NLS-1$
		} else {
			assert key == null : "Key is not allowed for feature " + feature; //$NON-NLS-1$
			assert value == null || feature.getEType().isInstance(value) : "Invalid value " + value + " for feature " + feature; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		this.elementToEdit = elementToEdit;
		this.feature = feature;
		this.value = value;
		this.key = key;
	}
	
	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// The OK result carries no return value. Any exception from the helper propagates out of
		// the command.
		EMFUtil.setFeatureReflectively(elementToEdit, feature, value, key);
		return CommandResult.newOKCommandResult();
	}

	@Override
	public boolean canExecute() {
		return true;
	}

}
