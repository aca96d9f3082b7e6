/*
 * Callback contract for a boolean flag turning on or off and for a reset.
 */
package com.velvoro.filter.camera_common.listener;

public interface FlagListener {
  void onFlagChanged(boolean enabled);

  void onReset();
}
