/*
 * Registers a single native module with React Native and supplies no native views.
 */
package com.ixdania.comptenickel.digitalpin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class DigitalPinPackage implements ReactPackage {

  /**
   * Every call yields a new DigitalPinModule tied to the passed context, inside an immutable list
   * holding exactly one element.
   */
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext context) {
    return Collections.singletonList(new DigitalPinModule(context));
  }

  /**
   * Returns the immutable empty list because no views are registered; rawtypes is suppressed for
   * the raw ViewManager type in the interface method.
   */
  @Override
  @SuppressWarnings("rawtypes")
  public List<ViewManager> createViewManagers(ReactApplicationContext context) {
    return Collections.emptyList();
  }
}
