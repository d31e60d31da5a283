/*
 * Builds an interactive JavaFX 3D surface chart inside an SWT composite, with one coloured surface
 * per report item. fillDataArea asks the subclass's extractData for a SurfaceData, then builds the
 * legend, the surface meshes (after refining coarse grids), a light and a wireframe box inside one
 * scaled model group. It places three NumberAxis nodes around that group and rotates both with the
 * mouse. The canvas and scene fields set there are what getImage snapshots for clipboard copy and
 * PNG save, so fillDataArea must run before either.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayBaseReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.IntUnaryOperator;

import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.embed.swt.FXCanvas;
import javafx.geometry.Side;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.PerspectiveCamera;
import javafx.scene.PointLight;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape3D;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.shape.VertexFormat;
import javafx.scene.text.Font;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;
import javafx.util.converter.NumberStringConverter;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * JavaFX implementation of 3D surface report viewer
 */
public abstract class JFX3DSurfaceReportViewer extends ChartReportViewer
{
   static
   {
      // With implicit exit off, the JavaFX runtime keeps running after its last window closes, so
      // a later viewer can still build an FX scene.
      Platform.setImplicitExit(false);
   }

   /**
    * Data model used by 3D surface charts (X, Y and Z-axes)
    */
   public static record SurfaceData(
      /** the data for the x-axis, in ascending order */
      List<Float> xValues,

      /** the data for the y-axis, in ascending order */
      List<Float> yValues,

      /** the data for the z-axis (one matrix of data per item) */
      List<double[][]> zValues,

      /** the list of items contained in this report */
      List<String> items)
   {}

   /** Mouse anchoring data */
   private double anchorX, anchorY, anchorAngleX, anchorAngleY;

   /** The javafx canvas that contains the drawing */
   private FXCanvas canvas;

   /** The javafx scene */
   private Scene scene;

   /** The point light (generates shading) */
   private PointLight pointLight;

