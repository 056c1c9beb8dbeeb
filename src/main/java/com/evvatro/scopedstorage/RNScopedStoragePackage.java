/*
 * Registers RNScopedStorageModule as the package's only native module with React Native and
 * contributes no view managers.
 */
package com.evvatro.scopedstorage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNScopedStoragePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        NativeModule module = new RNScopedStorageModule(reactContext);
        // Arrays.asList gives a fixed-size list, so callers cannot add to it. A new module
        // instance is built for each context passed in.
        return Arrays.<NativeModule>asList(module);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
