# Makes R and the compiled resources with Debian's aapt (run by Maven at generate-sources).
# Its argument is the build directory (target by default).
set -e
t=${1:-target}
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res="-S src/main/res" pkgs=""
for a in $t/aar/*.aar; do mkdir -p "${a%.aar}" && unzip -qo "$a" -d "${a%.aar}"; done
for d in $t/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs${pkgs:+:}$p"
  case "$d" in *com.android.support.*) continue;; esac
  res="$res -S $d/res"
done
# The assets, with the lyrics pages of src/main/web zipped into TDKMusic.zip (flat, files only).
rm -rf $t/assets && mkdir -p $t/assets && cp -r src/main/assets/. $t/assets/
python3 -c 'import sys,os,zipfile
with zipfile.ZipFile(sys.argv[2],"w",zipfile.ZIP_DEFLATED) as z: [z.write(os.path.join(sys.argv[1],f),f) for f in sorted(os.listdir(sys.argv[1]))]' src/main/web $t/assets/TDKMusic.zip
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -A $t/assets $res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.syvavan.musicplayer
P
