#!/bin/bash
# Makes the Android parts that Maven can't: the AARs' classes in one folder (target/aar-classes),
# and with Debian's aapt the R classes of the app and of every AAR, with the resource table and
# the test_config.properties through which Robolectric finds them (target/android-config).
set -e
B="$(cd "$(dirname "$0")/.." && pwd)"
T="$B/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/aar-classes" "$T/generated-sources/r" "$T/android-config"
mkdir -p "$T/aar-classes" "$T/generated-sources/r" "$T/android-config/com/android/tools"
res=()
pkgs=()
for f in "$T"/aar/*.aar; do
  d="$T/aar-unpacked/$(basename "$f" .aar)"
  mkdir -p "$d" && (cd "$d" && unzip -qo "$f" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  if [ -f "$d/classes.jar" ]; then (cd "$T/aar-classes" && unzip -qo "$d/classes.jar"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (version 1) knows an id only in the form <item type="id">.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)[^>]*\/>/<item type="id" name=\1\/>/g' {} +
    # Debian's framework-res predates android:lStar (API 31); drop it from the styleables and colour lists.
    find "$d/res" -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g' {} +
    res+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.cynevel.islandmiddle$' | grep . | sort -u | paste -sd: -)
app=()
if [ -d "$B/src/main/res" ]; then app=(-S "$B/src/main/res"); fi
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
  "${app[@]}" "${res[@]}" -A "$B/src/main/assets" -I "$FRAMEWORK" --extra-packages "$extra" \
  -F "$T/android-config/resources.ap_"
cat > "$T/android-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/android-config/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.cynevel.islandmiddle
PROPS
