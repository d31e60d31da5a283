// Base of the JavaScript charts. The Java side (JSChartConfig) drives it through:
// new <Chart>(), withState(state), renderBase(width, height, scale), setChartData(data), renderData(),
// setAxesTitles, createTitle, showGridLines, showAxesLines, drawZeroCrossing, eraseZeroCrossing,
// renderTextBoxes, renderCustomLines, renderCustomPoints, resetDataRanges.
// It calls Java through window.javaBridge (JSBridge).
class D3Chart {
  constructor() {
    this.state = {};
    this.data = null;
    this.margin = { top: 40, right: 160, bottom: 50, left: 70 };
  }

  bridge() { return window.javaBridge; }

  withState(state) {
    this.state = Object.assign({}, this.state, state || {});
    return this;
  }

  setChartData(data) { this.data = data; }

  loadData() {
    if (this.data == null && this.bridge()) {
      const json = this.bridge().getJsonData();
      this.data = json ? JSON.parse(json) : [];
    }
    return this.data || [];
  }

  renderBase(width, height, scale) {
    this.width = width || window.innerWidth;
    this.height = height || window.innerHeight;
    this.scale = scale || 1;
    d3.select('#chart').selectAll('*').remove();
    this.svg = d3.select('#chart').append('svg')
      .attr('xmlns', 'http://www.w3.org/2000/svg')
      .attr('width', this.width).attr('height', this.height);
    this.plotWidth = Math.max(10, this.width - this.margin.left - this.margin.right);
    this.plotHeight = Math.max(10, this.height - this.margin.top - this.margin.bottom);
    this.plot = this.svg.append('g').attr('transform', `translate(${this.margin.left},${this.margin.top})`);
    this.svg.on('contextmenu', event => this.onContextMenu(event, 'contextmenu', ''));
    this.renderData();
    return this;
  }

  // The [xmin, xmax, ymin, ymax] of the data; manualScaleDom or min/max of the state win.
  domain(points) {
    let xs = d3.extent(points, p => p[0]), ys = d3.extent(points, p => p[1]);
    if (xs[0] === undefined) { xs = [0, 1]; ys = [0, 1]; }
    if (xs[0] === xs[1]) { xs = [xs[0] - 1, xs[1] + 1]; }
    if (ys[0] === ys[1]) { ys = [ys[0] - 1, ys[1] + 1]; }
    const m = this.state.manualScaleDom;
    if (m) return [m[0], m[1], m[2], m[3]];
    if (this.state.min) { if (this.state.min[0] != null) xs[0] = this.state.min[0]; if (this.state.min[1] != null) ys[0] = this.state.min[1]; }
    if (this.state.max) { if (this.state.max[0] != null) xs[1] = this.state.max[0]; if (this.state.max[1] != null) ys[1] = this.state.max[1]; }
    return [xs[0], xs[1], ys[0], ys[1]];
  }

  makeScale(config, range) {
    return config === 1 || config === 'LOG_10' ? d3.scaleLog().range(range) : d3.scaleLinear().range(range);
  }

  renderAxes(dom) {
    this.x = this.makeScale(this.state.scaleConfigX, [0, this.plotWidth]).domain([dom[0], dom[1]]);
    this.y = this.makeScale(this.state.scaleConfigY, [this.plotHeight, 0]).domain([dom[2], dom[3]]);
    if (!this.state.manualScaleDom) { this.x.nice(); this.y.nice(); }
    const ticks = this.state.ticksN || 8;
    const xAxis = d3.axisBottom(this.x).ticks(ticks), yAxis = d3.axisLeft(this.y).ticks(ticks);
    this.gridX = this.plot.append('g').attr('class', 'grid').attr('transform', `translate(0,${this.plotHeight})`)
      .call(d3.axisBottom(this.x).ticks(ticks).tickSize(-this.plotHeight).tickFormat(''));
    this.gridY = this.plot.append('g').attr('class', 'grid').call(d3.axisLeft(this.y).ticks(ticks).tickSize(-this.plotWidth).tickFormat(''));
    this.axisX = this.plot.append('g').attr('class', 'axis x-axis').attr('transform', `translate(0,${this.plotHeight})`).call(xAxis)
      .on('contextmenu', event => this.onContextMenu(event, 'contextmenu', 'x.axis'));
    this.axisY = this.plot.append('g').attr('class', 'axis y-axis').call(yAxis)
      .on('contextmenu', event => this.onContextMenu(event, 'contextmenu', 'y.axis'));
    this.showGridLines(this.state.showGrid !== false);
    this.showAxesLines(this.state.showAxes !== false);
    this.setAxesTitles(this.state.xTitle || '', this.state.yTitle || '');
    this.createTitle(this.state.title || '');
    const xd = this.x.domain(), yd = this.y.domain();
    if (this.bridge()) {
      this.bridge().currentScale(xd[0], xd[1], yd[0], yd[1]);
      const tx = this.x.ticks(ticks), ty = this.y.ticks(ticks);
      this.bridge().currentInterval(tx.length > 1 ? tx[1] - tx[0] : 1, ty.length > 1 ? ty[1] - ty[0] : 1);
    }
  }

