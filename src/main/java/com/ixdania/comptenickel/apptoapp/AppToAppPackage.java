/*
 * Registers a single native module with React Native and contributes no native UI views.
 */
package com.ixdania.comptenickel.apptoapp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class AppToAppPackage implements ReactPackage {

  /**
   * Each call builds a new AppToAppModule bound to the given context, wrapped in an immutable
   * one-element list.
   */
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext context) {
    return Collections.singletonList(new AppToAppModule(context));
  }

  /**
   * Returns an empty list because no views are defined; rawtypes is suppressed because the raw
   * ViewManager type comes from the ReactPackage signature.
   */
  @Override
  @SuppressWarnings("rawtypes")
  public List<ViewManager> createViewManagers(ReactApplicationContext context) {
    return Collections.emptyList();
  }
}
