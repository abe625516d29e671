#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (their classes onto the main and test class paths)
# and makes R ($2) and the resource apk with aapt against the framework resources ($1).
set -e
for kind in main test; do
  for a in target/aar/$kind/*.aar; do
    [ -e "$a" ] || continue
    [ $kind = test ] && [ -e target/aar/main/$(basename $a) ] && continue
    d=target/aar/unpacked/$kind/$(basename $a .aar)
    rm -rf $d && mkdir -p $d && unzip -qo $a -d $d
    out=target/classes; [ $kind = test ] && out=target/test-classes
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out -x 'META-INF/*'
  done
done
res=""; pkgs=""
for d in target/aar/unpacked/main/*; do
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
mkdir -p "$2"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res $res -A src/main/assets --extra-packages $(echo $pkgs | cut -c2-) -J "$2" -F target/resources.ap_
