# Unpacks each AAR: its classes go on the class path, its resources beside the app's into aapt, which makes R.
set -e
cd target
rm -rf aars gen && mkdir -p gen classes
for a in aar/*.aar; do
  d=aars/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  [ ! -f "$d/res/values/values.xml" ] || sed -i 's/<id name=/<item type="id" name=/' "$d/res/values/values.xml"
  [ ! -d "$d/res" ] || res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_ --extra-packages "${pkgs#:}"
