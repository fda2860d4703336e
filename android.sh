#!/bin/bash
# Run by Maven (antrun, generate-sources) after dependency:copy-dependencies put every AAR in target/aars.
#  - classes.jar (+ libs/*.jar) of each AAR -> target/classes (on compile and test class paths)
#  - aapt (Debian, v1) links src/main/res + every AAR's res against framework-res.apk -> target/resources.ap_
#  - R classes for every AAR package with resources are compiled into target/classes; the app's own R is the
#    committed src/main/java/.../R.java (ids pinned by res/values/public.xml), checked against aapt's here
#  - target/test-classes/com/android/tools/test_config.properties points Robolectric at the result
set -euo pipefail
cd "$(dirname "$0")"
T=target APP_PKG=com.dorvanix.vpnapp FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/r-gen; mkdir -p $T/aar $T/r-gen $T/classes $T/test-classes/com/android/tools
pkgs=() res=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -q "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -s "$d/R.txt" ] || [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
# aapt 1 (Android 10, API 29) knows no <id name=".."/> shorthand and no framework attributes added after API 29
sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#' -e '/android:lStar/d' $T/aar/*/res/values*/*.xml
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $FW \
  -F $T/resources.ap_ -m -J $T/r-gen --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx -e $APP_PKG -e androidx.viewpager | paste -sd:)"
# the committed R.java must agree with what aapt assigned to each resource that res/ defines (R.java
# also lists resources that the app does not use); then drop aapt's app R
APP_R=$T/r-gen/${APP_PKG//.//}/R.java
cls=""; while read -r line; do
  [[ $line =~ class\ ([A-Za-z_]+) ]] && cls=${BASH_REMATCH[1]}
  if [[ $line =~ int\ ([A-Za-z0-9_]+)\ *=\ *(0x[0-9a-fA-F]+|[0-9]+)\; ]]; then
    n=${BASH_REMATCH[1]} v=$((BASH_REMATCH[2]))
    g=$(awk -v c="class $cls " -v n="int $n=" 'index($0,c){in_c=1} in_c && index($0,n){sub(/.*=/,"");sub(/;.*/,"");print;exit}' $APP_R)
    [ -z "$g" ] || [ $((g)) -eq $v ] || { echo "R.java: $cls.$n=$v but aapt says ${g:-nothing}" >&2; exit 1; }
  fi
done < src/main/java/${APP_PKG//.//}/R.java
rm "$APP_R"
javac -nowarn -d $T/classes $(find $T/r-gen -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP_PKG
EOT
