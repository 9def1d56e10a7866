#!/bin/bash
# Unpacks the AARs that Maven copied to <out>/aars (classes into the class paths, res for aapt), then
# runs Debian's aapt over the app's res and the libraries' res: it writes the R sources, the resource
# apk and the test_config.properties through which Robolectric finds the manifest and resources.
# usage: aapt.sh <build dir> <framework-res.apk>
set -e
out=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/libres"
res=(-S "$base/src/main/res")
packages=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/libres/$name
    case $name in
        monitor-*|espresso-idling-resource-*) dest=$out/test-classes ;;
        *) dest=$out/classes ;;
    esac
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$dest"
    fi
    # The old support libraries are there for their classes only: their res clash with androidx's.
    case $name in support-compat-*|recyclerview-v7-*|monitor-*|espresso-*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.mednewapp.mp3.playermusic
PROPS
