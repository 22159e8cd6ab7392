#!/usr/bin/env bash
# Gathers all sources, the AARs' classes, and res and assets linked into target/app.apk.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $cap/res)
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo $aar -d $dir
  unzip -qo $dir/classes.jar -d target/classes
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
  [ -d $dir/res ] && res+=(-S $dir/res)
done
# Debian's aapt reads ids only in their long form.
grep -rl '<id name' target/aar | xargs -r sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|'
rm -rf target/src target/assets && mkdir target/src target/assets
cp -r src/main/java/. $cap/java/. target/src
cp -r src/main/assets/. $cap/assets/. target/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A target/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk -J target/src \
  --custom-package com.getcapacitor.android --extra-packages ${packages#:}
