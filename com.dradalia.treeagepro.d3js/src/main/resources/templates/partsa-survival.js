// partsa-survival: drawn as an XY chart of its series (see StandardXYChart in common.js).
class PartSASurvivalChart extends StandardXYChart { }
