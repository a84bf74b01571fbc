/*
 * Represents a family of dynamic types and hands out one SDKDynamicTypeFinder per subtype, created
 * on first request and reused afterwards. It converts nothing itself, so conversion has to go
 * through the subtype finders.
 */
package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SDKDynamicTypesFinder extends SDKFinder
{
  protected static final Logger log = LoggerFactory.getLogger(SDKDynamicTypesFinder.class);

  private Map<String, SDKDynamicTypeFinder> subtypeFinders = new HashMap<String, SDKDynamicTypeFinder>();

  public SDKDynamicTypesFinder(final SDKModuleDescription module, String type)
  {
    super(module, type);
  }

  public SDKDynamicTypesFinder(final SDKModuleDescription module, String type, SDKDatasource datasource)
  {
    super(module, type, datasource);
  }

  @Override
  public boolean acceptsType(String templateType)
  {
    // A type such as 'Host:vm' is matched by the part before the first colon, 'Host'; a type
    // without a colon is matched whole.
    int separatorIndex = templateType.indexOf(':');

    if (separatorIndex < 0)
    {
      return super.acceptsType(templateType);
    }

    String mainType = templateType.substring(0, separatorIndex);
    return super.acceptsType(mainType);
  }

  @Override
  public SDKFinder getByType(String type)
  {
    // Finders are cached per exact type string in a plain HashMap with no locking.
    SDKDynamicTypeFinder result = subtypeFinders.get(type);

    if (result == null)
    {
      result = new SDKDynamicTypeFinder(this, getModule(), type);
      subtypeFinders.put(type, result);
    }

    return result;
  }

  @Override
  public FinderResult convertToResult(Object obj) throws SDKFinderException
  {
    throw new SDKFinderException("No direct converting is possible");
  }
}
