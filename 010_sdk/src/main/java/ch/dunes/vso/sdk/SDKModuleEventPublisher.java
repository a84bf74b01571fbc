/*
 * Looks up the module's finder by the plugin-side type and scans its declared events for one of
 * the right kind and name. On the first match it forwards the event with the type rewritten to
 * module:finderType; when nothing matches it only logs a warning.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.IPluginEventPublisher;
import ch.dunes.vso.sdk.policy.SDKFinderEvent;
import ch.dunes.vso.sdk.policy.SDKFinderGauge;
import ch.dunes.vso.sdk.policy.SDKFinderTrigger;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards triggers and gauges pushed by an SDK module to the root publisher,
 * but only those declared for the finder type; all others are logged and ignored.
 */
public class SDKModuleEventPublisher implements IPluginEventPublisher
{
  private static final Logger log = LoggerFactory.getLogger(SDKModuleEventPublisher.class);

  private IPluginEventPublisher sdkEventPublisher;
  private SDKModuleDescription module;

  public SDKModuleEventPublisher(SDKModuleDescription module, IPluginEventPublisher rootPublisher)
  {
    this.sdkEventPublisher = rootPublisher;
    this.module = module;
  }

  public void pushTrigger(String finderType, String finderId, String triggerName, Properties props)
  {
    String moduleType = module.getModuleName() + ":" + finderType;
    // finderType must name a finder declared in the module, since that finder's event list is read
    // directly.
    SDKFinder loFinder = module.getFinderWithType(finderType);

    for (SDKFinderEvent loEvent : loFinder.getFinderEvents())
    {
      // Only trigger declarations count here, so a gauge with the same name does not let a trigger
      // through.
      if ((loEvent instanceof SDKFinderTrigger) && loEvent.getEventName().equals(triggerName))
      {
        sdkEventPublisher.pushTrigger(moduleType, finderId, triggerName, props);
        return;
      }
    }
    log.warn("The SDK module " + module.getModuleName() + " is trying to push the trigger '" + triggerName
        + "' not defined in the vso.xml file. This trigger is ignored !");
  }

  public void pushGauge(String finderType, String finderId, String gaugeName, String deviceRef, Double value)
  {
    String moduleType = module.getModuleName() + ":" + finderType;
    SDKFinder loFinder = module.getFinderWithType(finderType);

    // Gauges are declared with a 'Threshold.' prefix. A pushed 'cpu' therefore matches a declared
    // event named 'Threshold.cpu', while the root publisher still receives the bare name 'cpu'.
    String realGaugeName = "Threshold." + gaugeName;

    for (SDKFinderEvent loEvent : loFinder.getFinderEvents())
    {
      if ((loEvent instanceof SDKFinderGauge) && loEvent.getEventName().equals(realGaugeName))
      {
        sdkEventPublisher.pushGauge(moduleType, finderId, gaugeName, deviceRef, value);
        return;
      }
    }
    log.warn("The SDK module " + module.getModuleName() + " is trying to push the gauge '" + gaugeName
        + "' not defined in the vso.xml file. This gauge is ignored !");
  }
}
