/*
 * Plugs printing into BIRT's page emitter by making each render a PrintReportRender, built from
 * the emitter services it is given.
 */
package com.dradalia.treeagepro.ui.report.emitter.print;

import org.eclipse.birt.report.engine.emitter.IEmitterServices;
import org.eclipse.birt.report.engine.layout.emitter.PageDeviceRender;
import org.eclipse.birt.report.engine.layout.emitter.PageEmitter;

public class PrintReportEmitter extends PageEmitter {

    @Override
    public PageDeviceRender createRender(IEmitterServices services) {
        return new PrintReportRender(services);
    }
}
