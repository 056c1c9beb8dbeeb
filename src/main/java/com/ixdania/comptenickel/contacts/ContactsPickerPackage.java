/*
 * Exposes one native module to React Native's JavaScript side, with no custom views.
 */
package com.ixdania.comptenickel.contacts;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class ContactsPickerPackage implements ReactPackage {

  /**
   * Creates a fresh ContactsPickerModule for the supplied context on every call; the singleton
   * list cannot be extended.
   */
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext context) {
    return Collections.singletonList(new ContactsPickerModule(context));
  }

  /**
   * No view managers, so the shared immutable empty list is returned; the suppression covers the
   * raw ViewManager type in the inherited signature.
   */
  @Override
  @SuppressWarnings("rawtypes")
  public List<ViewManager> createViewManagers(ReactApplicationContext context) {
    return Collections.emptyList();
  }
}