   /**
    * Order matters: extractData runs once and its result feeds the legend, meshes and axes. The x
    * and y value lists must be non-empty, because getFirst and getLast throw on an empty list.
    */
   @Override
   public void fillDataArea(final Composite parent, final ReportHelper inputData)
   {
      // layout requested
      parent.setLayout(new FillLayout());

      // create the javafx canvas
      canvas = new FXCanvas(parent, SWT.NONE);

      // create the javafx scene
      final var root = new AnchorPane();
      // The outer Scene has no depth buffer and holds the 2D legend. The 3D content lives in a
      // depth-buffered, antialiased SubScene that starts at 0×0 and gets its real size only from
      // the Resize listener below.
      scene = new Scene(root, 0, 0, false);
      final var sceneRoot = new Group();
      final var subScene = new SubScene(sceneRoot, 0, 0, true, SceneAntialiasing.BALANCED);
      root.getChildren().add(subScene);

      // extract data
      final var extracted = extractData(inputData);

      // add chart legend
      addLegend(root, extracted);

      // create 3D elements
      final var model = new Group();
      // Meshes, light and box are built in unit coordinates, with the Scaler and the half-scaled
      // box both spanning -0.5..0.5.
      model.getChildren().addAll(prepareMeshes(extracted));
      model.getChildren().addAll(prepareLightSource());
      model.getChildren().add(prepareBBox());
      // Scaling turns the unit cube into a 1000 wide, 500 tall and 1000 deep box centred on the
      // origin.
      model.setScaleX(JFX3DSurfaceReportViewer.SCALE_X_Z);
      model.setScaleY(JFX3DSurfaceReportViewer.SCALE_Y);
      model.setScaleZ(JFX3DSurfaceReportViewer.SCALE_X_Z);

      // create axes
      final var axesGroup = new Group();

      // create X-axis
      var min = extracted.xValues().getFirst().doubleValue();
      var max = extracted.xValues().getLast().doubleValue();
      final var xAxis = new NumberAxis(SensitivityOneWayBaseReport.getVariableDescription(inputData, 1), min, max,
         (max - min) / Math.min(extracted.xValues().size() - 1, 10));
      // Puts the x axis at the bottom edge (y = +250, JavaFX y points down) and just in front of
      // the box (z = -550). It starts at x = -500 so its 1000-unit width spans the model.
      JFX3DSurfaceReportViewer.setupAxis(xAxis, Side.BOTTOM, -JFX3DSurfaceReportViewer.SCALE_X_Z / 2,
         JFX3DSurfaceReportViewer.SCALE_Y / 2, -JFX3DSurfaceReportViewer.SCALE_X_Z * 11 / 20);
      xAxis.setMinWidth(JFX3DSurfaceReportViewer.SCALE_X_Z);
      xAxis.getTransforms().add(new Rotate(-JFX3DSurfaceReportViewer.HORIZONTAL_AXIS_ANGLE, Rotate.X_AXIS));
      axesGroup.getChildren().add(xAxis);

      // create Y-axis
      min = extracted.yValues().getFirst().doubleValue();
      max = extracted.yValues().getLast().doubleValue();
      final var yAxis = new NumberAxis(SensitivityOneWayBaseReport.getVariableDescription(inputData, 2), min, max,
         (max - min) / Math.min(extracted.yValues().size() - 1, 10));
      // Data y values map to the scene's depth (z) direction in prepareMeshes. This axis therefore
      // sits just right of the box (x = 550) and is turned -90° about Y to run front to back.
      JFX3DSurfaceReportViewer.setupAxis(yAxis, Side.BOTTOM, JFX3DSurfaceReportViewer.SCALE_X_Z * 11 / 20,
         JFX3DSurfaceReportViewer.SCALE_Y / 2, -JFX3DSurfaceReportViewer.SCALE_X_Z / 2);
      yAxis.setMinWidth(JFX3DSurfaceReportViewer.SCALE_X_Z);
      yAxis.getTransforms().add(new Rotate(-90, Rotate.Y_AXIS));
      yAxis.getTransforms().add(new Rotate(-JFX3DSurfaceReportViewer.HORIZONTAL_AXIS_ANGLE, Rotate.X_AXIS));
      axesGroup.getChildren().add(yAxis);

      // create Z-axis
      final var minMax = extracted.zValues().stream()
         .flatMapToDouble(values -> Arrays.stream(values).flatMapToDouble(Arrays::stream))
         .summaryStatistics();
      // The tick unit gives five intervals over the z range; if every value is equal, min equals
      // max and the unit is 0.
      final var zAxis = new NumberAxis(inputData.isCE()
         ? "NMB"
         : "EV", minMax.getMin(), minMax.getMax(), (minMax.getMax() - minMax.getMin()) / 5);
      // Places the vertical axis at the back-left corner outside the box (x = z = -650), starting
      // from the top (y = -250). Its minimum height of 500 makes it span the model's height.
      JFX3DSurfaceReportViewer.setupAxis(zAxis, Side.LEFT, -JFX3DSurfaceReportViewer.SCALE_X_Z * 13 / 20,
         -JFX3DSurfaceReportViewer.SCALE_Y / 2, -JFX3DSurfaceReportViewer.SCALE_X_Z * 13 / 20);
      zAxis.setMinHeight(JFX3DSurfaceReportViewer.SCALE_Y);
      zAxis.getTransforms().add(new Rotate(-JFX3DSurfaceReportViewer.HORIZONTAL_AXIS_ANGLE, Rotate.Y_AXIS));
      // Cost-effectiveness reports format ticks with the cost number format; other reports use the
      // value format. Both come from the tree preferences.
      final var nfinfo = inputData.isCE()
         ? inputData.getTreePreferences().getCostNF()
         : inputData.getTreePreferences().getValueNF();
      final var nf = inputData.getTreePreferences().getNumericFormattingHelper();
      zAxis.setTickLabelFormatter(new NumberStringConverter()
      {
         @Override
         public String toString(final Number object)
         {
            return nf.format(object.doubleValue(), nfinfo);
         }
      });
      axesGroup.getChildren().add(zAxis);

      // add model and axes to the subscene
      sceneRoot.getChildren().addAll(model, axesGroup);

      // create camera
      final var camera = new PerspectiveCamera(true);
      // The camera stays fixed, 2000 units in front of the origin. The clip range 100..5000
      // encloses the rotated 1000-unit model, and rotation is applied to sceneRoot, not the
      // camera.
      camera.setNearClip(100);
      camera.setFarClip(5000);
      camera.translateZProperty().set(-2000);
      camera.translateYProperty().set(100);
      camera.setFieldOfView(45);

      // set scene parameters
      scene.getStylesheets().add(Activator.getDefault().getBundle().getEntry("fx-styles.css").toExternalForm());
      subScene.setFill(Color.WHITE);
      subScene.setCamera(camera);
      canvas.setScene(scene);

      // auto-fit to canvas
      canvas.addListener(SWT.Resize, e ->
         {
            final var size = canvas.getSize();
            subScene.setWidth(size.x);
            subScene.setHeight(size.y);
         });

      // enable mouse-based rotation
      initMouseControl(sceneRoot, subScene);
   }