  onContextMenu(event, action, context) {
    event.preventDefault();
    event.stopPropagation();
    if (!this.bridge() || !this.x) return;
    const p = d3.pointer(event, this.plot.node());
    this.bridge().contextMenu(event.clientX, event.clientY, this.x.invert(p[0]), this.y.invert(p[1]), context, action);
  }

  renderData() { }

  setAxesTitles(xTitle, yTitle) {
    this.state.xTitle = xTitle; this.state.yTitle = yTitle;
    if (!this.plot) return;
    this.plot.selectAll('.axis-title').remove();
    this.plot.append('text').attr('class', 'axis-title').attr('x', this.plotWidth / 2).attr('y', this.plotHeight + 40).text(xTitle);
    this.plot.append('text').attr('class', 'axis-title').attr('transform', 'rotate(-90)')
      .attr('x', -this.plotHeight / 2).attr('y', -55).text(yTitle);
  }

  createTitle(title) {
    this.state.title = title;
    if (!this.svg) return;
    this.svg.selectAll('.title').remove();
    this.svg.append('text').attr('class', 'title').attr('x', this.width / 2).attr('y', 22).text(title);
  }

  showGridLines(show) {
    this.state.showGrid = show;
    if (this.gridX) { this.gridX.style('display', show ? null : 'none'); this.gridY.style('display', show ? null : 'none'); }
  }

  showAxesLines(show) {
    this.state.showAxes = show;
    if (this.axisX) { this.axisX.style('display', show ? null : 'none'); this.axisY.style('display', show ? null : 'none'); }
  }

  drawZeroCrossing() {
    this.eraseZeroCrossing();
    if (!this.x) return;
    const [y0, y1] = this.y.domain();
    if (y0 < 0 && y1 > 0) this.plot.append('line').attr('class', 'zero-crossing')
      .attr('x1', 0).attr('x2', this.plotWidth).attr('y1', this.y(0)).attr('y2', this.y(0));
  }

  eraseZeroCrossing() { if (this.plot) this.plot.selectAll('.zero-crossing').remove(); }

  resetDataRanges() { this.state.manualScaleDom = null; this.state.min = null; this.state.max = null; }

  renderTextBoxes(boxes) {
    if (!this.plot) return;
    this.svg.selectAll('.text-box').remove();
    (boxes || []).forEach(b => {
      const g = this.svg.append('g').attr('class', 'text-box').attr('transform', `translate(${b.x || 0},${b.y || 0})`);
      const t = g.append('text').attr('x', 4).attr('y', 14).text(b.text || '');
      const w = t.node().getComputedTextLength ? t.node().getComputedTextLength() + 8 : 80;
      g.insert('rect', 'text').attr('width', w).attr('height', 20);
      g.on('contextmenu', event => this.onContextMenu(event, 'contextTextBox', b.id));
      g.call(d3.drag().on('end', event => {
        if (this.bridge()) this.bridge().textBoxChanged(b.id, event.x, event.y);
      }).on('drag', event => g.attr('transform', `translate(${event.x},${event.y})`)));
    });
  }

  renderCustomLines(lines) {
    if (!this.x) return;
    this.plot.selectAll('.custom-line').remove();
    (lines || []).forEach(l => {
      const line = this.plot.append('line').attr('class', 'custom-line').attr('stroke', l.color).attr('stroke-width', l.width)
        .attr('stroke-dasharray', l.stroke === 'dashed' ? '6 4' : null);
      if (l.axis === 'X') line.attr('x1', this.x(l.value)).attr('x2', this.x(l.value)).attr('y1', 0).attr('y2', this.plotHeight);
      else line.attr('x1', 0).attr('x2', this.plotWidth).attr('y1', this.y(l.value)).attr('y2', this.y(l.value));
    });
  }

