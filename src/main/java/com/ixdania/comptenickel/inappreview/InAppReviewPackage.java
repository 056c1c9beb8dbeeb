/*
 * Makes one native module available to React Native's JavaScript side and registers no UI views.
 */
package com.ixdania.comptenickel.inappreview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class InAppReviewPackage implements ReactPackage {

  /**
   * Constructs a new InAppReviewModule with the given context on each call and returns it in an
   * immutable one-element list.
   */
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext context) {
    return Collections.singletonList(new InAppReviewModule(context));
  }

  /**
   * An empty list is returned since no views are provided; the raw ViewManager type inherited from
   * ReactPackage requires the rawtypes suppression.
   */
  @Override
  @SuppressWarnings("rawtypes")
  public List<ViewManager> createViewManagers(ReactApplicationContext context) {
    return Collections.emptyList();
  }
}
