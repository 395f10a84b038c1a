#!/bin/sh
# Runs in generate-sources, after maven-dependency-plugin copied the AARs to target/aar
# (compile/runtime scope) and target/aar-test (test scope, e.g. androidx.test:monitor).
# Puts each AAR's classes.jar (+ libs/*.jar) into target/classes or target/test-classes, then
# runs Debian's aapt over the app's and the libraries' res/ dirs: R.java for the app and for
# every library package (target/generated-sources/r) plus the resource apk for Robolectric.
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/generated-sources/r $T/aar-x $T/classes $T/test-classes
unpack() { # $1 = aar file, $2 = where its classes go; leaves the AAR unpacked in $d
  [ -f "$1" ] || return 0
  d=$T/aar-x/$(basename $1 .aar)
  unzip -qq -o $1 -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d $2; fi
  done
}
for a in $T/aar-test/*.aar; do unpack $a $T/test-classes; done
S=""; P=""
for a in $T/aar/*.aar; do
  unpack $a $T/classes
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n1)"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages "${P#:}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
