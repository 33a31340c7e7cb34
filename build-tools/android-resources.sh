#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: the AARs' classes onto the class paths, the resources compiled by
# Debian's aapt (app + libraries), the library R classes, the check of R.java's fixed ids, and Robolectric's config.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
gen=$target/generated-r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

resources=()
packages=()
for aar in "$target"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -qo "$aar" -d "$dir"
  if [ -f "$target/aar/main/$name.aar" ]; then out=$target/classes; main=1; else out=$target/test-classes; main=0; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
  done
  [ $main = 1 ] || continue
  if [ -d "$dir/res" ]; then
    # aapt1 knows neither <id name=...> nor what is newer than its framework (API 29): lStar, the v31+ system colours.
    rm -rf "$dir"/res/*-v3[1-9]*
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/ android:lStar="[^"]*"//g' \
      -e '/<attr name="android:lStar"/d' {} +
    resources+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -A src/main/assets -I "$framework" \
  -J "$gen" -F "$target/resources.apk" --extra-packages "$extra" --output-text-symbols "$target"

# R.java is hand-kept with fixed ids: every id in it must be the one aapt gave.
awk '/static final class/ { type = $5 } /public static int/ { gsub(/;/, ""); print type, $4, $6 }' \
  src/main/java/com/dorvorix/digitaldetox/R.java | sort > "$target/R.java.ids"
while read -r kind type name value; do
  [ "$kind" = int ] && echo "$type $name $((value))"
done < "$target/R.txt" | sort > "$target/R.txt.ids"
drift=$(comm -23 "$target/R.java.ids" "$target/R.txt.ids")
if [ -n "$drift" ]; then
  echo "R.java ids that aapt gave otherwise or not at all:" >&2
  echo "$drift" >&2
  exit 1
fi

# The app's own R is hand-kept; the libraries' R classes are compiled with the sources.
rm -f "$gen/com/dorvorix/digitaldetox/R.java"
cp -r "$gen"/. "$target/staged-src/"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.dorvorix.digitaldetox
EOF
