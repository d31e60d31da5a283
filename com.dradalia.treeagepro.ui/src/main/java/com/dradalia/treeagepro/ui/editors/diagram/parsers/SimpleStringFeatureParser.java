package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.UnexecutableCommand;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParserEditStatus;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserEditStatus;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Permite establecer el value de un feature que contiene un string de una instancia semantica 
 */
public class SimpleStringFeatureParser implements IParser {

	private final EAttribute feature;

	/**
	 * Crea el parser.
	 * @param feature stringFeature
	 */
	public SimpleStringFeatureParser(final EAttribute feature) {
		this.feature = feature;
	}

	/**
	 * Devuelve el print o edit string para el feature que contiene texto.
	 * @param adaptable a View o ATE 
	 * @param feature string feature.
	 * @return texto para edicion
	 */
	protected String getStringValue(final IAdaptable adaptable, final EAttribute feature) {
		// Line separators are converted when the value is read, so the printed text and the edit
		// text match.
		return StringUtil.fixUnicodeLineSeparator(StringUtil.nz(EMFUtil.getStringValue(adaptable.getAdapter(EObject.class), feature)));
	}

	/**
	 * Devuelve el print o edit string para el feature que contiene texto.
	 * @param adaptable a View o ATE
	 * @param flags not used
	 * @return print/edit text.
	 */
	@Override
    public String getEditString(final IAdaptable adaptable, final int flags) {
		return getStringValue(adaptable, feature);
	}

	/**
	 * Este es un campo que no puede ser editado directamente.
	 * @param adaptable a View o ATE
	 * @param newString
	 */
	@Override
    public IParserEditStatus isValidEditString(final IAdaptable adaptable, final String newString) {
		// Always reports the field as uneditable, whatever text is given.
		return ParserEditStatus.UNEDITABLE_STATUS;
	}

	/**
	 * Generamos comando editor. Manejamos de una manera distinta el 
	 * cambio del nombre en el arbol, cuyo texto no se normaliza.
	 * @param adaptable View o ATE.
	 * @param editString User entered new edit value.
	 * @param flags not used.
	 */
	@Override
    public ICommand getParseCommand(final IAdaptable adaptable, final String editString, final int flags) {
        EObject eo = adaptable.getAdapter(EObject.class);
		// Without an editing domain, the edit is refused.
		TransactionalEditingDomain domain = LicenseModeUtil.getEditingDomain(eo);
		if (domain == null)
			return UnexecutableCommand.INSTANCE;
		String string = StringUtil.fixUnicodeLineSeparator(editString);
		// Names edited directly on a tree node keep their text unnormalized. Every other target
		// stores the normalized string.
		if (adaptable instanceof EObjectAdapter
			&& ((EObjectAdapter)adaptable).getRealObject() instanceof TreeNode) {
			// Es actualizacion de nombres en el arbol
			return new SetCommand(domain, eo, feature, string);
		}
		return new SetCommand(domain, eo, feature, StringUtil.normalize(string));
    }

	/**
	 * Devuelve el string a ser utilizado para imprimir.
	 */
	@Override
    public String getPrintString(final IAdaptable adaptable, final int flags) {
		// The printed text is always identical to the edit text.
		return getEditString(adaptable, flags);
	}

	/**
	 * Cuando la notificacion ocurre se ha establecido el nombre.
	 * @param event  new label
	 * @param flags no used
	 */
	@Override
    public boolean isAffectingEvent(final Object event, final int flags) {
		if (event instanceof Notification) {
			Notification notif =  (Notification)event;
			// The feature is matched by identity, so notifications for other features or non-EMF
			// events never refresh this label.
			if (feature == notif.getFeature())
				return true;
			else
				return false;
		}
		return false;
	}

	@Override
    public IContentAssistProcessor getCompletionProcessor(final IAdaptable adaptable) {
		return null;
	}

}