   /**
    * Add chart legend
    */
   private static void addLegend(final AnchorPane root, final SurfaceData data)
   {
      // The legend is anchored 20 px from the top-right corner of the AnchorPane, outside the 3D
      // subscene, so rotation never moves it.
      final var legend = new Group();
      AnchorPane.setRightAnchor(legend, 20.0);
      AnchorPane.setTopAnchor(legend, 20.0);
      root.getChildren().add(legend);
      final double size = Font.getDefault().getSize();
      final var font = new Font(size * 1.1);
      // Rows are 1.5 label-font heights apart; with a 12 px default font, the label font is 13.2,
      // the step is 19.8, and row 2 sits at y = 39.6.
      final double step = font.getSize() * 1.5;
      for (var i = 0; i < data.items().size(); i++)
      {
         final var rect = new Rectangle();
         // Palette index i matches the index zi used for the mesh material, so each swatch has the
         // colour of its surface.
         rect.setFill(javafxColorFromPaletteColor(SeriesPresentation.PaletteColor.getColor(i)));
         rect.setWidth(size);
         rect.setHeight(size);
         // The 0.15-step offset lowers the default-size swatch toward the middle of the slightly
         // larger label text.
         rect.setTranslateY((i + 0.15) * step);
         final var label = new Label(data.items().get(i));
         label.setFont(font);
         label.setTranslateX(step);
         label.setTranslateY(i * step);
         legend.getChildren().addAll(rect, label);
      }
   }

   /**
    * Initialize x, y or z axis
    */
   private static void setupAxis(final NumberAxis axis, Side side, double x, double y, double z)
   {
      axis.setSide(side);
      axis.setTranslateX(x);
      axis.setTranslateY(y);
      axis.setTranslateZ(z);
      // With animation off, ticks and range are laid out at once rather than transitioning in.
      axis.setAnimated(false);
   }

   /**
    * Initialize mouse-based rotation
    */
   private void initMouseControl(final Parent parent, final SubScene subScene)
   {
      // Both angles start at 30°, giving an oblique first view. The Rotate transforms sit on
      // sceneRoot, which holds the model and the axes, so they turn together while the camera
      // stays put.
      final var angleX = new SimpleDoubleProperty(30);
      final var angleY = new SimpleDoubleProperty(30);
      final var rotateX = new Rotate(0, Rotate.X_AXIS);
      final var rotateY = new Rotate(0, Rotate.Y_AXIS);
      parent.getTransforms().addAll(rotateX, rotateY);
      rotateX.angleProperty().bind(angleX);
      rotateY.angleProperty().bind(angleY);
      // Press stores the pointer position and current angles. Drags are then measured from this
      // anchor, not accumulated per event.
      subScene.setOnMousePressed(e ->
         {
            anchorX = e.getSceneX();
            anchorY = e.getSceneY();
            anchorAngleX = angleX.get();
            anchorAngleY = angleY.get();
         });
      subScene.setOnMouseDragged(e ->
         {
            if (e.getClickCount() > 0)
            {
               // Each pixel of drag turns the view 0.2°. Dragging up 50 px (anchorY - sceneY = 50)
               // lowers angleX by 10°, and dragging right 50 px lowers angleY by 10°.
               angleX.set(anchorAngleX - (anchorY - e.getSceneY()) * .2);
               angleY.set(anchorAngleY + (anchorX - e.getSceneX()) * .2);
            }
         });
   }

