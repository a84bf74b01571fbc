package ch.dunes.vso.configuration.web.commons;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The calls on one element run in this order: initialize, then willStartValidation, then
 * validateConfiguration.
 */
public interface ConfigurationElement {
  
  /**
   * Entry point. Object is initialized before starting validation.
   * @param configurationEntry - Parent ConfigurationEntry or null.
   */
  void initialize(ConfigurationEntry configurationEntry);
  
  void saveToStream(OutputStream out);
  void loadFromStream(InputStream in);
  List<ValidationElement> validateConfiguration(ConfigurationEntry configurationEntry);
  
  boolean saveState();
  void willStartValidation();
  boolean getEnabled();
}
