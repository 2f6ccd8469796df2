#!/usr/bin/env bash
# Unpacks the AARs in target/aar, puts their classes in target/classes and links all resources
# with Debian's aapt into R and target/app.ap_, which Robolectric reads.
set -e
t=$PWD/target m=$PWD/src/main res= pkgs=
cd "$t/aar"
for a in *.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ]; then
    [ ! -f "$d/res/values/values.xml" ] || sed -i 's/<id name=/<item type="id" name=/' "$d/res/values/values.xml"
    res="$res -S $d/res" pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$t/generated-sources/r" "$t/classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$m/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$m/res" $res -A "$m/assets" -J "$t/generated-sources/r" -F "$t/app.ap_" --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.best.photo.app.coloringbook\n' \
  "$m/AndroidManifest.xml" "$t/app.ap_" > "$t/classes/com/android/tools/test_config.properties"
