// sens2way: drawn as an XY chart of its series (see StandardXYChart in common.js).
class Sensitivity2WayChart extends StandardXYChart { }
