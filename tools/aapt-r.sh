#!/bin/bash
# Makes R.java (target/generated-sources/r) and the resource package that Robolectric loads
# (target/resources.ap_, named in test_config.properties) from the manifest, src/main/res and
# the res/ of each AAR.  Usage: aapt-r.sh BASEDIR TARGETDIR FRAMEWORK_RES PACKAGES
set -e
base=$1; target=$2; framework=$3; packages=$4
args=(-S "$base/src/main/res")
# Each AAR opens into aar/NAME; its classes (classes.jar, libs/*.jar) go to target/classes,
# which is on the compile and test class paths.
mkdir -p "$target/classes"
for a in "$target"/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$target/classes" -x 'META-INF/*'; done
  fi
done
for m in "$target"/aar/*/AndroidManifest.xml; do
  d=$(dirname "$m")
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -n "$p" ] && packages="$packages:$p"
done
mkdir -p "$target/generated-sources/r" "$target/test-config/com/android/tools" "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" -A "$base/src/main/assets" \
  -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<P
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.live.royal
P
