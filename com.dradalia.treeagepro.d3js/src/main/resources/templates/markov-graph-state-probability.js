// markov-graph-state-probability: drawn as an XY chart of its series (see StandardXYChart in common.js).
class MarkovStateProbabilityChart extends StandardXYChart { }
