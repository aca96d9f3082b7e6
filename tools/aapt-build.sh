#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: tools/aapt-build.sh <basedir> <target-dir>
# 0. unzips every AAR that maven-dependency-plugin copied to target/aars/{main,test}
# 1. extracts classes.jar (+ libs/*.jar) of each into target/classes (main)
#    or target/test-classes (test-only AARs such as androidx.test:monitor)
# 2. runs Debian's aapt over src/main/res + every AAR's res/ to produce
#    target/generated-sources/aapt/**/R.java (app package + every library package)
#    and target/app-resources.ap_ (binary resources + manifest + assets, read by Robolectric)
set -euo pipefail
BASE=$1
TARGET=$2
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/aapt
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: run tools/install-build-deps.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

# unzip each copied .aar into a folder of the same name (without .aar)
for aar in "$AARS"/main/*.aar "$AARS"/test/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    # exit 11 = some of the patterns matched nothing (most AARs have no libs/ or assets/)
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || [ $? -eq 11 ]
  fi
done

extract_classes() { # <aar-root> <dest>
  local dest=$2; mkdir -p "$dest"
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      # exit 11 = nothing to extract (e.g. support-v4's empty umbrella classes.jar)
      unzip -qo "$j" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]
    done
  done
  return 0
}
extract_classes "$AARS/main" "$TARGET/classes"
if [ -d "$AARS/test" ]; then extract_classes "$AARS/test" "$TARGET/test-classes"; fi

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$AARS"/main/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  # a library needs its own R class if it has resources (R.txt not empty)
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$TARGET/app-resources.ap_"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, resources in $TARGET/app-resources.ap_"
