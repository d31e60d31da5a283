// The XY chart (StandardXYChart) is defined in common.js, which every chart page loads.
