#!/bin/bash
# Usage: android.sh <target dir>   (run by exec-maven-plugin in generate-sources)
# 1. unpacks each target/aar/*.aar (copied there by maven-dependency-plugin) into target/aar/<name>/
#    and extracts its classes.jar (+ libs/*.jar) into target/aar-classes (kotlinc's -classpath) and
#    target/classes (on javac's and surefire's class paths automatically);
# 2. runs Debian's aapt (v1) over src/main/res plus every AAR's res/: R.java for the app package and
#    for each library package (--extra-packages) into target/generated-sources/r, binary resources
#    into target/resources.apk (read by Robolectric through test_config.properties).
set -euo pipefail
T=$1; B=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$T/classes" "$T/aar-classes" "$T/generated-sources/r"
res=(-S "$B/src/main/res"); pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/aar-classes"; fi
  done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  # aapt v1 knows ids only as <item type="id">, not the newer <id> tag (lifecycle, savedstate)
  find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ "$p" = androidx.cardview ] || pkgs+=("$p")  # androidx.cardview.R is committed in src/main/java
done
cp -r "$T/aar-classes/." "$T/classes/"  # javac and surefire see them on target/classes
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.apk"
