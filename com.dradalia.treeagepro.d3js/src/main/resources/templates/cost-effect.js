// cost-effect: drawn as an XY chart of its series (see StandardXYChart in common.js).
class CostEffectChart extends StandardXYChart { }