   /**
    * Extract the relevant chart data from the input report data
    */
   protected abstract SurfaceData extractData(ReportHelper inputData);

   /**
    * Refine coarse surfaces (10 points or fewer per axis) towards 10 cells per axis, using simple linear
    * interpolation.
    */
   private static SurfaceData interpolateSurfaceData(SurfaceData data)
   {
      // The fill factor is 10 divided by the number of intervals in integer arithmetic. For
      // example, 4 values give 3 intervals and fill 3, so the axis becomes 3·3+1 = 10 values; 10
      // values give fill 1 and stay unchanged. An axis with a single value divides by zero and
      // throws ArithmeticException.
      final var maxPoints = 10;
      final IntUnaryOperator getFill = numPoints -> (int) Math.ceil(maxPoints / numPoints);
      // The y axis is refined first, widening every x row. The x pass then interpolates whole rows
      // of the already-widened matrix, with zValues indexed [x][y].
      if (data.yValues().size() <= maxPoints)
      {
         final var yValues = data.yValues();
         final var fillPoints = getFill.applyAsInt(yValues.size() - 1);
         final var newYValues = new ArrayList<Float>();
         newYValues.add(yValues.getFirst());
         for (var yi = 0; yi < yValues.size() - 1; yi++)
         {
            final var y1 = yValues.get(yi);
            final var y2 = yValues.get(yi + 1);
            for (var i = 1; i < fillPoints; i++)
            {
               // Inserts fill-1 evenly spaced values between neighbours; with 0 and 3 and fill 3,
               // it adds 1 and 2 before appending 3.
               newYValues.add(y1 + (y2 - y1) / fillPoints * i);
            }
            newYValues.add(y2);
         }
         final var newZValues = new ArrayList<double[][]>();
         for (var zi = 0; zi < data.zValues().size(); zi++)
         {
            final var zValues = data.zValues.get(zi);
            final var newValues = new double[data.xValues().size()][newYValues.size()];
            for (var xi = 0; xi < data.xValues().size(); xi++)
            {
               final var newRow = newValues[xi];
               // newRowIndex walks the widened row: the first value, then per interval fill-1
               // blends plus the right endpoint. This totals 1 + (n-1)·fill, which equals
               // newYValues.size().
               newRow[0] = zValues[xi][0];
               var newRowIndex = 1;
               for (var yi = 0; yi < yValues.size() - 1; yi++)
               {
                  final var y1 = zValues[xi][yi];
                  final var y2 = zValues[xi][yi + 1];
                  for (var i = 1; i < fillPoints; i++)
                  {
                     newRow[newRowIndex++] = y1 + (y2 - y1) / fillPoints * i;
                  }
                  newRow[newRowIndex++] = y2;
               }
            }
            newZValues.add(newValues);
         }
         data = new SurfaceData(data.xValues(), newYValues, newZValues, data.items());
      }
      if (data.xValues().size() <= maxPoints)
      {
         final var xValues = data.xValues();
         final var fillPoints = getFill.applyAsInt(xValues.size() - 1);
         final var newXValues = new ArrayList<Float>();
         newXValues.add(xValues.getFirst());
         for (var xi = 0; xi < xValues.size() - 1; xi++)
         {
            final var x1 = xValues.get(xi);
            final var x2 = xValues.get(xi + 1);
            for (var i = 1; i < fillPoints; i++)
            {
               newXValues.add(x1 + (x2 - x1) / fillPoints * i);
            }
            newXValues.add(x2);
         }
         final var newZValues = new ArrayList<double[][]>();
         for (var zi = 0; zi < data.zValues().size(); zi++)
         {
            final var zValues = data.zValues.get(zi);
            final var newValues = new double[newXValues.size()][data.yValues().size()];
            // Rows at original x positions reuse the input row arrays by reference rather than
            // copying them, so the result shares them with data.zValues.
            newValues[0] = zValues[0];
            var newRowIndex = 1;
            for (var xi = 0; xi < data.xValues().size() - 1; xi++)
            {
               for (var i = 1; i < fillPoints; i++)
               {
                  final var newRow = new double[data.yValues().size()];
                  for (var yi = 0; yi < newRow.length; yi++)
                  {
                     // Each inserted row blends rows xi and xi+1 column by column, at fraction i /
                     // fill.
                     newRow[yi] = zValues[xi][yi] + (zValues[xi + 1][yi] - zValues[xi][yi]) / fillPoints * i;
                  }
                  newValues[newRowIndex++] = newRow;
               }
               newValues[newRowIndex++] = zValues[xi + 1];
            }
            newZValues.add(newValues);
         }
         data = new SurfaceData(newXValues, data.yValues(), newZValues, data.items());
      }
      return data;
   }

