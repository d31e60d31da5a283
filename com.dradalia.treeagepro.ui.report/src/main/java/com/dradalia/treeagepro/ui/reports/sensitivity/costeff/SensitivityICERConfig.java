/*
 * Chart configuration for one-way ICER sensitivity charts. It extends the one-way config with
 * asymptote positions, a willingness-to-pay value, a visibility flag for each, and a number format
 * for WTP. Its render methods turn this state into JavaScript calls on chartObject, and save and
 * load carry the flags and the WTP value through a serializable map. The copy constructor copies
 * all five added fields on top of the parent copy.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import java.util.function.Consumer;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayConfig;
import com.dradalia.treeagepro.util.Pair;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class SensitivityICERConfig extends SensitivityOneWayConfig {
    private static final String RENDER_ASSYMP_TEMPLATE = "chartObject.renderAssymptotes([%s]);";
    private static final String RENDER_WTP_TEMPLATE = "chartObject.renderWTP(%f);";

    /**
     * An empty optional means no value was given; the setters turn null into an empty optional.
     */
    private Optional<List<Double>> assymp = Optional.empty();
    private Optional<Double> wtp = Optional.empty();
    
    private boolean showAssymptotes = true;
    private boolean showWTP = true;
    
    private NumericFormatInfo wtpNumericFormat = NumericFormatInfo.DEFAULT;

    public SensitivityICERConfig(SensitivityICERConfig config) {
        super(config);
        setShowAssymptotes(config.isShowAssymptotes());
        setShowThreshold(config.isShowThreshold());
        setShowWTP(config.isShowWTP());
        
        // Values are copied only when present, so the copy keeps its empty default when the source
        // has none.
        config.assymp.ifPresent(this::setAssymp);
        config.getWTP().ifPresent(this::setWTP);
        
        this.wtpNumericFormat = config.getWTPNumericFormat();
    }
    
    public SensitivityICERConfig(String scriptResourcePath, boolean containsHighRange) {
        super(scriptResourcePath, containsHighRange);
        setAxesTitles(new Pair<>("Variable", "ICER"));
    }

    public Optional<List<Double>> getAssymptotes() { 
        return assymp; 
    }
    
    public void setAssymp(List<Double> asymp) {
        this.assymp = Optional.ofNullable(asymp);
    }
    
    public void setWTP(Double wtp) {
        this.wtp = Optional.ofNullable(wtp);
    }
    
    public Optional<Double> getWTP() {
        return this.wtp;
    }
    
    public String getRenderAssymptotesScript() {
        // Hidden and unset asymptotes both give an empty array. For example, values 1.5 and 4.0
        // give "renderAssymptotes([a, b]);", where each value is formatted by
        // JSChartConfig.format; hidden values give "renderAssymptotes([]);".
        List<Double> vals = isShowAssymptotes() ? assymp.orElse(List.of()) : List.of();
        return format(RENDER_ASSYMP_TEMPLATE, String.join(", ", Collections2.transform(vals, v -> JSChartConfig.format(v))));
    }
    
    public String getRenderWTPScript() {
        // When WTP is hidden or unset, null is passed to the inherited format as the %f argument.
        return format(RENDER_WTP_TEMPLATE, isShowWTP() ? wtp.orElse(null) : null);
    }

    public boolean isShowAssymptotes() {
        return this.showAssymptotes;
    }
    
    public void setShowAssymptotes(boolean showAssymptotes) {
        this.showAssymptotes = showAssymptotes;
    }
    
    public boolean isShowWTP() {
        return this.showWTP;
    }
    
    public void setShowWTP(boolean showWTP) {
        this.showWTP = showWTP;
    }
    

    public NumericFormatInfo getWTPNumericFormat() {
        return wtpNumericFormat;
    }
    
    public void setWTPNumericFormat(NumericFormatInfo wtpNumericFormat) {
        this.wtpNumericFormat = wtpNumericFormat;
    }
    
    @Override
    protected List<Pair<String, String>> getStateVariables() {
        // Appends a wtpFormat entry after the parent's state entries; toList returns an
        // unmodifiable list.
        return Stream.concat(super.getStateVariables().stream(),
        		Stream.of(new Pair<String, String>("wtpFormat", getWTPNumericFormat().toString())))
        		.toList();
    }
    

    @Override
    public Map<String, Serializable> save() {
        Map<String, Serializable> map = super.save();
        map.put("showWTP", isShowWTP());
        map.put("showAssymptotes", isShowAssymptotes());
        // wtp is written only when present. The asymptotes and the WTP number format are not among
        // the saved keys.
        getWTP().ifPresent(d -> map.put("wtp", d));
        return map;
    }

    @Override
    public void load(Map<String, Serializable> map) {
        super.load(map);
        // Reads the keys that save writes, after the parent has loaded its own state.
        loadParam(map, "showWTP", Boolean.class, (Consumer<Boolean>) this::setShowWTP);
        loadParam(map, "showAssymptotes", Boolean.class, (Consumer<Boolean>) this::setShowAssymptotes);
        loadParam(map, "wtp", Double.class, (Consumer<Double>) this::setWTP);
    }

}
