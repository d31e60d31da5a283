package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.UnexecutableCommand;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParserEditStatus;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserEditStatus;
import org.eclipse.gmf.runtime.emf.ui.services.parser.ISemanticParser;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Parser de propiedades de tipo Parseable: Probabilidad, reward, TERMINATION_CONDITION y Payoff.
 * 
 *
 */
public class ParseableParser implements ISemanticParser {

    /**
	 * Feature: nombre del feature en el objeto semantico.
	 * Key: posicion del Parseable en el mapa si fuese el caso.
	 */
    private final EStructuralFeature feature;
	/**
	 * A null key means the feature holds a Parseable directly. A non-null key means the feature is
	 * an EMap and the key selects the entry.
	 */
	private final Object key;

	/**
	 * Crea instancia del parser.
	 * @param feature nombre del Feature en el objeto semantico.
	 */
	public ParseableParser(final EStructuralFeature feature) {
		this(feature, null);
	}

	/**
	 * Crea instancia del parser.
	 * @param feature nombre del Feature en el objeto semantico.
	 * @param key posicion en el mapa del parseable si es un mapa de Parseable.
	 */
	public ParseableParser(final EStructuralFeature feature, final Object key) {
		// These type checks run only when assertions are enabled.
		if (key == null) {
			assert feature.getEType() == TreePackage.Literals.PROBABILITY
					|| feature.getEType() == TreePackage.Literals.STATE_REWARD
					|| feature.getEType() == TreePackage.Literals.TRANSITION_REWARD
					|| feature.getEType() == TreePackage.Literals.PAYOFF
					||feature.getEType()==TreePackage.Literals.TERMINATION_CONDITION
					||feature.getEType()==TreePackage.Literals.DIST_SAMP_PARAMETER: feature + " is not Parseable";
		} else {
			assert Map.Entry.class.isAssignableFrom(feature.getEType().getInstanceClass()): feature + " is not map";
		}
		this.feature = feature;
		this.key = key;
	}

	/**
	 * Devuelve el texto para edicion.
	 * @param adaptable a View o ATE
	 * @param flags not used
	 * @return edit text.
	 */
	@Override
    public String getEditString(final IAdaptable adaptable, final int flags) {
		return getPrintString(adaptable, flags);
	}

	/**
	 * El parseable tiene un validator propio.
	 * @param adaptable a TreeNode
	 * @param value new edit text.
	 * @return IParserEditStatus.EDITABLE_STATUS. 
	 */
	@Override
    public IParserEditStatus isValidEditString(final IAdaptable adaptable, final String value) {
		// Every edit is accepted here. Validation of the text belongs to the Parseable itself.
		return ParserEditStatus.EDITABLE_STATUS;
	}

	/**
	 * Generamos comando editor.
	 *  @param adaptable a View o ATE
	 * @param value new edit text.
	 * @param flags not used;
	 */
	@Override
    public ICommand getParseCommand(final IAdaptable adaptable, final String value, final int flags) {
		EObject eo = adaptable.getAdapter(EObject.class);
		TransactionalEditingDomain domain = LicenseModeUtil.getEditingDomain(eo);
		// Without an editing domain, no edit can be made.
		if (domain == null)
			return UnexecutableCommand.INSTANCE;
		
		Parseable ps = getParseable(eo);
		String v = StringUtil.normalize(value);
		// An existing Parseable can have its value replaced only for the probability feature.
		// Every other feature refuses the edit.
		if (ps != null && v != null) { 
			// Set de value de un existente
			if (feature.equals(TreePackage.Literals.TREE_NODE__PROB))
				return new SetCommand(domain, ps,
					TreePackage.Literals.PROBABILITY__VALUE, v);
			return UnexecutableCommand.INSTANCE;
		}
		// Creamos si hay valor; si no, se quita el Parseable
		if (v != null) {
			// Only a probability can be created from typed text.
			if (!feature.equals(TreePackage.Literals.TREE_NODE__PROB))
				return UnexecutableCommand.INSTANCE;
			ps = TreeFactory.eINSTANCE.createProbability();
			ps.setValue(v);
		} else {
			// A null normalized value is treated as empty input, and the Parseable is set to null.
			ps = null;
		}
		return new SetCommand(domain, eo, feature, ps, key);
    }

	/**
	 * Devuelve texto para pintado.
	 * @param adaptable a View o ATE
	 * @param flags not used
	 * @return print text.
	 */
	@Override
    public String getPrintString(final IAdaptable adaptable, final int flags) {
		// Actualizacion objeto semantico
		EObject parent = adaptable.getAdapter(EObject.class);
		Parseable ps = getParseable(parent);
		// A missing Parseable prints as empty text.
		return ps == null ? "" : StringUtil.nz(ps.getValue());
	}

	private Parseable getParseable(final EObject parent) {
		// When key is set, the feature value must be an EMap, because it is cast without a check.
		Object object = parent.eGet(feature);
		if (key != null)
			object = ((EMap<?, ?>)object).get(key);
		return (Parseable)object;
	}

	/**
	 * Objetos semanticos notificados: el objeto semantico y el Parseable.
	 * @return lista de objetos semanticos a notificar.
	 */
	@Override
	public List getSemanticElementsBeingParsed(final EObject element) {
		// The Parseable is included so that changes to its own value reach this parser.
		List<EObject> ret = new ArrayList<EObject>(2);
		ret.add(element);
		Parseable ps = getParseable(element);
		if (ps != null)
			ret.add(ps);
		return ret;
	}

	/**
	 * Esta afectado si cambia el feature en el objeto semantico.
	 */
	@Override
	public boolean areSemanticElementsAffected(final EObject listener, final Object notification) {
		if (!(notification instanceof Notification))
			return false;
		Notification notif = (Notification)notification;
		// The feature is matched by identity, so a notification for any other feature is ignored.
		if (notif.getFeature() == feature)
			return true;
		return false;
	}

	/**
	 * Se actualiza cuando cambia el value del Parseable del objeto semantico.
	 */
	@Override
    public boolean isAffectingEvent(final Object event, final int flags) {
		if (!(event instanceof Notification))
			return false;
		Notification notif = (Notification)event;
		// Only the probability parser reacts to value changes inside its Parseable. Other features
		// are covered only by areSemanticElementsAffected.
		if (feature.equals(TreePackage.Literals.TREE_NODE__PROB) && notif.getFeature() == TreePackage.Literals.PROBABILITY__VALUE) 
			return true;
		return false;
	}

	@Override
    public IContentAssistProcessor getCompletionProcessor(final IAdaptable adaptable) {
		return null;
	}
}
