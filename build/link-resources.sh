#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of each unpacked AAR on the class
# path (target/classes), links the app's resources with the AARs' resources through Debian's aapt,
# giving the R classes (target/generated-sources/r) and the resource apk that Robolectric loads,
# and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
mkdir -p "$t/classes/com/android/tools" "$t/assets"
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"

res=()
packages=(com.dramevik.selralia.api com.rallarix.selector)
for file in "$t"/aar/*.aar; do
  d=${file%.aar}/
  if [ ! -f "$d.unpacked" ]; then
    unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    for jar in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    # framework-res.apk is API 29: android:lStar (API 31) is unknown to it; aapt 1 writes ids as items.
    [ -d "$d"res ] && find "$d"res -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//g' -e 's/<attr name="android:lStar"\s*\/>//g' \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    touch "$d.unpacked"
  fi
  [ -d "$d"res ] && res+=(-S "${d}res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
  # These packages keep the R$ classes that the first commit holds for them.
  case "$package" in
    ""|*.anchor|androidx.lifecycle.runtime|androidx.recyclerview|androidx.drawerlayout) ;;
    *) packages+=("$package") ;;
  esac
done

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.ixdania.comptenickel
PROPS
