/*
 * Receives the two results of a p.a request, keeping the values map and a weak reference to a
 * context. On success it merges the attribution into values, stores them as JSON under
 * "deeplinkAttribution" and passes them to access$6800; on error it stores the values gathered so
 * far and forwards the message to s_2, but only when s_2 is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$2
  implements p.a
{
  private WeakReference ctxWref;
  private AppsFlyerLib self;
  private Map values;
  
  AppsFlyerLib$2(AppsFlyerLib lib, Map map, WeakReference reference)
  {
    this.self = lib;
    this.values = map;
    this.ctxWref = reference;
  }
  
  @Override
  public final void a(Map<String, String> attribution)
  {
    Iterator iterator = attribution.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      // Keys already in values are overwritten by the incoming attribution.
      this.values.put(key, attribution.get(key));
    }
    storeDeeplinkAttribution(this.values);
    AppsFlyerLib.access$6800(this.values);
  }
  
  @Override
  public final void a(String error)
  {
    if (AppsFlyerLib.s_2 != null)
    {
      storeDeeplinkAttribution(this.values);
      AppsFlyerLib.s_2.b(error);
    }
  }
  
  /**
   * Uses a weak reference, so once the context has been collected nothing is stored.
   */
  private void storeDeeplinkAttribution(Map<String, String> attribution)
  {
    if (this.ctxWref.get() != null)
    {
      String json = new JSONObject(attribution).toString();
      AppsFlyerLib.access$5300((Context)this.ctxWref.get(), "deeplinkAttribution", json);
    }
  }
}
