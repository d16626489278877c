#!/usr/bin/env bash
# The Android part of the build, run by Maven before javac:
#  0. unpacks each AAR that Maven copied to target/aar-files into target/aars;
#  1. puts the classes of every unpacked AAR (target/aars) into target/classes for javac and the tests;
#  2. copies src/main/java, less the files listed in build/excluded.txt, to target/src-included;
#  3. compiles src/main/res with each AAR's res by Debian's aapt into the R classes and a resource apk,
#     and points Robolectric at it (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools

rm -rf $t/aars; mkdir -p $t/aars
for f in $t/aar-files/*.aar; do
  unzip -q -o "$f" -d "$t/aars/$(basename "$f" .aar)"
done
# Debian's aapt (Android 10) knows <item type="id"> but not the newer <id> tag
find $t/aars -path '*/res/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|' {} +
for aar in $t/aars/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d $t/classes
  done
done

rm -rf $t/src-included
cp -r src/main/java $t/src-included
{ grep -v '^\s*\(#\|$\)' build/excluded.txt || true; } | sed "s|^|$t/src-included/|" | xargs -r rm -f

res=() pkgs=()
for aar in $t/aars/*/; do
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    res+=(-S "$aar"res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
  fi
done
extra=$(IFS=:; echo "com.sky.clientcommon${pkgs[*]:+:${pkgs[*]}}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $t/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zennetra.picamera
PROPS
