/*
 * Creates view-model objects and converts the model's three custom data types to and from text for
 * EMF. The create method dispatches on an EClass's classifier ID to one of four factory methods.
 * createFromString and convertToString dispatch on a data type's ID to paired parsers and printers
 * for draw2d Point, draw2d Rectangle and a string-to-string map. Each printer writes the format
 * its parser reads, so a value saved through convertToString can be read back through
 * createFromString. The static init prefers a factory already in the EPackage registry over a new
 * instance.
 */
package com.dradalia.treeagepro.diagram.viewmodel.impl;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class ViewFactoryImpl extends EFactoryImpl implements ViewFactory
{
  /**
   * Creates the default factory implementation.
   */
  public static ViewFactory init()
  {
    // A failed registry lookup is logged rather than thrown, so init still ends by returning a
    // factory.
    try
    {
      // The registry is keyed by the model's namespace URI, and a hit returns the factory already
      // bound to the registered package.
      ViewFactory theViewFactory = (ViewFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.dradalia.com/modeldefs/viewmodel"); 
      if (theViewFactory != null)
      {
        return theViewFactory;
      }
    }
    catch (Exception exception)
    {
      EcorePlugin.INSTANCE.log(exception);
    }
    // Reached when nothing is registered under the URI or when the lookup threw.
    return new ViewFactoryImpl();
  }

  /**
   * Creates an instance of the factory.
   */
  public ViewFactoryImpl()
  {
    super();
  }

  @Override
  public EObject create(EClass eClass)
  {
    // Unknown classifier IDs raise IllegalArgumentException rather than returning null.
    switch (eClass.getClassifierID())
    {
      case ViewPackage.CONTAINER_VIEW: return createContainerView();
      case ViewPackage.NODE_VIEW: return createNodeView();
      case ViewPackage.CONNECTION_VIEW: return createConnectionView();
      case ViewPackage.PROPERTIES: return createProperties();
      default:
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
    }
  }

  @Override
  public Object createFromString(EDataType eDataType, String initialValue)
  {
    switch (eDataType.getClassifierID())
    {
      case ViewPackage.POINT:
        return createPointFromString(eDataType, initialValue);
      case ViewPackage.RECTANGLE:
        return createRectangleFromString(eDataType, initialValue);
      case ViewPackage.MAP:
        return createMapFromString(eDataType, initialValue);
      default:
        throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
    }
  }

  public String convertToString(EDataType eDataType, Object instanceValue)
  {
    switch (eDataType.getClassifierID())
    {
      case ViewPackage.POINT:
        return convertPointToString(eDataType, instanceValue);
      case ViewPackage.RECTANGLE:
        return convertRectangleToString(eDataType, instanceValue);
      case ViewPackage.MAP:
        return convertMapToString(eDataType, instanceValue);
      default:
        throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
    }
  }

  public ContainerView createContainerView()
  {
    ContainerViewImpl containerView = new ContainerViewImpl();
    return containerView;
  }

  public NodeView createNodeView()
  {
    NodeViewImpl nodeView = new NodeViewImpl();
    return nodeView;
  }

  public ConnectionView createConnectionView()
  {
    ConnectionViewImpl connectionView = new ConnectionViewImpl();
    return connectionView;
  }

  public Properties createProperties()
  {
    PropertiesImpl properties = new PropertiesImpl();
    // Gives each new Properties an empty HashMap, so its map attribute starts out non-null.
    properties.setMap(new HashMap<String,String>());
    return properties;
  }

  public Point createPointFromString(EDataType eDataType, String initialValue)
  {
    if (initialValue == null)
      return null;
    // Whitespace is removed before splitting, so " 10 , 20 " becomes "10,20" and yields Point(10,
    // 20).
    initialValue = initialValue.replaceAll("\\s","");
    String[] locations = initialValue.split(",");
    // Any part count other than two gives null, as does a null input.
    if (locations.length != 2) 
      return null;
    
    Point point = null;
    try {
      point = new Point(Integer.parseInt(locations[0]),Integer.parseInt(locations[1]));
    } catch (NumberFormatException e) {
      // A part that is not an integer is logged and leaves point null, so bad text yields null
      // instead of an exception.
      EcorePlugin.INSTANCE.log(e);
    }
    
    return point;
  }

  public String convertPointToString(EDataType eDataType, Object instanceValue)
  {
    if (instanceValue == null) 
      return null;
    
    Point point = (Point)instanceValue;
    return point.x+","+point.y;
  }

  public Rectangle createRectangleFromString(EDataType eDataType, String initialValue)
  {
    if (initialValue == null)
      return null;
    
    initialValue = initialValue.replaceAll("\\s","");
    String[] locations = initialValue.split(",");
    // Needs exactly four parts in the order x, y, width, height, the same order
    // convertRectangleToString writes; "0, 0, 100, 50" gives a rectangle at 0,0 with width 100 and
    // height 50.
    if (locations.length != 4) 
      return null;
    Rectangle rectangle = null;
    try {
        rectangle = new Rectangle(Integer.parseInt(locations[0]),
                                          Integer.parseInt(locations[1]),
                                          Integer.parseInt(locations[2]),
                                          Integer.parseInt(locations[3]));
    } catch (NumberFormatException e) {
        EcorePlugin.INSTANCE.log(e);
    }

    return rectangle;
  }

  public String convertRectangleToString(EDataType eDataType, Object instanceValue)
  {
    if (instanceValue == null)
      return null;
    
    Rectangle rectangle = (Rectangle)instanceValue;
    return rectangle.x+","+rectangle.y+","+rectangle.width+","+rectangle.height; 
  }

  public HashMap createMapFromString(EDataType eDataType, String initialValue)
  {
    Map<String, String> map = new HashMap<String, String>();

    //strings like: {SPOUSE_PROFESSION="Wife_Pro", PROBS="1", utilities="2", }
    Pattern pattern = Pattern.compile("([a-zA-Z0-9].*?)\\=((\\\".*?\\\")|(.*?))((,|\\}))");
    // Each match takes a key starting with a letter or digit up to the first '=', then either a
    // quoted value or an unquoted one, ending at the next comma or closing brace. For {A="x", B=2}
    // the matches give A to x and B to 2. The space after each comma is skipped because a key must
    // start with a letter or digit.
    Matcher matcher = pattern.matcher(initialValue);
    while (matcher.find()) {
      String key = matcher.group(1);
      String value = matcher.group(2);
      // Quoted values have their surrounding quote characters cut off, and unquoted values are
      // kept exactly as matched.
      if (value.charAt(0) == '\"') //got a quoted string
        value = value.substring(1, (value.length()-1));
      map.put(key, value);
    }

    // Returns a HashMap, matching the HashMap instance class that the package gives the Map data
    // type.
    return (HashMap)map;
  }

  public String convertMapToString(EDataType eDataType, Object instanceValue)
  {
    //output will look like: {SPOUSE_PROFESSION="Wife_Pro", PROBS="1", utilities="2"}

    StringBuilder sb = new StringBuilder();
    // Writes every entry as key="value", separated by ", " and wrapped in braces, so a map of A to
    // x and B to 2 prints as {A="x", B="2"} in the map's iteration order, which
    // createMapFromString reads back.
    sb.append("{");
    
    Iterator<?> it = ((Map<?,?>)instanceValue).entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      sb.append(pairs.getKey() + "=\"").append(pairs.getValue()).append("\"");
      if (it.hasNext())
        sb.append(", ");
    }
    sb.append("}");

    return sb.toString();
  }

  public ViewPackage getViewPackage()
  {
    // Returns the package this factory was bound to, cast to the model's package type.
    return (ViewPackage)getEPackage();
  }

  @Deprecated
  public static ViewPackage getPackage()
  {
    // Returns the package singleton directly instead of the package this factory instance is bound
    // to.
    return ViewPackage.eINSTANCE;
  }

}
