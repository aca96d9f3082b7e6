/*
 * Receives focus start, end, result and position events from a focus driver.
 */
package com.velvoro.filter.camera_common.camera1.focus;

public interface FocusListener {

  void onFocusStart();

  void setPosition(int x, int y);

  void onFocusEnd();

  void onFocusSuccess();

  void onFocusFailed();

}
