/*
 * Callback interface with a single onFinish method that takes no arguments.
 */
package com.dorbefen.locationmanager.a;

public interface FinishCallback {
  void onFinish();
}
