#!/bin/sh
# Unpacks the androidx AARs, compiles res/ with aapt into R classes and resources.ap_,
# and writes Robolectric's test_config.properties. Run by Maven at generate-sources.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES="-S src/main/res"
PKGS=""
for f in $T/deps/*; do
  case "$f" in
    *.aar)
      d=$T/aar/$(basename "$f" .aar)
      mkdir -p "$d" && unzip -qo "$f" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
        RES="$RES -S $d/res"
      fi
      if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        PKGS="${PKGS:+$PKGS:}$p"
      fi ;;
    *.jar) unzip -qo "$f" -d $T/classes -x 'META-INF/*' ;;
  esac
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  $RES ${PKGS:+--extra-packages $PKGS} \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# Robolectric's own AARs (androidx.test) go to a folder of their own that surefire adds to the class
# path: surefire would scan them as tests in target/test-classes.
mkdir -p $T/test-libs
for f in $T/test-deps/*.aar; do
  [ -f "$f" ] && [ ! -f "$T/deps/$(basename "$f")" ] || continue
  d=$T/aar/test-$(basename "$f" .aar)
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-libs -x 'META-INF/*'
done
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.meltero.bearclaw
EOF
