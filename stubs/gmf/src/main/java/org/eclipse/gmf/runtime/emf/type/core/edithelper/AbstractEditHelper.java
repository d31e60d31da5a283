// Stand-in for GMF's AbstractEditHelper: answers each kind of edit request with a command; subclasses refine single kinds
package org.eclipse.gmf.runtime.emf.type.core.edithelper;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.IEditHelper;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.requests.ConfigureRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateRelationshipRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyReferenceRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.ReorientReferenceRelationshipRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.SetRequest;

public abstract class AbstractEditHelper implements IEditHelper {

	/**
	 * The stub only picks a method by the request's class and returns that method's command. GMF's
	 * AbstractEditHelper does more here: it also collects the edit-helper advice bound to the
	 * element types involved and wraps the command with their before and after commands. Advice
	 * therefore never runs through this stub.
	 */
	public ICommand getEditCommand(IEditCommandRequest request) {
		configureRequest(request);
		if (request instanceof CreateRelationshipRequest) {
			return getCreateRelationshipCommand((CreateRelationshipRequest) request);
		}
		if (request instanceof CreateElementRequest) {
			return getCreateCommand((CreateElementRequest) request);
		}
		if (request instanceof ConfigureRequest) {
			return getConfigureCommand((ConfigureRequest) request);
		}
		if (request instanceof SetRequest) {
			return getSetCommand((SetRequest) request);
		}
		if (request instanceof DestroyElementRequest) {
			return getDestroyElementCommand((DestroyElementRequest) request);
		}
		if (request instanceof DestroyReferenceRequest) {
			return getDestroyReferenceCommand((DestroyReferenceRequest) request);
		}
		if (request instanceof ReorientReferenceRelationshipRequest) {
			return getReorientReferenceRelationshipCommand((ReorientReferenceRelationshipRequest) request);
		}
		return null;
	}

	public boolean canEdit(IEditCommandRequest request) {
		ICommand command = getEditCommand(request);
		return command != null && command.canExecute();
	}

	/** Hook to complete a request before its command is made. */
	protected void configureRequest(IEditCommandRequest request) {
	}

	/** The containment reference new elements of the class go into; none by default. */
	protected EReference getDefaultContainmentFeature(EClass eClass) {
		return null;
	}

	private static EReference containmentFor(EObject container, EClass eClass) {
		for (EReference r : container.eClass().getEAllContainments()) {
			if (r.getEReferenceType().isSuperTypeOf(eClass)) {
				return r;
			}
		}
		return null;
	}

	/** Creates the element in its container, then lets the element type configure it. */
	protected ICommand getCreateCommand(CreateElementRequest req) {
		IElementType type = req.getElementType();
		if (type == null || type.getEClass() == null || req.getContainer() == null) {
			return null;
		}
		return new AbstractTransactionalCommand(req.getEditingDomain(), req.getLabel(), (List) null) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				EObject container = req.getContainer();
				EClass eClass = type.getEClass();
				EReference feature = req.getContainmentFeature();
				if (feature == null) {
					feature = getDefaultContainmentFeature(eClass);
				}
				if (feature == null) {
					feature = containmentFor(container, eClass);
				}
				if (feature == null) {
					return CommandResult.newErrorCommandResult("no containment feature for " + eClass.getName());
				}
				EObject element = EcoreUtil.create(eClass);
				if (feature.isMany()) {
					((Collection<EObject>) container.eGet(feature)).add(element);
				} else {
					container.eSet(feature, element);
				}
				req.setNewElement(element);
				ConfigureRequest configure = new ConfigureRequest(req.getEditingDomain(), element, type);
				configure.addParameters(req.getParameters());
				ICommand configureCommand = type.getEditCommand(configure);
				if (configureCommand != null && configureCommand.canExecute()) {
					configureCommand.execute(monitor, info);
				}
				return CommandResult.newOKCommandResult(element);
			}
		};
	}

	protected ICommand getConfigureCommand(ConfigureRequest req) {
		return null;
	}

	protected ICommand getSetCommand(SetRequest req) {
		return new AbstractTransactionalCommand(req.getEditingDomain(), req.getLabel(), (List) null) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				req.getElementToEdit().eSet(req.getFeature(), req.getValue());
				return CommandResult.newOKCommandResult();
			}
		};
	}

	protected ICommand getDestroyElementCommand(DestroyElementRequest req) {
		return new AbstractTransactionalCommand(req.getEditingDomain(), req.getLabel(), (List) null) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				EcoreUtil.delete(req.getElementToDestroy(), true);
				return CommandResult.newOKCommandResult();
			}
		};
	}

	protected ICommand getDestroyReferenceCommand(DestroyReferenceRequest req) {
		return new AbstractTransactionalCommand(req.getEditingDomain(), req.getLabel(), (List) null) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				EReference feature = req.getContainingFeature();
				if (feature.isMany()) {
					((Collection<?>) req.getContainer().eGet(feature)).remove(req.getReferencedObject());
				} else if (req.getContainer().eGet(feature) == req.getReferencedObject()) {
					req.getContainer().eUnset(feature);
				}
				return CommandResult.newOKCommandResult();
			}
		};
	}

	protected ICommand getCreateRelationshipCommand(CreateRelationshipRequest req) {
		return null;
	}

	protected ICommand getReorientReferenceRelationshipCommand(ReorientReferenceRelationshipRequest req) {
		return null;
	}
}
