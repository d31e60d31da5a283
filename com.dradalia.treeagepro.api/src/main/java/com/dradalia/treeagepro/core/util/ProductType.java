/*
 * Describes the two product editions, each with its product id, workspace folder name, video
 * content address, documentation plugin id and tutorials folder. Which edition is running is
 * decided by whether the business documentation bundle is installed. This is checked only under a
 * running OSGi platform, so outside it the healthcare edition is chosen and the default
 * documentation ids are kept. The video address can be redirected through a system property.
 */
package com.dradalia.treeagepro.core.util;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.EMFPlugin;

public enum ProductType {
   BUSINESS("Business", "com.dradalia.treeagepro.business.product", "DradaLiaBusiness", "http://video.vendor.example/content-business.xml",
         "com.dradalia.treeagepro.doc.legal", "tutorials-business"),
   HEALTHCARE("Healthcare", "com.dradalia.treeagepro.ui.product", "dradalia", "http://video.vendor.example/content.xml",
         "com.dradalia.treeagepro.doc", "tutorials");

   private final String name;
   private final String productId;
   private final String workspaceDir;
   private final String videoURL;
   private final String docPluginId;
   private final String tutorialsDir;

   private ProductType(String name, String productId, String workspaceDir, String videoURL, String docPluginId, String tutorialsDir) {
      // An installed MadCap documentation bundle replaces the default documentation plugin
      if (EMFPlugin.IS_OSGI_RUNNING) {
         if (Platform.getBundle("com.dradalia.treeagepro.doc.madcap.healthcare") != null) {
            docPluginId = "com.dradalia.treeagepro.doc.madcap.healthcare";
         }
         else if (Platform.getBundle("com.dradalia.treeagepro.doc.madcap.business") != null) {
            docPluginId = "com.dradalia.treeagepro.doc.madcap.business";
         }
      }
      this.name = name;
      this.productId = productId;
      this.workspaceDir = workspaceDir;
      this.videoURL = videoURL;
      this.docPluginId = docPluginId;
      this.tutorialsDir = tutorialsDir;
   }

   public String getName() {
      return name;
   }

   public String getProductId() {
      return productId;
   }

   public String getWorkspaceDir() {
      return workspaceDir;
   }

   public String getVideoURL() {
      // The system property replaces only the host prefix; when it is unset, the default is that
      // same prefix, so the address is unchanged.
      return videoURL.replace("http://video.vendor.example", System.getProperty("com.dradalia.videoLocation", "http://video.vendor.example"));
   }

   public String getDocPluginId() {
      return docPluginId;
   }

   public String getTutorialsDir() {
      return tutorialsDir;
   }

   /**
    * Keeping the flag in a nested interface delays the bundle lookup until get is first called,
    * instead of running it when the enum is loaded.
    */
   private static interface IsBusinessProduct {
      /**
       * Evaluated once, when the holder is first accessed.
       */
      public static final boolean IS_BUSINESS_PRODUCT = EMFPlugin.IS_OSGI_RUNNING
            && Platform.getBundle("com.dradalia.treeagepro.doc.madcap.business") != null;
   }

   /**
    * The business edition is returned only when its documentation bundle is present under OSGi; in
    * every other case the result is the healthcare edition.
    */
   public static ProductType get() {
      return IsBusinessProduct.IS_BUSINESS_PRODUCT ? BUSINESS : HEALTHCARE;
   }
}
