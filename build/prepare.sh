#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the served AARs' classes on the class path
# and runs Debian's aapt to make R and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  case "$name" in androidx.*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  x=$T/aar-x/$name
  mkdir -p "$x"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$x" 2>/dev/null || [ $? -eq 11 ]
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]; }
  done
done
PACKAGES=app.overlay:com.valdatia.basic:com.valdatia.cardataservice:com.valdatia.commons:com.valdatia.ddbase:com.valdatia.drivedeck:com.valdatia.testdrive:com.valdatia.trackdrive:com.valdatia.zeiger:res:resources
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PACKAGES
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.valdatia.bmw
PROPS
