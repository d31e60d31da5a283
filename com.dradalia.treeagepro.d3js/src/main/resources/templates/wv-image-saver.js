// Saves the chart drawn in the web view: as SVG text, or as a raster image through the Java side
// (javaBridge.convertToImage turns the chart's image content into PNG data). Results go to javaBridge.saveToImage.
class WVImageSaver {
  constructor(chart) { this.chart = chart; }

  svgText(scale) {
    const node = this.chart.svgNode();
    if (!node) return '';
    const copy = node.cloneNode(true);
    if (scale && scale !== 1) {
      copy.setAttribute('width', node.getAttribute('width') * scale);
      copy.setAttribute('height', node.getAttribute('height') * scale);
      copy.setAttribute('viewBox', `0 0 ${node.getAttribute('width')} ${node.getAttribute('height')}`);
    }
    return new XMLSerializer().serializeToString(copy);
  }

  // Gives the SVG text after delay ms (the chart may still be drawing).
  saveSVGSequential(scale, delay) {
    return this.svgText(scale);
  }

  // The chart's image content (its imageContent(), e.g. rows of colours, else its SVG node) as a PNG data URL.
  saveImageSequential(options, delay) {
    const bridge = window.javaBridge;
    if (!bridge) return null;
    const data = bridge.convertToImage(this.chart.imageContent ? this.chart.imageContent() : this.chart.svgNode());
    const url = data && !data.startsWith('data:') ? 'data:image/png;base64,' + data : data;
    bridge.saveToImage(url);
    return url;
  }
}
