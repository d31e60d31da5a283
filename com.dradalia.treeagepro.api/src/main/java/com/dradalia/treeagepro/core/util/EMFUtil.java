package com.dradalia.treeagepro.core.util;

import com.dradalia.treeagepro.util.WrappedException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;

/**
 * EMF helpers for model objects: running changes in the editing domain's transactions, reflective
 * feature access, resource names and copies between classes.
 */
public final class EMFUtil {

	private EMFUtil() {
	}

	public static void doInTransaction(EObject object, boolean undoable, Runnable change) {
		doInTransaction(object, "", undoable, change);
	}

	/**
	 * Runs the change in a write transaction of the object's editing domain. An undoable change goes
	 * through the operation history (so it can be undone under the label); otherwise the command
	 * runs directly. An object without an editing domain is changed directly.
	 */
	public static void doInTransaction(EObject object, String label, boolean undoable, Runnable change) {
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(object);
		if (domain == null) {
			change.run();
			return;
		}
		AbstractTransactionalCommand command = new AbstractTransactionalCommand(domain, label, Collections.emptyList()) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				change.run();
				return CommandResult.newOKCommandResult();
			}
		};
		try {
			IStatus status = undoable ? OperationHistoryFactory.getOperationHistory().execute(command, null, null)
					: command.execute(null, null);
			if (status.getException() != null) {
				throw new WrappedException(status.getException());
			}
		} catch (ExecutionException e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * Name of the file the object is stored in: the document name a tree resource was given, else
	 * the last URI segment without extension; "" for an object outside any resource.
	 */
	public static String getResourceName(EObject object) {
		Resource resource = object == null ? null : object.eResource();
		if (resource == null) {
			return "";
		}
		if (resource instanceof TreeDiagramResource tree && tree.getName() != null) {
			return tree.getName();
		}
		return resource.getURI().trimFileExtension().lastSegment();
	}

	/**
	 * The feature's value as text, or null for a null object or unset value.
	 */
	public static String getStringValue(EObject object, EStructuralFeature feature) {
		Object value = object == null ? null : object.eGet(feature);
		return value == null ? null : value.toString();
	}

	/**
	 * Sets a single-valued feature. For a many-valued feature the key is a list index (or a map key
	 * for a map feature): a value with a key replaces that entry, a value alone is appended, a key
	 * alone removes the entry.
	 */
	@SuppressWarnings("unchecked")
	public static void setFeatureReflectively(EObject object, EStructuralFeature feature, Object value, Object key) {
		if (!feature.isMany()) {
			object.eSet(feature, value);
			return;
		}
		Object current = object.eGet(feature);
		List<Object> list = (List<Object>) current;
		if (current instanceof EMap && key != null && !(key instanceof Integer)) {
			EMap<Object, Object> map = (EMap<Object, Object>) current;
			if (value == null) {
				map.removeKey(key);
			} else {
				map.put(key, value);
			}
		} else if (value instanceof Collection<?> values && key instanceof Integer from) {
			// A collection replaces the elements from the index on: an empty one at 0 clears the list.
			while (list.size() > from) {
				list.remove(list.size() - 1);
			}
			list.addAll(values);
		} else if (key == null) {
			list.add(value);
		} else if (value == null) {
			list.remove((int) (Integer) key);
		} else {
			list.set((Integer) key, value);
		}
	}

	/**
	 * Copier that creates the mapped objects as instances of another class, carrying over the
	 * features whose names both classes share.
	 */
	public static class ConvertCopier extends EcoreUtil.Copier {
		private static final long serialVersionUID = 1L;

		private final Map<? extends EObject, ? extends EClass> targets;

		public ConvertCopier(Map<? extends EObject, ? extends EClass> targets) {
			this.targets = targets;
		}

		@Override
		protected EClass getTarget(EObject eObject) {
			EClass target = targets.get(eObject);
			return target != null ? target : super.getTarget(eObject);
		}

		@Override
		protected EStructuralFeature.Setting getTarget(EStructuralFeature feature, EObject eObject, EObject copyEObject) {
			EStructuralFeature target = copyEObject.eClass().getEStructuralFeature(feature.getName());
			return target == null ? null : super.getTarget(target, eObject, copyEObject);
		}
	}

	/**
	 * Turns generated UUIDs into the xmi:id tags of a document: the UUID's characters in groups of
	 * the given length separated by '-'.
	 */
	public static class UUIDHelperTag {
		private final int period;

		public UUIDHelperTag(int period) {
			this.period = period;
		}

		public String getXMITag(String uuid) {
			StringBuilder tag = new StringBuilder(uuid.length() + uuid.length() / period);
			for (int i = 0; i < uuid.length(); i += period) {
				if (i > 0) {
					tag.append('-');
				}
				tag.append(uuid, i, Math.min(uuid.length(), i + period));
			}
			return tag.toString();
		}
	}
}
