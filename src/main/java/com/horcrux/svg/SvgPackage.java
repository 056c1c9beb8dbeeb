/*
 * Registers the SVG view managers and two native modules with React Native. A lazily built map
 * ties each view manager name to a spec whose provider constructs that manager. The name list, the
 * spec list and on-demand creation all read from this one map. Native modules are made by name in
 * a switch. Their metadata comes from a generated provider class loaded by reflection, or from a
 * hand-built provider that reads @ReactModule annotations when that class is absent.
 */
package com.horcrux.svg;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

/**
 * The entry point of the SVG registration in ReactNative. Lists all ViewManagers (Views) and
 * NativeModules (other classes)
 */
@SuppressWarnings("unused")
public class SvgPackage extends TurboReactPackage implements ViewManagerOnDemandReactPackage {

  /**
   * Cache of name-to-spec entries, null until the first call to getViewManagersMap and then reused
   * by every later call.
   */
  private Map<String, ModuleSpec> mViewManagers;

  /**
   * Builds the map on first use and returns that same map afterwards. The context argument is
   * never read, so which caller triggers the build does not change the result.
   */
  private Map<String, ModuleSpec> getViewManagersMap(ReactApplicationContext reactContext) {
    // This null check makes the build happen once; later calls skip straight to returning the
    // cached map.
    if (mViewManagers == null) {
      // MapBuilder.newHashMap gives a hash map, so names and specs do not come out in the order of
      // the put calls below.
      Map<String, ModuleSpec> viewManagers = MapBuilder.newHashMap();

      // Each entry pairs a name with a spec wrapping a provider, so no manager is constructed
      // while the map is built; construction waits until the provider's get is called.
      viewManagers.put(
              "RNSVGGroup",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          // get builds a new manager on every call, so two lookups of the same
                          // name yield two separate instances; the same holds for every provider
                          // below.
                          return new RenderableViewManager.GroupViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGPath",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.PathViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGCircle",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.CircleViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGEllipse",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.EllipseViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGLine",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.LineViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGRect",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.RectViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGText",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.TextViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGTSpan",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.TSpanViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGTextPath",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.TextPathViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGImage",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.ImageViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGClipPath",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.ClipPathViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGDefs",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.DefsViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGUse",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.UseViewManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGSymbol",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.SymbolManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGLinearGradient",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.LinearGradientManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGRadialGradient",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.RadialGradientManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGPattern",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.PatternManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGMask",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.MaskManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGFilter",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.FilterManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGFeBlend",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.FeBlendManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGFeColorMatrix",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.FeColorMatrixManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGFeComposite",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.FeCompositeManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGFeFlood",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.FeFloodManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGFeGaussianBlur",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.FeGaussianBlurManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGFeMerge",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.FeMergeManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGFeOffset",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.FeOffsetManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGForeignObject",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.ForeignObjectManager();
                        }
                      }));
      viewManagers.put(
              "RNSVGMarker",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new RenderableViewManager.MarkerManager();
                        }
                      }));
      // The 29th and final entry; unlike the others, its manager is SvgViewManager rather than a
      // nested class of RenderableViewManager.
      viewManagers.put(
              "RNSVGSvgViewAndroid",
              ModuleSpec.viewManagerSpec(
                      new javax.inject.Provider<NativeModule>() {
                        @Override
                        public NativeModule get() {
                          return new SvgViewManager();
                        }
                      }));

      // The field is set only after all entries are in, so the cache is never assigned a partly
      // filled map.
      mViewManagers = viewManagers;
    }

    return mViewManagers;
  }

  @Override
  public List<String> getViewManagerNames(ReactApplicationContext reactContext) {
    // Copies the keys into a new list, so callers can change the returned list without touching
    // the cache.
    return new ArrayList<>(getViewManagersMap(reactContext).keySet());
  }

  @Override
  protected List<ModuleSpec> getViewManagers(ReactApplicationContext reactContext) {
    // Copies the specs from the same unchanged map as the names, so the two lists come out in
    // matching order, index by index.
    return new ArrayList<>(getViewManagersMap(reactContext).values());
  }

  @Override
  public ViewManager createViewManager(ReactApplicationContext reactContext, String name) {
    // Lookup is by exact name; a name that is not one of the 29 keys gives a null spec.
    ModuleSpec spec = getViewManagersMap(reactContext).get(name);
    if (spec != null) {
      // Calls the provider, which constructs a new manager; the cast relies on that provider
      // returning a ViewManager.
      return (ViewManager) spec.getProvider().get();
    }

    // Unknown names yield null rather than an exception, so callers must check the result.
    return null;
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    // Creates a fresh module for each of the two known names and passes the context into its
    // constructor; the view managers above take no context.
    switch (name) {
      case "RNSVGSvgViewModule":
        return new SvgViewModule(reactContext);
      case "RNSVGRenderableModule":
        return new RNSVGRenderableManager(reactContext);
      default:
        // Any other name, including a view manager name from the map above, gives null.
        return null;
    }
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    // Prefers a provider class generated at build time, loaded by its fixed binary name, where $$
    // separates it from this class's name.
    try {
      Class<?> reactModuleInfoProviderClass =
        Class.forName("com.horcrux.svg.SvgPackage$$ReactModuleInfoProvider");
      // Class.newInstance calls the public no-argument constructor; failures to instantiate or
      // access it surface as the two exceptions handled below.
      return (ReactModuleInfoProvider) reactModuleInfoProviderClass.newInstance();
    } catch (ClassNotFoundException e) {
      // No generated ReactModuleInfoProvider is present. Create this ReactModuleInfoProvider by
      // hand.
      return new ReactModuleInfoProvider() {
        // The fallback reads annotations at run time each time it is asked for module info.
        @Override
        public Map<String, ReactModuleInfo> getReactModuleInfos() {
          // A new map is built on every call, so nothing is cached in this provider.
          final Map<String, ReactModuleInfo> reactModuleInfoMap = new HashMap<>();
          // Lists the same two classes that getModule constructs.
          Class<?>[] moduleList =
            new Class<?>[] {
              SvgViewModule.class,
              RNSVGRenderableManager.class,
            };

          // Both classes go through the same steps: read the annotation, then record one info
          // entry under its name.
          for (Class<?> moduleClass : moduleList) {
            // getAnnotation returns null for a class without @ReactModule, so each listed class
            // needs that annotation for the calls below to work.
            ReactModule reactModule = moduleClass.getAnnotation(ReactModule.class);

            // Keyed by the annotation's name, so two classes sharing one name would leave only the
            // later entry. Every field comes from the annotation except the class name and the
            // final flag, which is passed as true for both.
            reactModuleInfoMap.put(
              reactModule.name(),
              new ReactModuleInfo(
                reactModule.name(),
                moduleClass.getName(),
                reactModule.canOverrideExistingModule(),
                reactModule.needsEagerInit(),
                reactModule.hasConstants(),
                reactModule.isCxxModule(),
                true));
          }

          return reactModuleInfoMap;
        }
      };
    } catch (InstantiationException e) {
      // A generated class that exists but cannot be instantiated is wrapped in an unchecked
      // exception instead of falling back to the hand-built provider.
      throw new RuntimeException(
        "No ReactModuleInfoProvider for MyPackage$$ReactModuleInfoProvider", e);
    } catch (IllegalAccessException e) {
      // A constructor that cannot be accessed gets the same wrapping, again without a fallback.
      throw new RuntimeException(
        "No ReactModuleInfoProvider for MyPackage$$ReactModuleInfoProvider", e);
    }
  }

  public List<Class<? extends JavaScriptModule>> createJSModules() {
    // Registers no JavaScript modules; Collections.emptyList is immutable, so callers cannot add
    // to the returned list.
    return Collections.emptyList();
  }
}
