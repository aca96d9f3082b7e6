/*
 * Fixed startup switches; crash reporting and tracking are both off.
 */
package com.velvoro.filter.soda;

public final class AppConfig {

  public static final Boolean CRASH_REPORTING = false;
  public static final Boolean TRACKING_ENABLED = false;
}