  renderCustomPoints(points) {
    if (!this.x) return;
    this.plot.selectAll('.custom-point').remove();
    (points || []).forEach(p => this.plot.append('circle').attr('class', 'custom-point')
      .attr('cx', this.x(p.x)).attr('cy', this.y(p.y)).attr('r', p.r || 2).attr('fill', p.color).attr('stroke', p.borderColor));
  }

  svgNode() { return this.svg ? this.svg.node() : null; }
}
// showMarkers, editableMarkers.
class StandardXYChart extends D3Chart {
  renderData() {
    if (!this.plot) return;
    const series = this.loadData();
    this.plot.selectAll('*').remove();
    const all = [].concat(...series.map(s => s.filter(p => p[0] != null && p[1] != null)));
    this.renderAxes(this.domain(all));
    const presentations = this.state.seriesPresentations || [];
    const curves = this.state.seriesCurveTypes || [];
    const curveOf = t => t === 1 ? d3.curveStepAfter : t === 2 ? d3.curveMonotoneX : d3.curveLinear;
    const symbolOf = name => ({ Circle: d3.symbolCircle, Square: d3.symbolSquare, Triangle: d3.symbolTriangle, Diamond: d3.symbolDiamond,
      Cross: d3.symbolCross, Star: d3.symbolStar, Wye: d3.symbolWye })[name] || d3.symbolCircle;
    series.forEach((points, i) => {
      const p = presentations[i] || { size: 2, symbolColor: d3.schemeCategory10[i % 10], shape: 'Circle', strokeWidth: 0,
        lineColor: d3.schemeCategory10[i % 10], lineWidth: 2 };
      if (p.hidden) return;
      const valid = points.filter(q => q[0] != null && q[1] != null);
      if (p.lineWidth > 0) {
        this.plot.append('path').attr('class', 'series-line').datum(valid)
          .attr('stroke', p.lineColor).attr('stroke-width', p.lineWidth).attr('stroke-dasharray', p.dashArray)
          .attr('d', d3.line().x(q => this.x(q[0])).y(q => this.y(q[1])).curve(curveOf(curves[i])));
      }
      if (p.size > 0 && this.state.showMarkers !== false) {
        this.plot.append('g').selectAll('path').data(valid).join('path')
          .attr('transform', q => `translate(${this.x(q[0])},${this.y(q[1])})`)
          .attr('d', d3.symbol().type(symbolOf(p.shape)).size(p.size * p.size * 12))
          .attr('fill', p.symbolColor).attr('stroke', p.strokeWidth > 0 ? 'black' : 'none').attr('stroke-width', p.strokeWidth)
          .on('contextmenu', (event, q) => this.onContextMenu(event, 'contextmenu contextMarker', q[0] + ',' + q[1]));
      }
    });
    this.renderLegend();
    if (this.state.showZeroCrossing) this.drawZeroCrossing();
  }

  // The series' names beside the plot, each with its line or symbol colour (none with noLegend).
  renderLegend() {
    if (!this.svg) return;
    this.svg.selectAll('.legend').remove();
    if (this.state.noLegend === true) return;
    const legend = this.svg.append('g').attr('class', 'legend')
      .attr('transform', `translate(${this.margin.left + this.plotWidth + 15},${this.margin.top})`);
    const presentations = this.state.seriesPresentations || [];
    (this.state.seriesNames || []).forEach((name, i) => {
      const p = presentations[i] || { lineColor: d3.schemeCategory10[i % 10], lineWidth: 2 };
      if (name == null || p.hidden) return;
      const row = legend.append('g').attr('transform', `translate(0,${i * 18})`);
      row.append('line').attr('x1', 0).attr('x2', 18).attr('y1', 0).attr('y2', 0)
        .attr('stroke', p.lineWidth > 0 ? p.lineColor : p.symbolColor).attr('stroke-width', Math.max(p.lineWidth || 0, 2));
      row.append('text').attr('x', 24).attr('y', 0).text(name);
    });
  }

