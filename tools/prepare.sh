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

# Whether $1 is missing or older than a file under the paths after it: generated sources are
# written again only then, so that an unchanged tree is not compiled again.
stale() { [ ! -e "$1" ] || [ -n "$(find "${@:2}" -newer "$1" -print -quit 2>/dev/null)" ]; }

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
if stale $T/resources.ap_ src/main/res src/main/AndroidManifest.xml src/main/assets $T/aars tools/prepare.sh; then
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$packages" -F $T/resources.ap_
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.tortavo.classmainsdk
PROPS

if ls src/main/proto/*.proto >/dev/null 2>&1 && stale $T/generated-sources/proto/.done src/main/proto; then
  protoc -Isrc/main/proto --java_out=$T/generated-sources/proto src/main/proto/*.proto
  touch $T/generated-sources/proto/.done
fi
