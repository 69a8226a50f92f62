#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the class path, writes the R classes
# and the resource APK with one aapt run, points Robolectric at them, and compiles the protobuf schemas.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGES="com.tortavo.classcommonlib:com.tortavo.classchatsdk:com.tortavo.classboardsdk:com.tortavo.classwhiteboardview:com.tortavo.qxcclasslivepluginsdk:com.tortavo.xyandroidplayskd:com.xy.xydownloadviewsdk"

mkdir -p $T/classes $T/test-classes $T/aar-unpacked $T/generated-sources/r $T/generated-sources/proto
res_args=()
packages="$APP_PACKAGES"
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  out=$T/classes
  case "$name" in androidx.test*) out=$T/test-classes ;; esac
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd $out && jar xf "$OLDPWD/$j")
    done
    rm -rf $out/META-INF
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages:$pkg"
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$packages" -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.tortavo.classmainsdk
PROPS

if ls src/main/proto/*.proto >/dev/null 2>&1; then
  protoc -Isrc/main/proto --java_out=$T/generated-sources/proto src/main/proto/*.proto
fi
