#!/bin/bash
# Build step run by Maven (exec-maven-plugin): puts the classes of the unpacked AARs in the classes
# folder, links the app's res/ with theirs through Debian's aapt (R classes for the app and every
# library package, and the resource apk), and tells Robolectric where that apk and the manifest are.
set -e
target=$1
base=$(cd "$(dirname "$0")" && pwd)
res_args=()
packages=()
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  if [ -d "$aar/res" ]; then
    # Debian's aapt knows <id> in values files only in its <item type="id"> form.
    sed -i 's/<id name="\([^"]*\)"[^/]*\/>/<item type="id" name="\1"\/>/' "$aar"/res/values/*.xml 2>/dev/null || true
    res_args+=(-S "$aar/res")
  fi
  packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valrorio.apinstallersapp
PROPS
