#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar-main, target/aar-test): the main ones' classes go into
# target/classes, the test-only ones' into target/test-classes; then aapt compiles the app's resources with
# the AARs' res/ into target/app.apk and writes R for the app and each AAR package.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for f in $t/aar-test/*.aar; do
  name=$(basename "$f" .aar)
  d=$t/aar/$name
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    out=$t/test-classes
    [ -f "$t/aar-main/$name.aar" ] && out=$t/classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  fi
  if [ -f "$t/aar-main/$name.aar" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" \
  -J $t/generated-sources/r -F $t/app.apk
