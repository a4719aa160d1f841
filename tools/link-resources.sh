#!/usr/bin/env bash
# Links the app's resources with Debian's aapt and unpacks the AndroidX AARs, since Maven puts no
# AAR on a class path. Runs in generate-sources, after dependency:copy-dependencies has put every
# AAR into target/aar. Needs: aapt, android-framework-res, unzip (see README.md).
set -euo pipefail
cd "$(dirname "$0")/.."
base="$PWD"
t="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/gen"
mkdir -p "$t/aar-x" "$t/gen" "$t/classes" "$t/test-classes/com/android/tools"

resdirs=(-S "$base/src/main/res")
packages=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$t/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" \
    -I "$framework" -F "$t/resources.ap_" -J "$t/gen" ${extra:+--extra-packages "$extra"}

# The app's own R.java is hand-written in src/main/java and keeps its ids (res/values/public.xml).
rm -f "$t/gen/com/solrivia/dinowarrior/R.java"
find "$t/gen" -name R.java > "$t/gen/sources.txt"
if [ -s "$t/gen/sources.txt" ]; then
    javac -nowarn -encoding UTF-8 --release 17 -d "$t/classes" @"$t/gen/sources.txt"
fi

# Robolectric reads the linked resources and the manifest from here.
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
