#!/bin/bash
# Unpacks the AARs that Maven collected in target/aars, puts their classes in target/classes,
# and makes R (app and libraries) with Debian's aapt from src/main/res and the libraries' res.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/libres" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/libres" "$T/generated-sources/r" "$T/classes"
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF'
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        cp -r "$dir/res" "$T/libres/$name"
        # Debian's aapt knows framework API 29: rewrite what it can't read.
        find "$T/libres/$name" -name '*.xml' -print0 | xargs -0 sed -i \
            -e '/android:lStar/d' \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/"@id\//"@+id\//g' \
            -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//'
        res_args+=(-S "$T/libres/$name")
        packages+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$T/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I "$FRAMEWORK" \
    --extra-packages "$extra" \
    -F "$T/resources.ap_"
# MaterialButton reads ColorStateListItem_android_lStar, which the dropped lStar lines leave out.
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 grep -l 'ColorStateListItem_lStar' | while read -r r; do
    grep -q 'ColorStateListItem_android_lStar' "$r" || \
        sed -i 's/^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\(.*\)$/&\n\1public static \2int ColorStateListItem_android_lStar\3/' "$r"
done
# Robolectric finds the resources, manifest and assets through this file on the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=de.valvidex
EOF
