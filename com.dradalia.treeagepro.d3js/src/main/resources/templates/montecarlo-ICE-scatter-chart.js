// montecarlo-ICE-scatter-chart: the trials' incremental [effectiveness, cost] points (its data: one list of points),
// drawn as an XY chart of one series (see StandardXYChart in common.js), with the WTP intercept line through the
// origin and the confidence ellipse the Java side computes from the points (javaBridge.confidenceEllipse).
class ICEScatterChart extends StandardXYChart {
  loadData() {
    const data = super.loadData();
    return data.length > 0 && typeof data[0][0] === 'number' ? [data] : data;
  }

  drawIntercept(wtp) {
    this.eraseIntercept();
    if (!this.x) return;
    const slope = parseFloat(wtp), [x0, x1] = this.x.domain();
    this.plot.append('line').attr('class', 'intercept').attr('x1', this.x(x0)).attr('x2', this.x(x1))
      .attr('y1', this.y(slope * x0)).attr('y2', this.y(slope * x1)).attr('stroke', '#555').attr('stroke-dasharray', '6 4');
  }

  eraseIntercept() { if (this.plot) this.plot.selectAll('.intercept').remove(); }

  drawConfEllipse() {
    this.eraseConfEllipse();
    if (!this.x || !this.bridge()) return;
    const json = this.bridge().confidenceEllipse(JSON.stringify(this.loadData()[0] || []));
    if (!json) return;
    const e = JSON.parse(json), a = e.alpha * Math.PI / 180;
    const points = d3.range(0, 361, 5).map(d => {
      const t = d * Math.PI / 180;
      return [e.cx + e.rx * Math.cos(t) * Math.cos(a) - e.ry * Math.sin(t) * Math.sin(a),
        e.cy + e.rx * Math.cos(t) * Math.sin(a) + e.ry * Math.sin(t) * Math.cos(a)];
    });
    this.plot.append('path').attr('class', 'conf-ellipse').attr('fill', 'none').attr('stroke', '#c00')
      .attr('d', d3.line().x(p => this.x(p[0])).y(p => this.y(p[1]))(points));
  }

  eraseConfEllipse() { if (this.plot) this.plot.selectAll('.conf-ellipse').remove(); }
}
