#!/usr/bin/env bash
# Links the app's resources with the AARs' resources by Debian's aapt, makes R.java, and puts the
# AARs' classes on the class path (Maven puts no AAR there). Run by Maven in generate-sources.
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
rm -rf "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/aar-res" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/aar-res/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -I "$framework" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
# androidx.core reads ColorStateListItem_android_lStar, which aapt 1 cannot make from API 31's attr.
find "$out/generated-sources/r" -name R.java -exec sed -i \
    's#^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar=\([^;]*\);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#' {} +
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.fensano.mp3.musicplayer
PROPS
