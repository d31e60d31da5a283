// Stand-in for GMF's DuplicateEObjectsCommand: copies objects (with their contents) next to the originals; the map holds original -> copy
package org.eclipse.gmf.runtime.emf.commands.core.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.clipboard.core.ClipboardSupportUtil;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;

public class DuplicateEObjectsCommand extends AbstractTransactionalCommand {
	private final List objectsToBeDuplicated;
	private final Map allDuplicatedObjectsMap;

	public DuplicateEObjectsCommand(TransactionalEditingDomain editingDomain, String label, List objectsToBeDuplicated) {
		this(editingDomain, label, objectsToBeDuplicated, new HashMap());
	}

	public DuplicateEObjectsCommand(TransactionalEditingDomain editingDomain, String label, List objectsToBeDuplicated,
			Map allDuplicatedObjectsMap) {
		super(editingDomain, label, null);
		this.objectsToBeDuplicated = objectsToBeDuplicated;
		this.allDuplicatedObjectsMap = allDuplicatedObjectsMap == null ? new HashMap() : allDuplicatedObjectsMap;
	}

	protected List getObjectsToBeDuplicated() {
		return objectsToBeDuplicated;
	}

	protected Map getAllDuplicatedObjectsMap() {
		return allDuplicatedObjectsMap;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		EcoreUtil.Copier copier = new EcoreUtil.Copier();
		copier.copyAll(ClipboardSupportUtil.getCopyElements(objectsToBeDuplicated));
		copier.copyReferences();
		for (Object o : ClipboardSupportUtil.getCopyElements(objectsToBeDuplicated)) {
			EObject original = (EObject) o;
			EObject copy = copier.get(original);
			EReference feature = original.eContainmentFeature();
			if (feature != null && ClipboardSupportUtil.isOkToAppendEObjectAt(original.eContainer(), feature, copy)) {
				if (feature.isMany()) {
					ClipboardSupportUtil.appendEObjectAt(original.eContainer(), feature, copy);
				}
			} else if (original.eResource() != null && original.eContainer() == null) {
				original.eResource().getContents().add(copy);
			}
		}
		allDuplicatedObjectsMap.putAll(copier);
		return CommandResult.newOKCommandResult(allDuplicatedObjectsMap);
	}
}
