#!/usr/bin/env bash
# Run by Maven in generate-sources with the AARs' class path ($1): puts each AAR's classes into
# target/classes, makes R (com.world.news.apps and the AARs' packages) and the resource apk with
# aapt, and points Robolectric at that apk.
set -euo pipefail
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r target/test-classes/com/android/tools
res=() packages=() n=0
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
  n=$((n + 1)) dir=target/aar/$n
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -J target/generated-sources/r \
  -F target/app.ap_ --extra-packages "$extra"
echo "android_resource_apk=$PWD/target/app.ap_" > target/test-classes/com/android/tools/test_config.properties
