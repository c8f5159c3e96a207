#!/bin/sh
# Compiles the native stand-in stubs/native/ffplayer.c into <target>/native/libffplayer.so, linked
# to Debian's FFmpeg (the -dev packages), with an empty libgnustl_shared.so beside it. The JNI
# headers come from the given Java home.
set -e
T="$1"; JAVA_HOME="$2"
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -Wall -Wno-unused-parameter -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  stubs/native/ffplayer.c -o "$T/native/libffplayer.so" \
  -lavformat -lavcodec -lavfilter -lswscale -lswresample -lavutil -lm
echo "" | gcc -shared -fPIC -x c - -o "$T/native/libgnustl_shared.so"
