/*
 * Derives build-type and debug switches from the runtime class name and from prefixed system
 * properties.
 */
package lannolin;

public class DebugUtils {
  public static final boolean DEV_BUILD = DebugUtils.class.getName().endsWith(".QDebugUtils");
  /**
   * Must stay below DEV_BUILD because static fields initialise in order. It defaults to on outside
   * release builds.
   */
  public static final boolean UPDATE_CHECK_SELF = SystemProperties.getBoolean("debug.updateCheck.self", !isReleaseBuild());
  public static final boolean SIMULATE_NETWORK_ERRORS = SystemProperties.getBoolean("debug.simulateNetworkErrors", false);
  private static Boolean debugMenuEnabled;

  public static boolean isReleaseBuild() {
    return !DEV_BUILD;
  }

  public static String identityTag(Object object) {
    return "@" + Integer.toHexString(System.identityHashCode(object)).toUpperCase();
  }

  public static boolean isDebugMenuEnabled() {
    if (debugMenuEnabled == null) {
      // The first of the three keys set to exactly true or false wins, else DEV_BUILD decides;
      // e.g. debug unset and debugMenu=false gives false. The result is cached after the first
      // call.
      debugMenuEnabled = SystemProperties.getBoolean("debug", SystemProperties.getBoolean("debugMenu", SystemProperties.getBoolean("debug-menu", DEV_BUILD)));
    }
    return debugMenuEnabled;
  }
}
