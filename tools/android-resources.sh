#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the Android libraries that
# maven-dependency-plugin copied to target/libs, puts their classes on the class
# paths, runs Debian's aapt over the app's and the libraries' resources to write
# com.ixtevan.R and the libraries' R classes, and writes Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/libs/unpacked" "$T/generated-sources/r"
mkdir -p "$T/libs/unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_args=(); packages=()
for lib in "$T"/libs/main/*.aar "$T"/libs/main/*.apklib; do
  [ -e "$lib" ] || continue
  name=$(basename "${lib%.*}")
  dir="$T/libs/unpacked/$name"
  unzip -qo "$lib" -d "$dir"
  # unzip's 11: a classes.jar that holds nothing but META-INF.
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  # ActionBarSherlock's attributes clash with appcompat's: its classes run without them.
  case "$name" in *actionbarsherlock*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# AARs that only the tests need (androidx.test): their classes go on the test class path.
for lib in "$T"/libs/test/*.aar; do
  [ -e "$lib" ] || continue
  unzip -qo -d "$T/libs/unpacked/test" "$lib" classes.jar
  unzip -qo "$T/libs/unpacked/test/classes.jar" -d "$T/test-classes" -x 'META-INF/*' || [ $? -eq 11 ]
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.ixtevan
PROPS