  // Vertical lines at the x values (class 'threshold' or another), each labelled with its value.
  renderVerticals(xs, cls) {
    if (!this.x) return;
    this.plot.selectAll('.' + cls).remove();
    (xs || []).filter(v => v != null && isFinite(v)).forEach(v => {
      const g = this.plot.append('g').attr('class', cls).attr('data-value', v);
      g.append('line').attr('x1', this.x(v)).attr('x2', this.x(v)).attr('y1', 0).attr('y2', this.plotHeight)
        .attr('stroke', '#c00').attr('stroke-dasharray', '4 3');
      g.append('text').attr('x', this.x(v) + 3).attr('y', 12).text(d3.format('~g')(v));
    });
  }

  renderThresholds(xs) { this.renderVerticals(xs, 'threshold'); }

  renderCrossovers(xs) { this.renderVerticals(xs, 'threshold'); }

  renderAssymptotes(xs) { this.renderVerticals(xs, 'asymptote'); }

  // The willingness-to-pay line: through the point with the slope, or (no point) level at the value; null erases it.
  renderWTP(value, point, label) {
    this.eraseWTP();
    if (!this.x || value == null) return;
    const [x0, x1] = this.x.domain();
    const at = x => point ? point[1] + value * (x - point[0]) : value;
    const g = this.plot.append('g').attr('class', 'wtp');
    g.append('line').attr('x1', this.x(x0)).attr('x2', this.x(x1)).attr('y1', this.y(at(x0))).attr('y2', this.y(at(x1)))
      .attr('stroke', '#555').attr('stroke-dasharray', '6 4');
    g.append('text').attr('x', this.x(x1) - 4).attr('y', this.y(at(x1)) - 4).attr('text-anchor', 'end')
      .text(label || d3.format('~g')(value));
  }

  eraseWTP() { if (this.plot) this.plot.selectAll('.wtp').remove(); }

  // Extendedly dominated points, ringed.
  renderExtDoms(points) {
    if (!this.x) return;
    this.plot.selectAll('.ext-dom').remove();
    (points || []).forEach(p => this.plot.append('circle').attr('class', 'ext-dom').attr('cx', this.x(p[0])).attr('cy', this.y(p[1]))
      .attr('r', 9).attr('fill', 'none').attr('stroke', '#888'));
  }

  // Large data sets arrive in batches; each batch redraws what the data hold.
  renderDataBatched(range) { this.renderData(); }

  renderSeries(index, range) { this.renderData(); }

  addPoint(point) {
    const series = this.loadData();
    if (series.length === 0) series.push([]);
    series[0].push(point);
    series[0].sort((a, b) => a[0] - b[0]);
    this.renderData();
    if (this.bridge()) this.bridge().dataUpdated(JSON.stringify(series));
  }

  removePoint(point, keepSilent) {
    const series = this.loadData();
    series.forEach((s, i) => { series[i] = s.filter(q => !(q[0] === point[0] && q[1] === point[1])); });
    this.data = series;
    this.renderData();
    if (!keepSilent && this.bridge()) this.bridge().dataUpdated(JSON.stringify(series));
  }
}
// probdist-histogram: the distribution of the trials' values as bars (its data: [[value, ...]]). The bins are the
// state's customBins (the Java side's bars: [[{x0, x1, length}, ...]]) or else cut from the values as histogramSettings
// say (numberOfBars or intervalSize between barMin and barMax); each bar's height is its share of the values
// (yScale 'probability'), its count ('frequency') or its share per unit ('density'). renderTrendLine joins the bars'
// tops, renderBars(true) hides the bars, renderKDE draws a Gaussian kernel density estimate; showMean marks the mean.
class StandardHistogram extends D3Chart {
  constructor() {
    super();
    this.flags = { trend: false, hideBars: false, kde: false };
  }

  values() { return (this.loadData()[0] || []).filter(v => v != null && isFinite(v)); }

  // Each series' bins, [{x0, x1, length}].
  binSeries() {
    const custom = this.state.customBins;
    if (custom && custom.length > 0 && custom[0].length > 0) return custom;
    const values = this.values(), s = this.state.histogramSettings || {};
    const bin = d3.bin();
    if (s.isDefault === false && s.barMax > s.barMin) {
      const step = s.isIntervalSize && s.intervalSize > 0 ? s.intervalSize : (s.barMax - s.barMin) / Math.max(1, s.numberOfBars);
      bin.domain([s.barMin, s.barMax]).thresholds(d3.range(s.barMin + step, s.barMax - step / 2, step));
    }
    return [bin(values).map(b => ({ x0: b.x0, x1: b.x1, length: b.length }))];
  }

