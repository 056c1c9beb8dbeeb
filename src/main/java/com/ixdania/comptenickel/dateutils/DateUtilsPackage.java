/*
 * Hooks one native module into React Native and adds no native UI views.
 */
package com.ixdania.comptenickel.dateutils;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class DateUtilsPackage implements ReactPackage {

  /**
   * A new DateUtilsModule is constructed per call from the given context and returned as an
   * immutable single-element list.
   */
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext context) {
    return Collections.singletonList(new DateUtilsModule(context));
  }

  /**
   * Supplies an empty list since no views exist here; the raw ViewManager type forced by
   * ReactPackage needs the rawtypes suppression.
   */
  @Override
  @SuppressWarnings("rawtypes")
  public List<ViewManager> createViewManagers(ReactApplicationContext context) {
    return Collections.emptyList();
  }
}
