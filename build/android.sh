#!/bin/bash
# Android build steps Maven can't do by itself:
#  1. put the classes.jar of each AAR that maven-dependency-plugin copied (target/aar-files/{main,test})
#     into target/classes resp. target/test-classes;
#  2. aapt (v1): R.java for the app and for each AAR that ships resources, and the resources apk
#     target/resources.ap_ that Robolectric loads.
# Usage: android.sh <basedir> <build-dir>
set -euo pipefail
base=$1; target=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack() {  # <dir with .aar files> <class output dir>
  local from=$1 classes=$2 aar name
  mkdir -p "$classes"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "$target/aar/$name"; mkdir -p "$target/aar/$name"
    unzip -q -o "$aar" -d "$target/aar/$name"
    for jar in "$target/aar/$name"/classes.jar "$target/aar/$name"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}
unpack "$target/aar-files/main" "$target/classes"
unpack "$target/aar-files/test" "$target/test-classes"

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
res_args=(-S "$base/src/main/res")   # leftmost -S wins: app resources override libraries'
pkgs=()
for aar in "$target/aar-files/main"/*.aar; do
  [ -e "$aar" ] || continue
  lib=$target/aar/$(basename "$aar" .aar)
  if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
    res_args+=(-S "$lib/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n1)")
  fi
done
extra=(); if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
assets=(); if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi

set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" "${extra[@]}"
