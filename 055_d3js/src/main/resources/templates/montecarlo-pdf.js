// montecarlo-pdf: drawn as an XY chart of its series (see StandardXYChart in common.js).
class PDFGraph extends StandardXYChart { }
