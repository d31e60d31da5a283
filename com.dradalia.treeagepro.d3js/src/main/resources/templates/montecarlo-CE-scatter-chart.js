// montecarlo-CE-scatter-chart: drawn as an XY chart of its series (see StandardXYChart in common.js).
class CEScatterChart extends StandardXYChart { }
