#!/bin/sh
# Unpacks each AAR that maven-dependency-plugin copied to <target>/aar, puts its classes.jar
# into <target>/classes, and links the app's res with every AAR's res, making each R class
# (the app's, the AARs' and the in-tree libraries' own) and <target>/resources.ap_.
set -e
T="$1"; FRAMEWORK="$2"
GEN="$T/generated-sources/r"
mkdir -p "$T/aar-ex" "$T/classes" "$GEN"
RES=""; PKGS="mobi.alriro.ffplayerlib:mobi.alriro.cutoutlayout:mobi.alriro.lib.instatextview"
for f in "$T"/aar/*.aar; do
  d="$T/aar-ex/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$f" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J "$GEN" -M src/main/AndroidManifest.xml \
  -S src/main/res $RES -A src/main/assets --extra-packages "$PKGS" \
  -I "$FRAMEWORK" -F "$T/resources.ap_"
