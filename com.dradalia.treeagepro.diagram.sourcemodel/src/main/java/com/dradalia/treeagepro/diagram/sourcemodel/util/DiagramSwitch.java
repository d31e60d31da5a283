/*
 * Dispatches a diagram model object to a type-specific case method, walking from the object's own
 * class up to DiagramElement and then to defaultCase() until one of them returns non-null. The
 * base Switch calls the int-keyed doSwitch with the classifier id when isSwitchFor accepts the
 * object's package. Ids 0 to 3 are the ones the package assigns to container, node, connection and
 * element. Subclasses override the case methods; null means unhandled, so a case cannot return
 * null as a real result.
 */
package com.dradalia.treeagepro.diagram.sourcemodel.util;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

public class DiagramSwitch<T> extends  Switch<T> {
    /**
     * Static and shared by every switch instance, like the adapter factory's field; the first
     * constructor that finds it null sets it.
     */
    protected static DiagramPackage modelPackage;


    public DiagramSwitch() {
        if (modelPackage == null) {
            modelPackage = DiagramPackage.eINSTANCE;
        }
    }

    protected boolean isSwitchFor(EPackage thePackage) {
        return thePackage == modelPackage;
    }

    /**
     * Example: a DiagramConnection has id 2; if caseDiagramConnection returns null,
     * caseDiagramElement gets the object, and if that also returns null, the result is whatever
     * defaultCase returns. Containers skip the element case because DiagramContainer has no
     * supertype.
     */
    protected T doSwitch(int classifierID, EObject theEObject)   {
        switch (classifierID) {
            case 0: { // DiagramContainer
                DiagramContainer diagramContainer = (DiagramContainer) theEObject;
                T result = caseDiagramContainer(diagramContainer);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 1: { // DiagramNode
                DiagramNode diagramNode = (DiagramNode) theEObject;
                T result = caseDiagramNode(diagramNode);
                if (result == null) result = caseDiagramElement(diagramNode);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 2: { // DiagramConnection
                DiagramConnection diagramConnection = (DiagramConnection) theEObject;
                T result = caseDiagramConnection(diagramConnection);
                if (result == null) result = caseDiagramElement(diagramConnection);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 3: { // DiagramElement
                DiagramElement diagramElement = (DiagramElement) theEObject;
                T result = caseDiagramElement(diagramElement);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Any id outside 0 to 3 goes straight to defaultCase.
            default: return defaultCase(theEObject);
        }
    }


    /**
     * Each case returns null here, which makes doSwitch move on to the next candidate.
     */
    public T caseDiagramContainer(DiagramContainer object) {
        return null;
    }

    public T caseDiagramNode(DiagramNode object) {
        return null;
    }

    public T caseDiagramConnection(DiagramConnection object) {
        return null;
    }

    public T caseDiagramElement(DiagramElement object) {
        return null;
    }

    public T defaultCase(EObject object) {
        return null;
    }
}
