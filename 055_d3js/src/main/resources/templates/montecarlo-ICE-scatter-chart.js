// montecarlo-ICE-scatter-chart: drawn as an XY chart of its series (see StandardXYChart in common.js).
class ICEScatterChart extends StandardXYChart { }
