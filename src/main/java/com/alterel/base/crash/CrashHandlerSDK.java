/*
 * Holds crash-handling settings as package-visible fields of a single enum instance, starting
 * disabled, in debug mode, with null, -1 or empty defaults.
 */
package com.alterel.base.crash;

public enum CrashHandlerSDK
{
  INSTANCE;
  
  String channel = null;
  int versionCode = -1;
  String versionName = null;
  boolean enabled = false;
  String processName = "";
  boolean debugMode = true;
  String reportPath = null;
  String uploadUrl = null;
  String userId = null;
  int errorCode = -1;
  
  private CrashHandlerSDK() {}
}
