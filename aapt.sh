#!/bin/sh
# Unpack the AARs that maven-dependency-plugin copied to target/aar-files,
# put their classes.jar and libs/*.jar into target/classes, then compile
# src/main/res + every AAR's res/ with Debian's aapt: R.java for the app and for
# each AAR's package (target/generated-sources/r) and target/resources.ap_.
set -e
cd "$(dirname "$0")/target"
res="-S ../src/main/res"; pkgs=""
for f in aar-files/*.aar; do
  d=aar/$(basename "$f" .aar)
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $res --extra-packages "$pkgs" -J generated-sources/r -F resources.ap_
