#!/usr/bin/env bash
# Unpacks the Android archives that Maven copied (aar, apklib), puts their classes on the class path,
# makes R for the app and each library with aapt, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
deps=target/android-deps
gen=target/generated-sources/r
mkdir -p "$gen" target/classes target/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for f in "$deps"/*.aar "$deps"/*.apklib; do
  d="${f%.*}"
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    case "$(basename "$d")" in
      androidx.test.*) unzip -qo "$d/classes.jar" -d target/test-classes -x 'META-INF/*' ;;
      *) unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*' ;;
    esac
  fi
  case "$(basename "$d")" in androidx.test.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J "$gen" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.drabera.liekong
P
