#!/bin/bash
# Build step (generate-sources): puts the AARs' classes on the class path and compiles the
# app's and the AARs' resources with Debian's aapt into R classes and target/resources.ap_,
# then writes the test_config.properties that Robolectric reads.
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=()
# com.GarteNo.Library gets its own R copy for the library classes of the app's source tree
PKGS=(com.GarteNo.Library)
for a in "$T"/aar/*.aar; do
    name=$(basename "$a" .aar)
    d="$T/aar/$name"
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    dest="$T/classes"
    case "$name" in *.monitor|*.espresso-idling-resource) dest="$T/test-classes";; esac
    if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unzipped" ]; then
        unzip -qo "$d/classes.jar" -d "$dest"
        touch "$d/.unzipped"
    fi
    # ActionBarSherlock's res clashes with appcompat's attributes: only its classes are used
    if [ "$dest" = "$T/classes" ] && [ "$name" != com.actionbarsherlock.actionbarsherlock ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
    -S "$B/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.GarteNo.FishDiary
PROPS