   /**
    * Transform the data model into 3D triangle meshes
    */
   private static Shape3D[] prepareMeshes(SurfaceData data)
   {
      // interpolate coarse surfaces
      data = interpolateSurfaceData(data);

      // initialize scale transformers
      final var xValues = data.xValues();
      final var yValues = data.yValues();
      // Each Scaler maps its axis range onto -0.5..0.5. The z scaler uses the combined min and max
      // of all items, so surfaces are comparable in height.
      final var xScaler = new Scaler(xValues.getFirst(), xValues.getLast());
      final var yScaler = new Scaler(yValues.getFirst(), yValues.getLast());
      final var minMax = data.zValues().stream()
         .flatMapToDouble(values -> Arrays.stream(values).flatMapToDouble(Arrays::stream))
         .summaryStatistics();
      final var zScaler = new Scaler(minMax.getMin(), minMax.getMax());

      // build triangle mesh based on x-, y- and z-axis data
      final var results = new ArrayList<Shape3D>();
      for (var zi = 0; zi < data.zValues().size(); zi++)
      {
         final var zValues = data.zValues().get(zi);
         final var mesh = new TriangleMesh();
         // A single texture coordinate (index 0) serves every face. With POINT_NORMAL_TEXCOORD,
         // each face vertex is a point, normal, texcoord index triple.
         mesh.getTexCoords().addAll(0, 0);
         mesh.setVertexFormat(VertexFormat.POINT_NORMAL_TEXCOORD);
         var f = 0;
         for (var xi = 0; xi < xValues.size() - 1; xi++)
         {
            final var x1 = (float) xScaler.scale(xValues.get(xi));
            final var x2 = (float) xScaler.scale(xValues.get(xi + 1));
            for (var yi = 0; yi < yValues.size() - 1; yi++)
            {
               final var y1 = (float) yScaler.scale(yValues.get(yi));
               final var y2 = (float) yScaler.scale(yValues.get(yi + 1));
               // The four corners of one grid cell are p0 (x1,y1), p1 (x1,y2), p2 (x2,y1) and p3
               // (x2,y2). The data y goes to scene z and the scaled value is negated, so larger
               // values draw higher in JavaFX's downward y.
               final var pts = new float[] { x1, -(float) zScaler.scale(zValues[xi][yi]), y1, x1,
                  -(float) zScaler.scale(zValues[xi][yi + 1]), y2, x2, -(float) zScaler.scale(zValues[xi + 1][yi]), y1, x2,
                  -(float) zScaler.scale(zValues[xi + 1][yi + 1]), y2 };
               mesh.getPoints().addAll(pts);
               // Two triangles per cell, (p0,p1,p3) and (p0,p3,p2), with each point using the
               // normal of the same index.
               mesh.getFaces().addAll(f, f, 0, f + 1, f + 1, 0, f + 3, f + 3, 0, f, f, 0, f + 3, f + 3, 0, f + 2, f + 2, 0);
               // Adds one upward (negative y) normal per added point, so normal indices stay equal
               // to point indices.
               mesh.getNormals().addAll(0, -1, 0, 0, -1, 0, 0, -1, 0, 0, -1, 0);
               // Cells share no points, so each adds 4; a 10×10-cell grid yields 400 points and
               // 200 triangles.
               f += 4;
            }
         }
         final var shape = new MeshView(mesh);
         final var material = new PhongMaterial();
         // Colour index zi matches the legend row of the same item.
         material.setDiffuseColor(javafxColorFromPaletteColor(SeriesPresentation.PaletteColor.getColor(zi)));
         material.setSpecularColor(new Color(0.3, 0.3, 0.3, 1));
         shape.setMaterial(material);
         shape.setDrawMode(DrawMode.FILL);
         // No culling, so the surface stays visible from below once the view is rotated past
         // horizontal.
         shape.setCullFace(CullFace.NONE);
         final var firstShape = shape;
         results.add(firstShape);
      }
      return results.toArray(new Shape3D[0]);
   }

