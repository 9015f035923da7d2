#!/usr/bin/env bash
# Build step (Maven generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path (target/classes), and has aapt make R and the
# resource table that Robolectric loads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
work="$target/aar-unpacked"
framework=/usr/share/android-framework-res/framework-res.apk
# The code's own R packages besides the manifest's, all made from src/main/res.
own_packages="com.cmcm.ad:com.syrevan.com.zenvovik:com.alterel.security.res:com.pelvito.sdk:org.cocos2dx.lib"

mkdir -p "$work" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar")
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && unzip -qqo "$jar" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ])
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

[ -d "$root/src/main/assets" ] && res_args+=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]:+${packages[*]}:}$own_packages")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.melratec.game.cn
EOF
