/*
 * Looks up icon bytes stored in module infos under keys of the form "icon:<name>". getModuleIcon
 * reads a module's own image. getImageForType scans every module info from a factory and takes the
 * first one that holds an icon for the given type.
 */
package ch.dunes.vso.web.services;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.ModuleInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage the module info icons for the web application.
 */
public class WebModuleInfoHelper {

  protected static final Logger log = LoggerFactory.getLogger(WebModuleInfoHelper.class);

  private static byte[] getModulImageForName(ModuleInfo mi, String name) {
    // Example: getModuleIcon looks up the key "icon:moduleImage".
    String iconName = "icon:" + name;

    Object ret = mi.getCache(iconName);
    if (ret == null) {
      byte[] imgData = mi.getData(iconName);
      if (imgData != null) {
        return imgData;
      }
    }
    return null;
  }

  /**
   * Return the module icon.
   */
  public static byte[] getModuleIcon(ModuleInfo mi) {
    return getModulImageForName(mi, "moduleImage");
  }

  /**
   * Return the icon for a type.
   */
  public static byte[] getImageForType(IVSOFactoryClient factory, String type) {
    // Example: type "Prefix:Type" is searched as "icon:type:Prefix:Type", and the first module
    // holding data under that key supplies the image.
    String key = "type:" + type;
    try {
      ModuleInfo[] infos = factory.getAllModuleInfo();
      if (infos != null) {
        for (int i = 0; i < infos.length; i++) {
          ModuleInfo info = infos[i];
          if (info.getData("icon:" + key) != null) {
            return getModulImageForName(info, key);
          }
        }
      }
    }
    catch (Exception e) {
      // Any failure, including one caused by a null factory, is logged at debug level and gives
      // null.
      log.debug("Error : " + e.getMessage());
    }
    return null;
  }

}