   /**
    * Transform palette color to JavaFX color
    */
   private static Color javafxColorFromPaletteColor(final SeriesPresentation.PaletteColor color)
   {
      // Maps 0..255 palette channels to JavaFX's 0..1 range, fully opaque.
      return new Color(color.get().getRed() / (double) 0xff, color.get().getGreen() / (double) 0xff,
         color.get().getBlue() / (double) 0xff, 1);
   }

   /**
    * Prepare scene cube
    */
   private static Shape3D prepareBBox()
   {
      // Each face repeats one corner, so it degenerates to a single edge that DrawMode.LINE draws
      // as a line. The twelve faces give the four y = 1 edges, the four y = -1 edges and the four
      // verticals of a cube. Faces use POINT_TEXCOORD, so entries are point, texcoord pairs.
      final var mesh = new TriangleMesh();
      mesh.setVertexFormat(VertexFormat.POINT_TEXCOORD);

      // Vertices
      mesh.getPoints().addAll(new float[] { //
         -1, 1, -1, // 0
         -1, 1, 1, // 1
         1, 1, -1, // 2
         1, 1, 1, // 3
         -1, -1, -1, // 4
         -1, -1, 1, // 5
         1, -1, -1, // 6
         1, -1, 1, // 7
      });

      // Texture coordinates
      mesh.getTexCoords().addAll(new float[] { //
         0, 0 //
      });

      // Faces
      mesh.getFaces().addAll(new int[] { //
         0, 0, 1, 0, 0, 0, // 0
         0, 0, 2, 0, 0, 0, //
         1, 0, 3, 0, 1, 0, //
         2, 0, 3, 0, 2, 0, //
         4, 0, 5, 0, 4, 0, // 4
         4, 0, 6, 0, 4, 0, //
         5, 0, 7, 0, 5, 0, //
         6, 0, 7, 0, 6, 0, //
         0, 0, 4, 0, 0, 0, // 8
         1, 0, 5, 0, 1, 0, //
         2, 0, 6, 0, 2, 0, //
         3, 0, 7, 0, 3, 0, //
      });

      final var mesh1 = new MeshView(mesh);
      // Halving the ±1 cube to ±0.5 matches the Scaler output range, so the box frames the
      // surfaces after the model scale.
      mesh1.setScaleX(0.5);
      mesh1.setScaleY(0.5);
      mesh1.setScaleZ(0.5);
      mesh1.setDrawMode(DrawMode.LINE);
      mesh1.setCullFace(CullFace.NONE);
      return mesh1;
   }

   /**
    * Prepare scene light sources
    */
   private Node[] prepareLightSource()
   {
      // The light is a child of the scaled model, so the -3 offset becomes 1500 units above the
      // centre (negative y is up). It lights the surfaces from above.
      pointLight = new PointLight(Color.WHITE);
      pointLight.getTransforms().add(new Translate(0, -3, 0));
      return new Node[] { pointLight };
   }

