package com.dradalia.treeagepro.ui.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.KeyEvent;
import org.eclipse.draw2d.KeyListener;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.UpdateListener;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.common.ui.util.DisplayUtils;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScaledGraphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Implements a Thumbnail figure for scrolling graphs. It paints a scaled image
 * of the source figure and contains a selector figure marking the visible
 * area of the viewport. Dragging the selector or using the keyboard scrolls
 * the viewport.
 * 
 * <p>
 * The image is regenerated when the source is repainted or the thumbnail size
 * changes; the selector changes when the viewport scrolls or moves.
 * 
 */
public class ScrollableThumbnailFigure extends Figure implements
		org.eclipse.draw2d.UpdateListener {

	/* Updates the selector when the viewport moves */
	private final FigureListener figureListener = new FigureListener() {
		@Override
		public void figureMoved(IFigure source) {
			// Fires when the viewport's bounds change, which changes the selector's size or
			// position.
			reconfigureSelectorBounds();
		}
	};

	/* Keyboard listener for arrow, page and home/end keys */
	private final KeyListener keyListener = new KeyListener.Stub() {
		@Override
		public void keyPressed(KeyEvent key) {
			// Determine number of pixels to scroll by
			int horizMove = viewport.getClientArea().width / 4;
			int vertMove = viewport.getClientArea().height / 4;
			// In a mirrored figure the left and right arrows swap so that each arrow moves the
			// view toward the side it points at on screen.
			if (key.keycode == SWT.HOME || !isMirrored() && key.keycode == SWT.ARROW_LEFT || isMirrored() && key.keycode == SWT.ARROW_RIGHT) {
				setViewLocation(viewport.getViewLocation().translate(-horizMove, 0));
			} else if (key.keycode == SWT.END || !isMirrored() && key.keycode == SWT.ARROW_RIGHT || isMirrored() && key.keycode == SWT.ARROW_LEFT) {
				setViewLocation(viewport.getViewLocation().translate(horizMove, 0));
			} else if (key.keycode == SWT.ARROW_UP || key.keycode == SWT.PAGE_UP) {
				setViewLocation(viewport.getViewLocation().translate(0, -vertMove));
			} else if (key.keycode == SWT.ARROW_DOWN || key.keycode == SWT.PAGE_DOWN) {
				setViewLocation(viewport.getViewLocation().translate(0, vertMove));
			}

		}

	};

	/*
	 * Updates the selector when the view location of the viewport changes
	 */
	private final PropertyChangeListener propListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			reconfigureSelectorBounds();
		}
	};

	private boolean isDirty;

	private double scale;

	private IFigure sourceFigure;

	/**
	 * Implements a runnable that creates a thumbnail images incrementally.
	 * 
	 */
	class ThumbnailUpdater implements Runnable {

		/* Current tile indices */
		private int currentHTile, currentVTile;

		/* Number of tiles */
		private int hTiles, vTiles;

		/* flags active activity of the runner doing the updating */
		private boolean isActive = true;

		/* Whether the tile update process is currently running */
		private boolean isRunning = false;

		/* GC used to draw into thumbnail image */
		private GC thumbnailGC;

		/* Graphics used to draw into thumbnail image */
		private ScaledGraphics thumbnailGraphics;

		/* Size of a single tile */
		private Dimension tileSize;

		/**
		 * Stops the updater and releases the thumbnail image.
		 */
		public void deactivate() {
			setActive(false);
			stop();
			if (thumbnailImage != null) {
				thumbnailImage.dispose();
				thumbnailImage = null;
				thumbnailImageSize = null;
			}
		}

		/**
		 * @return active flag of the updater
		 */
		public boolean isActive() {
			return this.isActive;
		}

		/**
		 * @return returns whether the update process for the next tile of the
		 *         thumbnail graph is currently running.
		 */
		public boolean isRunning() {
			return this.isRunning;
		}

		/**
		 * Calculates the tiling of the source graph: a single column of tiles,
		 * each at most 1000 pixels high.
		 */
		public void resetTileValues() {

			this.hTiles = 1;

			final int TILE_MAX_HEIGHT = 1000;
			// Example: a source 2500 pixels high gives ceil(2.5) = 3 tiles, each ceil(2500 / 3) =
			// 834 pixels high.
			this.vTiles = (int) Math.ceil(sourceRectangle.height
					/ (float) TILE_MAX_HEIGHT);

			this.tileSize = new Dimension((int) Math.ceil(sourceRectangle.width
					/ (float) hTiles), (int) Math.ceil(sourceRectangle.height
					/ (float) vTiles));

			this.currentHTile = 0;
			this.currentVTile = 0;

		}

		/**
		 * Restarts updating the thumbnail graph.
		 */
		public void restart() {
			stop();
			start();
		}

		/**
		 * Process a tile of the source graph.
		 */
		@Override
		public void run() {

			// Runnables already queued with asyncExec can run after stop() or deactivate(); they
			// return here without drawing.
			if (!isActive() || !isRunning() || thumbnailGraphics == null) {
				return;
			}

			Rectangle clipRect;
			Point loc = sourceRectangle.getLocation();

			/* Determine the area of the source that will be drawn into */
			int top = currentVTile * tileSize.height;
			// The last tile is clipped to the source; with 834-pixel tiles over 2500 pixels, the
			// third tile covers 1668 to 2500, which is 832 pixels.
			int bottom = Math.min((currentVTile + 1) * tileSize.height,
					sourceRectangle.height);

			int left = currentHTile * tileSize.width;
			int right = Math.min((currentHTile + 1) * tileSize.width,
					sourceRectangle.width);

			// The clip is in source coordinates, so the source location is added back; start()
			// translated the graphics by its negation.
			clipRect = new Rectangle(left + loc.x, top + loc.y, right - left,
					bottom - top);

			// Pushing and popping keeps each tile's clip from narrowing the next one and restores
			// the scale, translation and colors set in start().
			thumbnailGraphics.pushState();

			thumbnailGraphics.setClip(clipRect);
			// Clears the tile to the background before the source repaints it.
			thumbnailGraphics.fillRectangle(clipRect);

			sourceFigure.paint(thumbnailGraphics);
			thumbnailGraphics.popState();

			// Tiles advance row by row; with a single column only the vertical index moves.
			if (this.currentHTile < hTiles - 1) {
				this.currentHTile++;

			} else { // last Horizontal image tile is reached

				this.currentHTile = 0;

				// next row is needed.
				if (this.currentVTile < vTiles - 1) {
					this.currentVTile++;
				} else { // last Vertical image tile is also reached

					this.currentVTile = 0;
				}
			}

			// end of image creation is reached
			if (this.currentHTile == 0 && this.currentVTile == 0) {
				
				// If the source was repainted during this pass, another full pass starts at tile 0
				// with the same GC instead of stopping.
				if (isDirty()) { // OK, it is time for re-validation
					setDirty(false);
					Display.getCurrent().asyncExec(this);
					repaint();
				} else { // stopping is needed
					stop();
					repaint();
				}
			} else { // next tile has to be processed
				// One tile per asyncExec keeps the UI thread responsive; repaint() shows the
				// partly drawn image.
				Display.getCurrent().asyncExec(this);
				repaint();
			}

		}

		/**
		 * Enables/disables the execution of jobs based on this component.
		 * 
		 * @param active
		 */
		public void setActive(boolean active) {
			this.isActive = active;
		}

		/**
		 * Begins the tile update process. Does nothing if the updater is
		 * inactive or already running.
		 */
		public void start() {

			// Check if any activity is needed
			if (!isActive() || isRunning()) {
				return;
			}

			// Set before the early returns, so calls to start() made while this flag is set return
			// at the check above.
			this.isRunning = true;

			// Repaints before this point are covered by the coming pass; later ones set the flag
			// again and cause another pass.
			setDirty(false);

			/* Counts the thumbnail image tiles */
			resetTileValues();
			
			/* Updating of the thumbnail image if the target size changed */
			if (!targetSize.equals(thumbnailImageSize)) {
				// The image is reallocated only when the size changes; otherwise it is redrawn in
				// place.
				resetThumbnailImage();
			}

			/* If there is no real thumbnail (its target size is not determined yet)
			 * return silently.
			 */
			if (targetSize.isEmpty()) {
				return;
			}

			calcSourceRectangle();

			/* Calculates the scaling for all tiles of the picture */
			setScale(targetSize.width / (double) sourceRectangle.width);

			/* Create a new GC and Graphics for drawing into the thumbnail image */
			thumbnailGC = new GC(thumbnailImage,
					sourceFigure.isMirrored() ? SWT.RIGHT_TO_LEFT : SWT.NONE);
			thumbnailGraphics = new ScaledGraphics(new SWTGraphics(thumbnailGC));

			/*
			 * Set scale factor and initialize default color
			 */
			thumbnailGraphics.scale(scale);
			// Translating after scaling maps the source's top-left corner to the image origin; a
			// source at (100, 50) draws at (0, 0).
			thumbnailGraphics.translate(sourceRectangle.getLocation().negate());
			// A null color leaves the GC default in place.
			Color fg = sourceFigure.getForegroundColor();
			if (fg != null) {
				thumbnailGraphics.setForegroundColor(fg);
			}

			Color bg = sourceFigure.getBackgroundColor();
			if (bg != null) {
				thumbnailGraphics.setBackgroundColor(bg);
			}
			thumbnailGraphics.setFont(sourceFigure.getFont());

			// Process the first tile
			Display.getCurrent().asyncExec(this);
		}

		/**
		 * Disposes the old thumbnail image and creates a new one of the
		 * target size, or none if the target size is empty.
		 */
		private void resetThumbnailImage() {
			// Dispose old image
			if (thumbnailImage != null) {
				thumbnailImage.dispose();
			}

			// For an empty target the image stays null and a 0x0 size is recorded, so paintFigure
			// draws nothing.
			if (!targetSize.isEmpty()) { // Create a new image and keep its size

				thumbnailImage = new Image(DisplayUtils.getDisplay(),
						targetSize.width, targetSize.height);
				thumbnailImageSize = new Dimension(targetSize);

			} else { // Initialize image data

				thumbnailImage = null;
				thumbnailImageSize = new Dimension(0, 0);
			}
		}

		/**
		 * Ends the tile update process. This method is safe to call multiple
		 * times.
		 */
		public void stop() {
			// Cleared first so queued run() calls return; the Graphics is disposed before the GC
			// it draws through.
			this.isRunning = false;
			if (this.thumbnailGraphics != null) {
				this.thumbnailGraphics.dispose();
				this.thumbnailGraphics = null;
			}
			if (this.thumbnailGC != null) {
				this.thumbnailGC.dispose();
				this.thumbnailGC = null;
			}
		}

	}

	/** The preferred image size to be generated */
	private Dimension targetSize = new Dimension(0, 0);

	/** Image used for drawing the thumbnail */
	private Image thumbnailImage;

	/** Image size used during last thumbnail regeneration */
	private Dimension thumbnailImageSize;

	private final ThumbnailUpdater updater = new ThumbnailUpdater();

	/** Faster access to size and location of source figure */
	private Rectangle sourceRectangle;

	/** Selector around current view */
	private SelectorFigure selector;

	/** The diagram's viewport */
	private Viewport viewport;

	/** Creates the Thumbnail listening to the given viewport */
	public ScrollableThumbnailFigure(Viewport viewport) {
		setViewport(viewport);
		initialize();
	}

	/**
	 * De-initializes this thumbnail figure and detaches any listeners. This
	 * figure should not be used after this method is called. Note: The figure
	 * is not automatically de-activated when it is removed from the
	 * GUI-hierarchy. You must call this method!
	 */
	public void deactivate() {
		// Requires a source to have been set, since the source's update manager is used below.
		viewport.removePropertyChangeListener(Viewport.PROPERTY_VIEW_LOCATION,
				propListener);
		viewport.removeFigureListener(figureListener);
		remove(selector);
		selector.dispose();
		sourceFigure.getUpdateManager().removeUpdateListener(this);
		updater.deactivate();
	}

	/** Returns the scale a horizontal distance in the source figure */
	private double getViewportScaleX() {
		// Thumbnail pixels per content pixel; a target 200 wide over contents 2000 wide gives 0.1.
		return this.targetSize.width
				/ (double) viewport.getContents().getBounds().width;
	}

	/** Returns the scale a vertical distance in the source figure */
	private double getViewportScaleY() {
		return this.targetSize.height
				/ (double) viewport.getContents().getBounds().height;
	}

	/** Initializes the Selector and also the scrolling */
	private void initialize() {
		ScrollSynchronizer synchronizer = new ScrollSynchronizer();
		selector = new SelectorFigure();
		selector.addMouseListener(synchronizer);
		selector.addMouseMotionListener(synchronizer);
		selector.setFocusTraversable(true);
		selector.addKeyListener(keyListener);
		add(selector);
		addMouseListener(synchronizer);
		addMouseMotionListener(synchronizer);
	}

	/** Moves the selector to the correct bounds at the current scale */
	private void reconfigureSelectorBounds() {
		Rectangle bounds = new Rectangle();
		Point view = viewport.getViewLocation();
		// Subtracting the range minimum maps the start of the scroll range to the image edge; with
		// a minimum of -50, view x 0 becomes 50.
		view.x -= viewport.getHorizontalRangeModel().getMinimum();
		view.y -= viewport.getVerticalRangeModel().getMinimum();
		bounds.setLocation(view);
		bounds.setSize(viewport.getClientArea().getSize());
		bounds.scale(getViewportScaleX(), getViewportScaleY());
		// Shifts the scaled bounds past the insets, where the image is drawn.
		bounds.translate(getClientArea().getLocation());
		selector.setBounds(bounds);
	}

	/** Sets this figure to a new scale. */
	protected void setScale(double newScale) {
		// Unchanged scale skips recomputing the selector bounds.
		if (newScale == this.scale)
			return;
		this.scale = newScale;
		reconfigureSelectorBounds();
	}

	/**
	 * Sets the viewport and adds the listeners to it.
	 */
	public void setViewport(Viewport newVP) {
		newVP.addPropertyChangeListener(Viewport.PROPERTY_VIEW_LOCATION,
				propListener);
		newVP.addFigureListener(figureListener);
		viewport = newVP;
	}

	/**
	 * Returns a new size for the given size by ensuring the aspect ratio of the
	 * source is maintained.
	 */
	private Dimension adjustToAspectRatio(Dimension newSize, boolean largest) {
		Dimension rect = sourceRectangle.getSize();
		Dimension result = new Dimension(getInsets().getWidth(), getInsets()
				.getHeight());
		// Insets are removed here and added back on return; newSize is changed in place and
		// returned.
		newSize.expand(result.getNegated());
		// ScaledHeight is the width that keeps the source's aspect ratio at newSize.height,
		// ScaledWidth the height at newSize.width, rounded by the +.5. A 1000x500 source in
		// 200x200 gives 400 and 100: the smaller fit is 200x100, the larger 400x200.
		int ScaledHeight = (int) (rect.width * (float) newSize.height
				/ rect.height + .5);
		int ScaledWidth = (int) (rect.height * (float) newSize.width
				/ rect.width + .5);
		int width;
		int height;
		if (largest) { // size larger
			width = newSize.width >= ScaledHeight ? newSize.width
					: ScaledHeight;
			height = newSize.height >= ScaledWidth ? newSize.height
					: ScaledWidth;
		} else { // size smaller
			width = newSize.width < ScaledHeight ? newSize.width
					: ScaledHeight;
			height = newSize.height < ScaledWidth ? newSize.height
					: ScaledWidth;
		}
		newSize.width = width;
		newSize.height = height;
		return newSize.expand(result);
	}

	/**
	 * @see org.eclipse.draw2d.IFigure#getPreferredSize(int, int)
	 */
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		// Hints are ignored; the current bounds are shrunk to the source's aspect ratio.
		return adjustToAspectRatio(getBounds().getSize(), false);
	}

	/** Returns the figure this thumbnail is created for */
	protected IFigure getSource() {
		return sourceFigure;
	}

	/** Returns (and generates if necessary) thumbnail image. */
	protected Image getThumbnailImage() {

		// targetSize is replaced by a new object below, so the comparison with the old one is by
		// value.
		Dimension oldTargetSize = this.targetSize;

		this.targetSize = getPreferredSize();
		this.targetSize.expand(new Dimension(getInsets().getWidth(),
				getInsets().getHeight()).negate());
		// Example: a target 200 wide over a source 1000 wide gives a scale of 0.2.
		setScale(this.targetSize.width / (double) sourceRectangle.width);
		// A dirty source with no pass running starts one; a size change instead revalidates and
		// restarts, which reallocates the image.
		if (isDirty() && !updater.isRunning()) {
			selector.repaint();
			this.updater.start();
		} else if (oldTargetSize != null
				&& !this.targetSize.equals(oldTargetSize)) {
			selector.repaint();
			revalidate();
			updater.restart();
		}

		return this.thumbnailImage;
	}

	/**
	 * Returns whether the source was repainted and the thumbnail needs to be
	 * regenerated.
	 */
	protected boolean isDirty() {
		return isDirty;
	}

	/** Marks figure for repainting and regeneration of thumbnail */
	@SuppressWarnings("rawtypes")
	@Override
	public void notifyPainting(Rectangle damage, Map dirtyRegions) {
		// A dirty figure counts if the source is it or one of its ancestors; the first match marks
		// dirty and stops.
		Iterator iter = dirtyRegions.keySet().iterator();
		while (iter.hasNext()) {
			IFigure dirty = (IFigure) iter.next();
			while (dirty != null) {
				if (dirty == getSource()) {
					setDirty(true);
					repaint();
					return;
				}
				dirty = dirty.getParent();
			}
		}
	}

	/**
	 * @see UpdateListener#notifyValidating()
	 */
	@Override
	public void notifyValidating() {
	}

	/** Overrides method in Figure */
	@Override
	protected void paintFigure(Graphics graphics) {
		// Painting drives regeneration: notifyPainting repaints this figure, and getThumbnailImage
		// starts the update.
		Image image = getThumbnailImage();

		if (image == null) {
			return;
		}

		graphics.drawImage(image, getClientArea().getLocation());
	}

	/** Sets the dirty flag */
	public void setDirty(boolean flag) {
		this.isDirty = flag;
	}

	private void calcSourceRectangle() {
		sourceRectangle = sourceFigure.getBounds();
	}

	/**
	 * Sets the figure for which this figure is to create a thumbnail.
	 */
	public void setSource(IFigure newSource) {
		if (sourceFigure == newSource) {
			return;
		}
		// The update listener moves from the old source's update manager to the new one.
		if (sourceFigure != null)
			sourceFigure.getUpdateManager().removeUpdateListener(this);

		sourceFigure = newSource;

		if (sourceFigure != null) {
			calcSourceRectangle();
			// Initial scale from the figure size; the first paint replaces it with one based on
			// the target size.
			setScale(getSize().width / (double) sourceRectangle.width);
			sourceFigure.getUpdateManager().addUpdateListener(this);
			repaint();
		}
	}

	private void setViewLocation(Point viewLocation) {
		// Scroll handling is switched off only around this one programmatic move, then back on.
		viewport.setIgnoreScroll(true);
		viewport.setViewLocation(viewLocation);
		viewport.repaint();
		viewport.setIgnoreScroll(false);
	}

	/*
	 * A class for scrolling the diagram graph by dragging the Selector figure.
	 * 
	 * @see MouseMotionListener
	 */
	private class ScrollSynchronizer extends MouseMotionListener.Stub implements
			MouseListener {
		private Point startLocation, viewLocation;

		@Override
		public void mouseDoubleClicked(MouseEvent me) {
			// do nothing
		}

		@Override
		// Scrolling feature
		public void mouseDragged(MouseEvent me) {
			// The drag distance in thumbnail pixels is divided by the scale; at 0.1 a 15-pixel
			// drag scrolls 150 pixels. It is measured from the press, so moves do not accumulate.
			Dimension delta = me.getLocation()
					.getDifference(startLocation);
			delta.scale(1 / getViewportScaleX(), 1 / getViewportScaleY());
			setViewLocation(viewLocation.getTranslated(delta));
			me.consume();
		}

		@Override
		public void mousePressed(MouseEvent me) {
			// Clicking on the thumbnail outside the selector centers the
			// selector on the clicked point.
			if (!(me.getSource() instanceof SelectorFigure)) {
				if (!getClientArea().contains(me.getLocation())) {
					return;
				}
				// Half the selector size, so the clicked point becomes the selector's center after
				// the conversion below back into view coordinates.
				Dimension offset = selector.getBounds().getSize().scale(0.5);

				// Determine current mouse location in new coordinate system
				// whose origin corresponds to the top-left corner of the image.
				Point location = me
						.getLocation()
						.getTranslated(getLocation().getNegated())
						.translate(offset.negate())
						.scale(1 / getViewportScaleX(),
								1 / getViewportScaleY())
						.translate(
								viewport.getHorizontalRangeModel().getMinimum(),
								viewport.getVerticalRangeModel().getMinimum());

				setViewLocation(location);
			}
			// Recorded after any recentering so a following drag moves relative to the new
			// location.
			startLocation = me.getLocation();
			viewLocation = viewport.getViewLocation();
			me.consume();
		}

		@Override
		public void mouseReleased(MouseEvent me) {
			// do nothing
		}

	}

	/*
	 * Class for selection boundaries
	 */
	private class SelectorFigure extends Figure {
		private final Rectangle iBounds;
		private final Image image;

		private SelectorFigure() {
			Display display = Display.getCurrent();
			// A 1x1 image with partial alpha in the selection color, stretched over the selector
			// when painted to tint the visible area.
			final PaletteData paletteData = new PaletteData(255, 65280, 16711680);
			int value = paletteData.getPixel(ColorConstants.menuBackgroundSelected.getRGB());
			final ImageData output = new ImageData(1, 1, 24, paletteData);
			output.setPixel(0, 0, value);
			output.setAlpha(0, 0, 55);
			image = new Image(display, output);
			iBounds = new Rectangle(0, 0, 1, 1);

		}

		protected void dispose() {
			image.dispose();
		}

		@Override
		public void paintFigure(Graphics graphics) {
			Rectangle rect = getBounds().getCopy();
			// Selectors under 5 pixels on a side are not drawn.
			if (rect.width < 5 || rect.height < 5) {
				return;
			}
			Dimension imageSize = new Dimension(getThumbnailImage());
			// When the selector covers the whole image within one pixel, the whole source is
			// visible and nothing is drawn.
			if (getSize().getExpanded(1, 1).contains(imageSize)) {
				return;
			}

			// Shrinking by one keeps the outline's right and bottom edges inside the bounds.
			rect.height--;
			rect.width--;

			graphics.drawImage(image, iBounds, rect);

			graphics.setForegroundColor(ColorConstants.menuBackgroundSelected);
			graphics.drawRectangle(rect);
		}

	}

}
