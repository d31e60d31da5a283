// Stand-in for GMF's ParserService: hands parser look-ups to the providers of extension point org.eclipse.gmf.runtime.common.ui.services.parserProviders
package org.eclipse.gmf.runtime.common.ui.services.parser;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.common.core.service.ProviderRegistry;

public class ParserService {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.common.ui.services.parserProviders";

	private static final ParserService INSTANCE = new ParserService();

	private final ProviderRegistry registry = new ProviderRegistry(EXTENSION_POINT);

	public static ParserService getInstance() {
		return INSTANCE;
	}

	public IParser getParser(IAdaptable hint) {
		return (IParser) registry.executeFirst(new GetParserOperation(hint));
	}
}
