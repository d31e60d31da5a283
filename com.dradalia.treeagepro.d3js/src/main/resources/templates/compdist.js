// compdist: probability distributions as bars, one series per distribution (its data: per series the bins
// [{x0, x1, length}, ...] the Java side computed), each in its series colour (seriesPresentations), named in the
// legend (seriesNames, none with noLegend); see StandardHistogram in common.js.
class SeriesHistogram extends StandardHistogram {
  binSeries() { return this.loadData(); }

  values() { return []; }

  barHeight(b, n) { return b.length; }

  colorOf(i) {
    const p = (this.state.seriesPresentations || [])[i];
    return (p && (p.symbolColor || p.lineColor)) || d3.schemeCategory10[i % 10];
  }

  renderLegend() {
    if (!this.svg) return;
    this.svg.selectAll('.legend').remove();
    if (this.state.noLegend === true) return;
    const legend = this.svg.append('g').attr('class', 'legend')
      .attr('transform', `translate(${this.margin.left + this.plotWidth + 15},${this.margin.top})`);
    (this.state.seriesNames || []).forEach((name, i) => {
      const row = legend.append('g').attr('transform', `translate(0,${i * 18})`);
      row.append('rect').attr('x', 0).attr('y', -6).attr('width', 12).attr('height', 12).attr('fill', this.colorOf(i));
      row.append('text').attr('x', 18).attr('y', 0).text(name);
    });
  }
}
