/*
 * Turns name/value pairs into javax.print attribute sets, one set for printer service attributes
 * and one for print request attributes. Each public method walks the pairs and hands each one to
 * its make method. That method first resolves the name to an attribute class through one of two
 * fixed maps, then builds an instance in a way that depends on the class's syntax type. Enum
 * syntax reads a static constant, and integer, text and URI syntax each call a matching
 * constructor. Any other class is built with a constructor that takes the value's own type. A pair
 * that fails is logged and skipped, so the other pairs still go into the set.
 */
package dtv.hardware.service.posprinter;

import dtv.util.CompositeObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.TextSyntax;
import javax.print.attribute.URISyntax;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.ColorSupported;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.Fidelity;
import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.JobHoldUntil;
import javax.print.attribute.standard.JobImpressions;
import javax.print.attribute.standard.JobKOctets;
import javax.print.attribute.standard.JobMediaSheets;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.JobPriority;
import javax.print.attribute.standard.JobSheets;
import javax.print.attribute.standard.MediaName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.MultipleDocumentHandling;
import javax.print.attribute.standard.NumberUp;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PDLOverrideSupported;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PagesPerMinute;
import javax.print.attribute.standard.PagesPerMinuteColor;
import javax.print.attribute.standard.PresentationDirection;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterInfo;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterLocation;
import javax.print.attribute.standard.PrinterMakeAndModel;
import javax.print.attribute.standard.PrinterMessageFromOperator;
import javax.print.attribute.standard.PrinterMoreInfo;
import javax.print.attribute.standard.PrinterMoreInfoManufacturer;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.QueuedJobCount;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class JavaPrinterServiceAttributeHelper {

   private static final Logger logger_ = LogManager.getLogger(JavaPrinterServiceAttributeHelper.class);

   /**
    * Keyed by the simple class name, matched exactly and with case. A name not found here is
    * passed to Class.forName, so it must then be fully qualified, such as
    * "javax.print.attribute.standard.Copies".
    */
   private static final Map<String, Class<? extends PrintServiceAttribute>> printerAttributeClasses_;
   private static final Map<String, Class<? extends PrintRequestAttribute>> printRequestAttributeClasses_;

   static {
      Map<String, Class<? extends PrintServiceAttribute>> m = new HashMap<String, Class<? extends PrintServiceAttribute>>();
      m.put("ColorSupported", ColorSupported.class);
      m.put("PagesPerMinute", PagesPerMinute.class);
      m.put("PagesPerMinuteColor", PagesPerMinuteColor.class);
      m.put("PDLOverrideSupported", PDLOverrideSupported.class);
      m.put("PrinterInfo", PrinterInfo.class);
      m.put("PrinterIsAcceptingJobs", PrinterIsAcceptingJobs.class);
      m.put("PrinterLocation", PrinterLocation.class);
      m.put("PrinterMakeAndModel", PrinterMakeAndModel.class);
      m.put("PrinterMessageFromOperator", PrinterMessageFromOperator.class);
      m.put("PrinterMoreInfo", PrinterMoreInfo.class);
      m.put("PrinterMoreInfoManufacturer", PrinterMoreInfoManufacturer.class);
      m.put("PrinterName", PrinterName.class);
      m.put("PrinterState", PrinterState.class);
      m.put("QueuedJobCount", QueuedJobCount.class);
      // Wrapped as unmodifiable after filling, so these static lookups cannot change once the
      // class has loaded.
      printerAttributeClasses_ = Collections.unmodifiableMap(m);
      
      Map<String, Class<? extends PrintRequestAttribute>> m1 = new HashMap<String, Class<? extends PrintRequestAttribute>>();
      m1.put("Chromaticity", Chromaticity.class);
      m1.put("Copies", Copies.class);
      m1.put("Destination", Destination.class);
      m1.put("Fidelity", Fidelity.class);
      m1.put("Finishings", Finishings.class);
      m1.put("JobHoldUntil", JobHoldUntil.class);
      m1.put("JobImpressions", JobImpressions.class);
      m1.put("JobKOctets", JobKOctets.class);
      m1.put("JobMediaSheets", JobMediaSheets.class);
      m1.put("JobName", JobName.class);
      m1.put("JobPriority", JobPriority.class);
      m1.put("JobSheets", JobSheets.class);
      m1.put("MediaName", MediaName.class);
      m1.put("MediaPrintableArea", MediaPrintableArea.class);
      m1.put("MediaSizeName", MediaSizeName.class);
      m1.put("MediaTray", MediaTray.class);
      m1.put("MultipleDocumentHandling", MultipleDocumentHandling.class);
      m1.put("NumberUp", NumberUp.class);
      m1.put("OrientationRequested", OrientationRequested.class);
      m1.put("PageRanges", PageRanges.class);
      m1.put("PresentationDirection", PresentationDirection.class);
      m1.put("PrinterResolution", PrinterResolution.class);
      m1.put("PrintQuality", PrintQuality.class);
      m1.put("RequestingUserName", RequestingUserName.class);
      m1.put("SheetCollate", SheetCollate.class);
      m1.put("Sides", Sides.class);
      printRequestAttributeClasses_ = Collections.unmodifiableMap(m1);
   }

   /**
    * Returns null instead of an empty set when no pair could be turned into an attribute, so
    * callers must check for null. For example, if every name is unknown, the result is null.
    */
   public static AttributeSet getPrinterServiceAttributes(
         Collection<CompositeObject.TwoPiece<String, Object>> argAttributes) {
      AttributeSet attribs = new HashAttributeSet();

      for (CompositeObject.TwoPiece<String, Object> entry : argAttributes) {
         // Any Throwable from resolving, building or adding one pair is logged and the loop goes
         // on. A single bad pair therefore drops only itself.
         try {
            attribs.add(makePrintServiceAttribute(entry.a(), entry.b()));
         } catch (Throwable ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
         }
      }

      if (attribs.isEmpty()) {
         attribs = null;
      }

      return attribs;
   }

   /**
    * Unlike the service version, this returns the set even when it is empty. The collection itself
    * must be non-null, because the enhanced for loop throws NullPointerException on null.
    */
   public static PrintRequestAttributeSet getPrintRequestAttributeSet(
         Collection<CompositeObject.TwoPiece<String, Object>> argAttributes) {
      PrintRequestAttributeSet attribs = new HashPrintRequestAttributeSet();
      for (CompositeObject.TwoPiece<String, Object> entry : argAttributes) {
         try {
            attribs.add(makePrintRequestAttribute(entry.a(), entry.b()));
         } catch (Throwable ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
         }
      }

      return attribs;
   }

   /**
    * A String is trimmed before parsing, so " 2 " becomes 2, and an Integer is passed through as
    * is. An unparseable string, null or any other type logs a warning and returns null. The int
    * constructor then cannot unwrap that null, so the reflective call fails and the caller logs
    * and skips the pair.
    */
   private static Integer getInteger(String argP1, Object argP2) {

      Integer param = null;
      if (argP2 instanceof String) {
         try {
            param = Integer.valueOf(((String) argP2).trim());
         } catch (Exception ee) {
            logger_.warn("Could not convert string [" + argP2
                  + "] to an Integer for use with IntegerSyntax. (argP1=["
                  + argP1 + "])", ee);
         }
      } else if (argP2 instanceof Integer) {
         param = (Integer) argP2;
      } else if (argP2 == null) {
         logger_.warn("Null value detected for PrintRequestAttribute: ["
               + argP1 + "]");
      } else {
         logger_.warn("PrintRequestAttribute value is unknown type for IntegerSyntax.  Given Type ["
               + argP2.getClass().getName()
               + "] Value: ["
               + argP2
               + "] (argP1=[" + argP1 + "])");
      }
      return param;
   }

   /**
    * A ClassNotFoundException from the forName fallback propagates up to the per-pair catch in the
    * public method.
    */
   private static Class<?> getPrinterAttributeClass(String name)
         throws ClassNotFoundException {
      Class<?> clazz = printerAttributeClasses_.get(name);
      if (clazz == null) {
         clazz = Class.forName(name);
      }
      return clazz;
   }

   private static Class<?> getPrintRequestAttributeClass(String name)
         throws ClassNotFoundException {
      Class<?> clazz = printRequestAttributeClasses_.get(name);
      if (clazz == null) {
         clazz = Class.forName(name);
      }
      return clazz;
   }

   private static PrintRequestAttribute makePrintRequestAttribute(
         String argP1, Object argP2) throws Exception {

      Class<?> clazz = getPrintRequestAttributeClass(argP1);

      // Enum-syntax attributes are used as their predefined static constants and not built. The
      // value's toString names the field, so "Sides" with "DUPLEX" reads Sides.DUPLEX. The lookup
      // is case sensitive, and get(null) works because the field is static.
      if (EnumSyntax.class.isAssignableFrom(clazz)) {

         Field field = clazz.getDeclaredField(argP2.toString());
         return (PrintRequestAttribute) field.get(null);

      } else {

         Constructor<?> ctor;
         Object[] paramValues;

         if (IntegerSyntax.class.isAssignableFrom(clazz)) {

            // Integer.TYPE is the primitive int, so this needs a constructor taking int.
            // getInteger lets both "3" and 3 work, for example as a Copies value.
            ctor = clazz.getConstructor(Integer.TYPE);
            paramValues = new Object[] { getInteger(argP1, argP2) };

         } else if (TextSyntax.class.isAssignableFrom(clazz)) {

            // A null Locale makes TextSyntax use the default locale for the text.
            ctor = clazz.getConstructor(String.class, Locale.class);
            paramValues = new Object[] { argP2.toString(), null };

         } else if (URISyntax.class.isAssignableFrom(clazz)) {

            ctor = clazz.getConstructor(URI.class);
            // A malformed string makes new URI throw URISyntaxException, which the public method
            // catches.
            paramValues = new Object[] { new URI(argP2.toString()) };

         } else {
            // getConstructor matches parameter types exactly against the value's runtime class. A
            // class with no public one-argument constructor of that type throws
            // NoSuchMethodException.
            ctor = clazz.getConstructor(argP2.getClass());
            paramValues = new Object[] { argP2 };
         }

         // The cast fails with ClassCastException when a forName-resolved class does not implement
         // PrintRequestAttribute. That error is logged like any other per-pair failure.
         Object o = ctor.newInstance(paramValues);
         return (PrintRequestAttribute) o;
      }
   }

   /**
    * Mirrors makePrintRequestAttribute with the service class map. The one difference is the
    * integer case, which does not go through getInteger.
    */
   private static PrintServiceAttribute makePrintServiceAttribute(
         String argP1, Object argP2) throws Exception {

      Class<?> clazz = getPrinterAttributeClass(argP1);

      if (EnumSyntax.class.isAssignableFrom(clazz)) {

         Field field = clazz.getDeclaredField(argP2.toString());
         return (PrintServiceAttribute) field.get(null);

      } else {

         Constructor<?> ctor;
         Object[] paramValues;

         if (IntegerSyntax.class.isAssignableFrom(clazz)) {

            ctor = clazz.getConstructor(Integer.TYPE);
            // The value is cast straight to Integer, so here a String such as "5" throws
            // ClassCastException instead of being parsed, unlike the request path.
            paramValues = new Object[] { (Integer) argP2 };

         } else if (TextSyntax.class.isAssignableFrom(clazz)) {

            ctor = clazz.getConstructor(String.class, Locale.class);
            paramValues = new Object[] { argP2.toString(), null };

         } else if (URISyntax.class.isAssignableFrom(clazz)) {

            ctor = clazz.getConstructor(URI.class);
            paramValues = new Object[] { new URI(argP2.toString()) };

         } else {
            // Same exact-type constructor lookup as the request fallback, keyed on the value's
            // runtime class.
            ctor = clazz.getConstructor(argP2.getClass());
            paramValues = new Object[] { argP2 };
         }

         Object o = ctor.newInstance(paramValues);
         // A resolved class that is not a PrintServiceAttribute fails this cast, and the caller
         // logs and skips that pair.
         return (PrintServiceAttribute) o;
      }
   }

   /**
    * Hide constructor for utility class.
    */
   private JavaPrinterServiceAttributeHelper() {
      // No instance
   }
}
