// sens2way: the 2-way (and 3-way slice) sensitivity region map. Its data are the two corners [[xmin, ymin], [xmax, ymax]];
// its state gives each grid point's values by strategy (secondaryData: [{var: [x, y], vals: [...]}], vals in the
// order of seriesNames), the grid's values per variable (variableValues) and whether the highest value is optimal
// (isOptimalPathHigh). Each grid point's cell (reaching half way to its neighbours) takes the colour of its optimal strategy.
class Sensitivity2WayChart extends StandardXYChart {
  renderData() {
    if (!this.plot) return;
    const corners = this.loadData();
    this.plot.selectAll('*').remove();
    this.renderAxes(this.domain(corners));
    const names = this.state.seriesNames || [];
    const presentations = this.state.seriesPresentations || [];
    const colorOf = i => (presentations[i] && (presentations[i].symbolColor || presentations[i].lineColor)) || d3.schemeCategory10[i % 10];
    const values = this.state.variableValues || [[], []];
    const edges = (vals, v, lo, hi) => {
      const sorted = vals.slice().sort((a, b) => a - b), i = sorted.indexOf(v);
      return [i > 0 ? (sorted[i - 1] + v) / 2 : lo, i >= 0 && i < sorted.length - 1 ? (sorted[i + 1] + v) / 2 : hi];
    };
    const high = this.state.isOptimalPathHigh === true;
    (this.state.secondaryData || []).forEach(p => {
      let best = 0;
      p.vals.forEach((v, i) => { if (high ? v > p.vals[best] : v < p.vals[best]) best = i; });
      const [x0, x1] = edges(values[0], p.var[0], corners[0][0], corners[1][0]);
      const [y0, y1] = edges(values[1], p.var[1], corners[0][1], corners[1][1]);
      this.plot.append('rect').attr('class', 'region').attr('data-strategy', names[best] != null ? names[best] : best).attr('data-var', p.var.join(','))
        .attr('x', this.x(x0)).attr('y', this.y(y1)).attr('width', Math.abs(this.x(x1) - this.x(x0)))
        .attr('height', Math.abs(this.y(y0) - this.y(y1))).attr('fill', colorOf(best))
        .on('contextmenu', event => this.onContextMenu(event, 'contextmenu', ''));
    });
    this.plot.selectAll('.axis').raise();
    this.svg.selectAll('.legend').remove();
    const legend = this.svg.append('g').attr('class', 'legend')
      .attr('transform', `translate(${this.margin.left + this.plotWidth + 15},${this.margin.top})`);
    names.forEach((name, i) => {
      const row = legend.append('g').attr('transform', `translate(0,${i * 18})`);
      row.append('rect').attr('x', 0).attr('y', -6).attr('width', 12).attr('height', 12).attr('fill', colorOf(i));
      row.append('text').attr('x', 18).attr('y', 0).text(name);
    });
  }

  // The plot's regions as rows of colours, the bottom row first (what the image saver hands to javaBridge.convertToImage).
  imageContent() {
    const w = Math.max(1, Math.round(this.plotWidth)), h = Math.max(1, Math.round(this.plotHeight));
    const rows = Array.from({ length: h }, () => new Array(w));
    this.plot.selectAll('rect.region').each(function () {
      const x0 = Math.max(0, Math.round(+this.getAttribute('x'))), x1 = Math.min(w, Math.round(+this.getAttribute('x') + +this.getAttribute('width')));
      const y0 = Math.max(0, Math.round(+this.getAttribute('y'))), y1 = Math.min(h, Math.round(+this.getAttribute('y') + +this.getAttribute('height')));
      const fill = this.getAttribute('fill');
      for (let y = y0; y < y1; y++) for (let x = x0; x < x1; x++) rows[h - 1 - y][x] = fill;
    });
    return rows;
  }
}
