/*
 * Builds an intro slide show: an embedded browser shows one slide, a wrapping toolbar has one
 * check item per slide, and back/next buttons step through them. Slide 0 is a fixed welcome page.
 * The video slides come from an XML list fetched in a background job and are added on the UI
 * thread, but only while the composite is alive. slideIndex is the state they share: selectSlide
 * sets it and updates the checked item, the browser page and the buttons. Next on the last slide
 * finishes: in dialog mode the dialog closes, and in tab mode the show resets, the editor area is
 * unmaximized, help opens and the callback runs.
 */
package com.dradalia.treeagepro.ui.intro;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.html.HtmlEscapers;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.IterableUtil;

import io.atlassian.fugue.Suppliers;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public final class IntroComposite extends Composite {
	/**
	 * The first get does the network load; later intros reuse its result, including an empty list
	 * after a failure.
	 */
	private static final Supplier<List<IntroVideo>> VIDEOS = Suppliers.memoize(IntroComposite::loadVideos);
	private final Dialog dialog;
	private final String welcomeHtml;
	/**
	 * Filled by addVideos, with slide k shown from videosHtml.get(k - 1); until then only the
	 * welcome item exists, so only slide 0 can be selected.
	 */
	private List<String> videosHtml;
	private final Composite composite;
	private final Browser browser;
	private final ToolBar previewBar;
	private final List<ToolItem> previewItems;
	private final ToolItem backButton;
	private final ToolItem nextButton;
	private int slideIndex;

	private IntroComposite(Composite parent, Dialog dialog, Runnable onShown) {
		super(parent, SWT.NONE);

		this.dialog = dialog;
		// Built once and reused each time slide 0 is shown.
		this.welcomeHtml = getWelcomeHtml();

		setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		composite = new Composite(this, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		browser = new Browser(composite, 16);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		browser.setText(welcomeHtml);

		Composite previewPanel = new Composite(composite, SWT.NONE);
		previewPanel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		previewPanel.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 5, 0, 0).numColumns(2).create());
		previewPanel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

		previewBar = new ToolBar(previewPanel, SWT.WRAP | SWT.FLAT);
		previewBar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BOTTOM).grab(true, false).create());
		ToolItem welcomeItem = createPreviewItem(Activator.getDefault().getImage("icons/full/intro/welcome.png"),
				"Welcome", 0);
		previewItems = Lists.newArrayList(welcomeItem);

		ToolBar navigationBar = new ToolBar(previewPanel, SWT.FLAT);
		navigationBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		backButton = new ToolItem(navigationBar, SWT.PUSH);
		backButton.setImage(Activator.getDefault().getImage("icons/full/intro/back.png"));
		nextButton = new ToolItem(navigationBar, SWT.PUSH);
		nextButton.setImage(Activator.getDefault().getImage("icons/full/intro/next.png"));

		addButtonsListeners(onShown);

		// Runs after the buttons exist, since refreshButtonsState writes to them.
		selectSlide(0);

		// load the video list in the background and add its slides on the UI thread, unless the intro is closed by then
		Display display = parent.getDisplay();
		// The job does the network load off the UI thread; widgets are touched only inside
		// asyncExec, on the UI thread.
		Job loadVideosJob = Job.create("", monitor -> {
			List<IntroVideo> videos = VIDEOS.get();
			display.asyncExec(() -> {
				// The intro may have been closed while the list was loading; adding items to
				// disposed widgets would fail.
				if (!isDisposed()) {
					addVideos(videos);
				}
			});
			return Status.OK_STATUS;
		});
		loadVideosJob.schedule();
	}

	private void addVideos(List<IntroVideo> videos) {
		// Builds every video page up front, so selecting a slide only sets browser text.
		videosHtml = IterableUtil.mapList(videos, this::getHtmlVideo);

		Image pendingVideoImage = Activator.getDefault().getImage("icons/full/intro/play.png");
		for (int i = 0; i < videos.size(); i++) {
			// Slide numbers start at 1 because slide 0 is the welcome page; with 3 videos the
			// items are 0 to 3.
			previewItems.add(createPreviewItem(pendingVideoImage, videos.get(i).text, i + 1));
		}

		// With only the welcome item the next button read Finish; once videos are added it must
		// read Next again.
		refreshButtonsState();

		layout(true, true);
		// Set even when the list came back empty.
		PlatformUI.getPreferenceStore().setValue("introSlidesShown", true);
	}

	private ToolItem createPreviewItem(Image image, String text, int index) {
		ToolItem item = new ToolItem(previewBar, SWT.CHECK);
		item.setImage(image);
		item.setText(text);
		// Each item captures its own fixed slide number.
		item.addSelectionListener((SimpleSelectionListener) () -> selectSlide(index));
		return item;
	}

	private void addButtonsListeners(Runnable onShown) {
		// refreshButtonsState disables this button on slide 0, so the index cannot go below 0
		// through it.
		backButton.addSelectionListener((SimpleSelectionListener) () -> selectSlide(slideIndex - 1));
		nextButton.addSelectionListener((SimpleSelectionListener) () -> {
			// With no videos loaded yet or none returned, slide 0 is the last slide, so Next
			// finishes at once.
			boolean finished = (slideIndex == previewItems.size() - 1);
			if (finished) {
				slidesToBeFinished(onShown);
				// In tab mode the composite stays open after the reset to slide 0, so the labels
				// are recomputed; in dialog mode the dialog has closed.
				if (dialog == null) {
					refreshButtonsState();
				}
			} else {
				selectSlide(slideIndex + 1);
			}
		});
	}

	private void selectSlide(int index) {
		slideIndex = index;

		for (int i = 0; i < previewItems.size(); i++) {
			ToolItem item = previewItems.get(i);
			item.setSelection(i == slideIndex);
		}

		// Slide 0 is the welcome page; slide k is videosHtml.get(k - 1).
		browser.setText(slideIndex == 0 ? welcomeHtml : videosHtml.get(slideIndex - 1));
		refreshButtonsState();
	}
	
	
	private void slidesToBeFinished(Runnable onShown) {
		if (dialog == null) {
			
			// Returns the tab to the welcome slide so the next visit starts there.
			selectSlide(0);
			var window = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			EModelService modelService = window.getService(EModelService.class);
			// Looks up the editor area inside the perspective that matches the product type, then
			// removes its Maximized tag.
			MUIElement editorArea = modelService.find("org.eclipse.ui.editorss",
					modelService.find(
							ProductType.get() == ProductType.BUSINESS ? 
								"com.dradalia.treeagepro.ui.simplePerspective" 
								: "com.dradalia.treeagepro.ui.modelBuildingPerspective",
							window.getModel()));
			editorArea.getTags().remove("Maximized");
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(ViewsHelpContants.HELP_PREFIX + "toc");
			onShown.run();
		} else {
			dialog.close();
		}
	}

	private void refreshButtonsState() {
		// On the last slide the next button reads Finish.
		boolean finished = (slideIndex == previewItems.size() - 1);
		backButton.setEnabled(slideIndex > 0);
		backButton.setText("Back");
		nextButton.setText(finished ? "Finish" : "Next");
	}

	private String getWelcomeHtml() {
		return "<html><head>" + "<style>" + "body {" + "overflow:hidden; " + "background-color:" + getBackgroundColor()
				+ "; " + "font-family:Verdana}" + "</style>" + "</head><body>" + "<div style=\"text-align:center\">" + "  <div style=\"font-size: 14pt; position: absolute; top: 19%; margin: 0 auto; left: 0; right: 0\">"
				+ "Welcome to DradaLia Pro!" + "</div>" + "  <div style=\"font-size: 14pt; position: absolute; top: 39%; margin: 0 auto; left: 0; right: 0\">"
				+ "This set of short videos will help you get started. Note that you will need Internet access to view the videos."
				+ "</div>" + "  <div style=\"font-size: 14pt; position: absolute; top: 59%; margin: 0 auto; left: 0; right: 0\">"
				+ "Use the <b>Back</b> &amp; <b>Next</b> buttons at the bottom right to navigate through the videos." + "</div>"
				+ "  <div style=\"font-size: 14pt; position: absolute; top: 79%; margin: 0 auto; left: 0; right: 0\">"
				+ "Thank you for choosing DradaLia Pro.<" + "/div>" + "</div>" + "</body></html>";
	}

	private String getHtmlVideo(IntroVideo video) {
		// The preview image shows first; the script swaps in a video player only if the browser
		// reports it can play mp4. The link is HTML-escaped, because innerHTML parses it as
		// markup, then JavaScript-escaped, because it sits in a single-quoted script string.
		return "<html><head>" + "  <style>" + "    html,body {" + " overflow: hidden;" + " margin: 0;"
				+ " background-color: " + getBackgroundColor() + ";" + " height: 100%;"
				+ " font-family: Verdana" + " }" + "    video {" + " height: 100%;"
				+ " width: 100%;" + " object-fit: contain" + " }" + "    img {" + " height: 100%"
				+ " }" + "  </style>" + "</head><body>" + "  <div id='contents' style='text-align: center'>"
				+ "    <img src='" + HtmlEscapers.htmlEscaper().escape(video.imageLink) + "'/>" + "  </div>" + "  <script>"
				+ "    var tempVideo = document.createElement('video');"
				+ "    var videoAvailable = !!tempVideo.canPlayType && tempVideo.canPlayType('video/mp4');"
				+ "    var contents = document.getElementById('contents');" + "    if (videoAvailable) {"
				+ "      contents.innerHTML = '<video controls autoplay muted>'" + "        + '<source src=\\'"
				+ escapeJsString(HtmlEscapers.htmlEscaper().escape(video.link)) + "\\' type=\\'video/mp4\\'>'" + "        + '</source>'"
				+ "        + '</video>'" + "    }" + "  </script>" + "</body></html>";
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private String getBackgroundColor() {
		return colorToHex(getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}

	/**
	 * Joins each channel's hex digits after #; white, 255/255/255, gives #ffffff.
	 */
	private static String colorToHex(Color color) {
		return String.format("#%s%s%s", Integer.toHexString(color.getRed()), Integer.toHexString(color.getGreen()),
				Integer.toHexString(color.getBlue()));
	}

	/**
	 * External entities and external DTD loading are turned off before parsing. Each video element
	 * needs text, link and imageLink attributes, and a missing one throws. Any exception is logged
	 * and yields an empty list, so only the welcome slide appears.
	 */
	private static List<IntroVideo> loadVideos() {
		try {
			Stopwatch timer = Stopwatch.createStarted();
			try (InputStream is = new URL(ProductType.get().getVideoURL()).openConnection().getInputStream()) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document response = db.parse(is);
				Stream.Builder<IntroVideo> builder = Stream.builder();
				NodeList list = response.getElementsByTagName("video");
				for (int i = 0; i < list.getLength(); i++) {
					NamedNodeMap attributes = list.item(i).getAttributes();
					String text = attributes.getNamedItem("text").getNodeValue();
					String link = attributes.getNamedItem("link").getNodeValue();
					String imageLink = attributes.getNamedItem("imageLink").getNodeValue();
					builder.add(new IntroVideo(text, link, imageLink));
				}
				LoggingUtil.getLog().debug("Videos loaded in {}", timer.stop());
				return builder.build().toList();
			}
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			return List.of();
		}
	}

	/**
	 * Tab mode: with no dialog, finishing runs shown instead of closing anything.
	 */
	public static Composite createTabComposite(Composite parent, Runnable shown) {
		return new IntroComposite(parent, null, shown);
	}

	/**
	 * Dialog mode: the dialog is required, and finishing closes it, so no callback is needed.
	 */
	public static Composite createDialogComposite(Composite parent, Dialog dialog) {
		return new IntroComposite(parent, Objects.requireNonNull(dialog), null);
	}

	/**
	 * Holds one video's caption, video link and preview image link as read from the XML
	 * attributes.
	 */
	static final class IntroVideo {
		final String text, link, imageLink;

		IntroVideo(String text, String link, String imageLink) {
			this.text = text;
			this.link = link;
			this.imageLink = imageLink;
		}
	}
}
