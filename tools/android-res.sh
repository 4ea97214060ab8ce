#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin at generate-sources.
# Input: the AAR files that maven-dependency-plugin copied (whole graph, transitively) to
#   $AAR_DIR/main/*.aar  (compile + runtime scope: the app's libraries)
#   $AAR_DIR/test/*.aar  (test scope only, e.g. androidx.test:monitor from Robolectric)
# Output:
#   - each AAR's classes.jar (and libs/*.jar) extracted into target/classes or
#     target/test-classes, so Maven's own class paths (kotlinc, javac, surefire) carry them;
#   - $RES_APK: the app's binary resources (app res/ + every main AAR's res/, manifest,
#     assets) linked by aapt v1 against framework-res.apk (API 29);
#   - $R_DIR: R.java for the app package and an identical R for every AAR's package.
set -euo pipefail

: "${BASEDIR:?}" "${BUILD_DIR:?}" "${AAR_DIR:?}" "${R_DIR:?}" "${RES_APK:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# 1. unpack the AARs, put their classes where Maven's class paths look -------------
unpack() { # $1 = folder with *.aar, $2 = class output folder
  local dir=$1 dest=$2 aar out jar
  mkdir -p "$dest"
  for aar in "$dir"/*.aar; do
    [ -f "$aar" ] || continue
    out=${aar%.aar}
    rm -rf "$out"; unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    # AARs made by AGP hold values written for aapt2; rewrite the two forms aapt v1 rejects:
    #   <id name="x"/>                          -> <item type="id" name="x"/>
    #   <attr format="f" name="android:x"/>     -> <attr name="android:x"/> (no re-declaring)
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
    fi
    rm -f "$dest/META-INF/MANIFEST.MF"
  done
  return 0
}
unpack "$AAR_DIR/main" "$BUILD_DIR/classes"
unpack "$AAR_DIR/test" "$BUILD_DIR/test-classes"

# 2. resources -> app.ap_ + R.java ---------------------------------------------------
res_args=(-S "$APP_RES")          # the app's res/ first: it wins over the libraries'
pkgs=(com.telvorix.ginrummyandroid com.telvorix.cards)   # the app's other R packages
for aar in "$AAR_DIR"/main/*/; do
  aar=${aar%/}
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  if [ -f "$aar/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$R_DIR"; mkdir -p "$R_DIR" "$(dirname "$RES_APK")"
asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

set -x
"$AAPT" package -f --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$R_DIR" -m \
  -F "$RES_APK"
