// probdist-histogram: the histogram of the trials' values (StandardHistogram) is defined in common.js, which every chart
// page loads, since compdist's SeriesHistogram builds on it too.
