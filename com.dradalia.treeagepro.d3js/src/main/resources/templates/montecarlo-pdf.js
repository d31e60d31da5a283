// montecarlo-pdf: the distribution of each strategy's values as the share of trials in each bin (its data: per strategy,
// the bins {x0, x1, length}), drawn as an XY chart of the bins' midpoints (see StandardXYChart in common.js);
// renderTrendLine draws each strategy's points as a smooth line.
class PDFGraph extends StandardXYChart {
  loadData() {
    return super.loadData().map(s => s.map(b => Array.isArray(b) ? b : [(b.x0 + b.x1) / 2, b.length]));
  }

  renderTrendLine() {
    this.state.seriesCurveTypes = this.loadData().map(() => 2);
    this.renderData();
  }
}
