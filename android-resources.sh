#!/bin/bash
# Maven's generate-sources step: puts the AARs' classes on the class paths and makes the R classes of
# the app, of its own resource packages and of every AAR with Debian's aapt, plus the resource apk
# and merged manifest that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -e
t=target
rm -rf $t/aar-res $t/generated-sources/r $t/android
mkdir -p $t/classes $t/test-classes $t/aar-res $t/generated-sources/r $t/android
unpack() { # aar, classes dir
  unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d $t/aar-tmp 2>/dev/null || true
  for j in $t/aar-tmp/classes.jar $t/aar-tmp/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'module-info.class' 'META-INF/versions/*' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || [ $? = 11 ]; }
  done
  rm -rf $t/aar-tmp
}
pkgs=renrevik.idol.barrage:renrevik.resource.text:renrevik.common.fundamental
res=()
for aar in $t/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  if [ -f "$t/aars/main/$name.aar" ]; then unpack "$aar" $t/classes; else unpack "$aar" $t/test-classes; fi
  d=$t/aar-res/$name
  mkdir -p $d
  unzip -qo "$aar" 'res/*' R.txt AndroidManifest.xml -d $d 2>/dev/null || true
  if [ -d $d/res ]; then
    # aapt1 with Android 10's framework-res knows no android:lStar and no <id name=".."/> shorthand
    find $d/res -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' {} +
    res+=(-S $d/res)
  fi
  if [ -s $d/R.txt ]; then pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); fi
done
# The tests' manifest also holds ui-test-manifest's ComponentActivity, for createComposeRule()
sed 's|</application>|<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>|' \
  src/main/AndroidManifest.xml > $t/android/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors -M $t/android/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J $t/generated-sources/r --extra-packages $pkgs -F $t/android/app.ap_
javac -nowarn -encoding UTF-8 -d $t/classes $(find $t/generated-sources/r -name R.java)
