#!/usr/bin/env bash
# Unpacks the support-library AARs (classes to target/classes, resources merged) and makes R with Debian's aapt.
set -euo pipefail
base=$1; target=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-x"
res_args=(); pkgs=(com.tormerio.chargingreport com.bravoria.adadapter com.tormerio.res com.tormerio.nativeads.base
  com.sdk.res com.bravoria.chargingad com.adcaffe.sdk.res com.tormerio.device.permanent)
unpack() { # aar dir, classes dir
  local aar=$1 out=$2 name; name=$(basename "$aar" .aar)
  local dir="$target/aar-x/$name"
  rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$out" && unzip -qo "$dir/classes.jar" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ])
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for a in "$target"/aar/*.aar; do [ -e "$a" ] && unpack "$a" "$target/classes"; done
res_main=("${res_args[@]}"); res_args=()
for a in "$target"/aar-test/*.aar; do [ -e "$a" ] && unpack "$a" "$target/test-classes"; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_main[@]}" -A "$base/src/main/assets" \
  -I "$fw" --extra-packages "$extra" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
P