  // The bar's height in the y scale's unit, of n values in all.
  barHeight(b, n) {
    const scale = (this.state.histogramSettings || {}).yScale;
    if (scale === 'frequency') return b.length;
    const share = n > 0 ? b.length / n : 0;
    return scale === 'density' ? share / Math.max(b.x1 - b.x0, 1e-12) : share;
  }

  colorOf(i) { return i === 0 && this.state.color1 ? this.state.color1 : d3.schemeCategory10[i % 10]; }

  renderData() {
    if (!this.plot) return;
    this.plot.selectAll('*').remove();
    const series = this.binSeries();
    const heights = series.map(bins => { const n = d3.sum(bins, b => b.length); return bins.map(b => this.barHeight(b, n)); });
    const kde = this.flags.kde ? this.kdeLine(series[0] || [], d3.sum(series[0] || [], b => b.length)) : [];
    const all = [].concat(...series.map((bins, i) => bins.map((b, j) => [[b.x0, 0], [b.x1, heights[i][j]]]).flat()), kde);
    this.renderAxes(this.domain(all));
    series.forEach((bins, i) => {
      if (!this.flags.hideBars) {
        this.plot.append('g').attr('class', 'bars').selectAll('rect').data(bins).join('rect').attr('class', 'bar')
          .attr('data-x0', b => b.x0).attr('data-x1', b => b.x1).attr('data-height', (b, j) => heights[i][j])
          .attr('x', b => this.x(b.x0)).attr('width', b => Math.max(0, this.x(b.x1) - this.x(b.x0) - 1))
          .attr('y', (b, j) => this.y(heights[i][j])).attr('height', (b, j) => Math.max(0, this.y(0) - this.y(heights[i][j])))
          .attr('fill', this.colorOf(i)).attr('fill-opacity', series.length > 1 ? 0.6 : 1)
          .on('contextmenu', event => this.onContextMenu(event, 'contextmenu', ''));
      }
      if (this.flags.trend) {
        this.plot.append('path').attr('class', 'trend-line').attr('fill', 'none').attr('stroke', this.colorOf(i)).attr('stroke-width', 2)
          .attr('d', d3.line().x(b => this.x((b.x0 + b.x1) / 2)).y((b, j) => this.y(heights[i][j])).curve(d3.curveMonotoneX)(bins));
      }
    });
    if (kde.length > 0) {
      this.plot.append('path').attr('class', 'kde-line').attr('fill', 'none').attr('stroke', '#c00').attr('stroke-width', 2)
        .attr('d', d3.line().x(p => this.x(p[0])).y(p => this.y(p[1]))(kde));
    }
    const values = this.values();
    if (this.state.showMean === true && values.length > 0) {
      const mean = d3.mean(values);
      this.plot.append('line').attr('class', 'mean-line').attr('data-value', mean).attr('x1', this.x(mean)).attr('x2', this.x(mean))
        .attr('y1', 0).attr('y2', this.plotHeight).attr('stroke', '#333').attr('stroke-dasharray', '4 3');
    }
    this.renderLegend();
  }

  // The kernel density estimate of the values (Silverman's bandwidth), in the y scale's unit for bars as wide as the first.
  kdeLine(bins, n) {
    const values = this.values();
    if (values.length < 2 || bins.length === 0) return [];
    const h = 1.06 * d3.deviation(values) * Math.pow(values.length, -0.2);
    if (!(h > 0)) return [];
    const [lo, hi] = [bins[0].x0, bins[bins.length - 1].x1], width = bins[0].x1 - bins[0].x0;
    const scale = (this.state.histogramSettings || {}).yScale;
    const unit = scale === 'density' ? 1 : scale === 'frequency' ? width * n : width;
    return d3.range(0, 101).map(k => {
      const x = lo + (hi - lo) * k / 100;
      const density = d3.sum(values, v => Math.exp(-0.5 * ((x - v) / h) ** 2)) / (values.length * h * Math.sqrt(2 * Math.PI));
      return [x, density * unit];
    });
  }

  renderLegend() { }

  renderTrendLine(on) { this.flags.trend = on !== false; this.renderData(); }

  renderBars(hide) { this.flags.hideBars = hide === true; this.renderData(); }

  renderKDE(on) { this.flags.kde = on === true; this.renderData(); }
}
