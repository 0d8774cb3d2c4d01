set -e
T=target; rm -rf $T/aapt-res $T/aapt-assets $T/generated-sources/r; mkdir -p $T/aapt-res $T/aapt-assets $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
rm -rf $T/aar; for f in $T/aar-files/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar/$n; unzip -q -o $f -d $T/aar/$n; [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $T/aar-classes; done
for d in $T/aar/*; do
  if [ -d $d/assets ]; then cp -r $d/assets/. $T/aapt-assets/; fi
  if [ -d $d/res ]; then cp -r $d/res $T/aapt-res/${d##*/}; S="$S -S $T/aapt-res/${d##*/}"; fi
  P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[a-z|]+" name="(android:[A-Za-z]+)"/>#<attr name="\1"/>#g' $T/aapt-res/*/values/values.xml
sed -i -E 's#"@id/#"@+id/#g' $T/aapt-res/*/layout*/*.xml 2>/dev/null || true
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -A $T/aapt-assets -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lanrevex.copytrade
P