   @Override
   public void copyToClipboard(final Clipboard clipboard, final ReportHelper helper)
   {
      // The snapshot is taken at the canvas's current pixel size and placed on the JavaFX system
      // clipboard. The information dialog opens after the busy indicator's work returns.
      BusyIndicator.showWhile(Display.getCurrent(), () ->
         {
            final var image = getImage();
            final var content = new ClipboardContent();
            content.putImage(image);
            javafx.scene.input.Clipboard.getSystemClipboard().setContent(content);
         });
      MessageDialog.openInformation(null, "Copy to Clipboard",
         "The report image has been copied to the clipboard at the current resolution.");
   }

   @Override
   public void makeContributions(final IToolBarManager toolBarManager, final IContributionManager dropdownToolbarManager,
      final Composite parent, final ReportHelper inputData, final boolean documenting)
   {
      // nothing to contribute
   }

   @Override
   public List<SaveFormat> allowedSaveFormats(final boolean documenting)
   {
      // When documenting, only PNG is offered; otherwise the report format RPTX is offered as
      // well.
      return documenting
         ? List.of(SaveFormat.PNG)
         : List.of(SaveFormat.RPTX, SaveFormat.PNG);
   }

   @Override
   public void saveImage(final ReportHelper inputData, final IPath path, final SaveFormat format,
      final org.eclipse.swt.graphics.Rectangle imageSize)
   {
      BusyIndicator.showWhile(Display.getCurrent(), () ->
         {
            // Converts the FX snapshot to an AWT image so ImageIO can encode it as PNG.
            final var image = SwingFXUtils.fromFXImage(getImage(), null);
            try
            {
               ImageIO.write(image, "png", path.toFile());
            }
            catch (final IOException e)
            {
               MessageDialog.openError(null, "Error", e.getMessage());
               // Returning after the error dialog skips opening the saved image, since no file was
               // written.
               return;
            }
            ApplicationUtil.openSavedImages(new String[] { path.toOSString() });
         });
   }

   /**
    * Get the current 3D scene image
    */
   private Image getImage()
   {
      // Depends on canvas and scene from fillDataArea; before that runs, both are null.
      final var size = canvas.getSize();
      final var image = scene.snapshot(new WritableImage(size.x, size.y));
      // Shrinking by one pixel and restoring changes the canvas size twice, firing SWT Resize
      // events. Each event reapplies the subscene size through the listener from fillDataArea.
      canvas.setSize(size.x, size.y - 1);
      canvas.setSize(size.x, size.y);
      return image;
   }

   @Override
   public void saveToImageAsync(final ReportHelper inputData, final int width, final int height,
      final Pair<Double, Double> xAxisRange, final BiConsumer<byte[], SaveFormat> callback)
   {
      // This viewer has no off-screen renderer; callers get UnsupportedOperationException.
      throw new UnsupportedOperationException();
   }

   @Override
   public void saveToSVGAsync(final ReportHelper inputData, final int width, final int height,
      final Pair<Double, Double> xAxisRange, final BiConsumer<InputStream, SaveFormat> callback)
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Scaling constants
    */
   private static final double SCALE_X_Z = 1000;
   /**
    * Together with SCALE_X_Z, this sets the model's extent in scene units: 1000 across and deep,
    * 500 tall.
    */
   private static final double SCALE_Y = 500;

   /**
    * Simple utility class that implements start to end data scaling
    */
   private record Scaler(double start, double end)
   {
      private double scale(final double value)
      {
         // Maps start to -0.5 and end to +0.5; for start 10 and end 30, value 25 gives 15/20 - 0.5
         // = 0.25. A zero-width range maps everything to the centre instead of dividing by zero.
         return end == start
            ? 0
            : (value - start) / (end - start) - 0.5;
      }
   }

   /**
    * Tilts the x and y axes about the X axis and turns the vertical axis about the Y axis, so
    * their labels face an oblique view.
    */
   private static final double HORIZONTAL_AXIS_ANGLE = 45;
}
