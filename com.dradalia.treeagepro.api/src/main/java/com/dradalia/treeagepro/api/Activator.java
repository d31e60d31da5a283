/*
 * On bundle start, after the Plugin's own startup, installs a ProbDistHistogramBuilder as the
 * builder that Procedures.HistogramDataBuilder hands out.
 */
package com.dradalia.treeagepro.api;

import com.dradalia.h2.Procedures;
import com.dradalia.treeagepro.graph.histogram.ProbDistHistogramBuilder;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin implements BundleActivator {

		@Override
		public void start(BundleContext context) throws Exception {
			super.start(context);
			Procedures.HistogramDataBuilder.setHistogramDataBuilder(new ProbDistHistogramBuilder());
		}

}
