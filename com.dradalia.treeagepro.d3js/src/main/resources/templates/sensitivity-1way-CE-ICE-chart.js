// sensitivity-1way-CE-ICE-chart: drawn as an XY chart of its series (see StandardXYChart in common.js).
class SensitivityOneWayCEICEChart extends StandardXYChart { }
