#!/usr/bin/env bash
# Usage: build-res.sh [build dir, default target]. Puts the classes of the AARs into <build dir>/classes and makes R and the resource table with aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=${1:-target}
aar=$t/aar
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
extra=()
res=(-S src/main/res)
for f in "$aar"/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && unzip -qo "$f" -d "$d" -x 'jni/*' 'lint.jar'
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $t/classes 2>/dev/null || true
  if [ -d "$d/res" ]; then
    # aapt 1 knows <item type="id"> only
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)/<item type="id" name=\1/' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && extra+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=fi.elratix.upcode
EOP
