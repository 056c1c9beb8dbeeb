/*
 * Gives React Native the notification modules, built on whichever context it passes in, and no
 * view managers.
 */
package com.ixdania.comptenickel;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the notification modules: PushwooshModule and RNNotificationsPermissionsModule.
 */
public class NotificationsPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext context) {
    // A new pair of modules is built on each call, in this order; Arrays.asList gives a fixed-size
    // list.
    return Arrays.asList(new PushwooshModule(context), new RNNotificationsPermissionsModule(context));
  }

  @Override
  @SuppressWarnings("rawtypes")
  public List<ViewManager> createViewManagers(ReactApplicationContext context) {
    return Collections.emptyList();
  }
}
