#!/usr/bin/env bash
# Makes R.java (for the app and for every library package) and the resource apk with aapt, from
# AndroidManifest.xml, res/, assets/ and the resources of the libraries that prepare/pom.xml
# unpacked under build/aars, then points Robolectric at them through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
args=(-S res)
packages=()
for aar in build/aars/*; do
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml "${args[@]}" -A assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=com.dalriro.bluecareplus
PROPS
