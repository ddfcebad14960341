#!/usr/bin/env bash
# Called by the build with every AAR dependency: unpacks each one into its own folder, puts its
# classes into target/classes, then runs aapt over the app's and the AARs' resources to make R
# and target/resources.ap_, which Robolectric reads.
set -e
gen=target/generated-sources/r
rm -rf target/aar "$gen"
mkdir -p "$gen" target/classes
res=()
i=0
for aar in "$@"; do
  i=$((i + 1))
  dir=target/aar/$i
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d target/classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -J "$gen" -F target/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coordinatorlayout:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:com.bumptech.glide
