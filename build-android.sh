#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin copied every AAR into
#   target/aar-files/{compile,runtime,test}/<groupId>.<artifactId>-<version>.aar
# It (1) puts each AAR's classes.jar (+ libs/*.jar) on the class path by unzipping
# into target/classes (compile/runtime AARs) resp. target/test-aar-classes (test
# AARs; surefire additionalClasspathElements), (2) runs aapt over app res + all
# AAR res to make R.java (app + every library package) and a binary resource APK,
# (3) writes com/android/tools/test_config.properties for Robolectric, (4) builds
# the JNI library with gcc.
# Usage: build-android.sh <basedir> <build-dir> <java-home> <framework-res.apk>
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
TARGET=$2
JAVA_HOME_DIR=$3
FRAMEWORK_RES=${4:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets

mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/test-aar-classes" "$TARGET/generated-sources/r" "$TARGET/native"

# ---- 0. unzip the AARs: main = compile+runtime scope, test = test scope
rm -rf "$TARGET/aar"
mkdir -p "$TARGET/aar/main" "$TARGET/aar/test"
for scope in compile runtime test; do
  dest=main; [ "$scope" = test ] && dest=test
  for f in "$TARGET/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar)
    unzip -qo "$f" -d "$TARGET/aar/$dest/$n"
  done
done

# AAR res/values are AAPT2 output; make them readable by aapt1:
#  <id name="x"/>                      -> <item type="id" name="x"/>
#  <attr format="float" name="android:alpha"/> inside declare-styleable -> no format
#  (aapt1: "Attribute android:alpha has already been defined")
for f in "$TARGET"/aar/main/*/res/values*/*.xml; do
  [ -f "$f" ] || continue
  sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    "$f"
done

# ---- 1. AAR classes onto the class path
unpack_classes() { # <aar-root> <dest>
  local root=$1 dest=$2 d j
  [ -d "$root" ] || return 0
  for d in "$root"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      # keep META-INF/*.kotlin_module (Kotlin needs them for top-level functions)
      unzip -qo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || unzip -qo "$j" -d "$dest"
    done
  done
}
unpack_classes "$TARGET/aar/main" "$TARGET/classes"
unpack_classes "$TARGET/aar/test" "$TARGET/test-aar-classes"

# ---- 2. aapt: R.java for app + all library packages, and the resource APK
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RES_ARGS=(-S "$APP_RES")
PKGS=()
for d in "$TARGET"/aar/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "${d%/}/res"); fi
done
# aapt1 cannot resolve an @id/x reference to an id that is only created by a
# "@+id/x" later (e.g. material's layouts); AAPT2 can. Pre-declare every id used
# in any layout/menu/xml as <item type="id"> in an extra, lowest-priority res dir.
IDS_RES=$TARGET/aapt1-ids/res
mkdir -p "$IDS_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '"@\+?id/[A-Za-z0-9_.]+"' "$APP_RES" "$TARGET"/aar/main/*/res 2>/dev/null \
    | sed -E 's#"@\+?id/([^"]*)"#\1#' | sort -u \
    | while read -r id; do echo "  <item type=\"id\" name=\"$id\"/>"; done
  echo '</resources>'
} > "$IDS_RES/values/ids.xml"
RES_ARGS+=(-S "$IDS_RES")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")
AAPT_CMD=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}"
  -I "$FRAMEWORK_RES"
  --extra-packages "$EXTRA"
  -J "$TARGET/generated-sources/r"
  -F "$TARGET/resources.ap_")
printf '%q ' "${AAPT_CMD[@]}" > "$TARGET/aapt-command.txt"; echo >> "$TARGET/aapt-command.txt"
"${AAPT_CMD[@]}"

# ---- 3. Robolectric build-system config (binary resources mode)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
PROPS

# ---- 4. JNI library
if [ -d "$BASEDIR/src/main/c" ]; then
  gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
    "$BASEDIR"/src/main/c/*.c -lm -o "$TARGET/native/libnative-lib.so"
fi
echo "build-android.sh: ${#PKGS[@]} AAR packages, R.java + resources.ap_ + test_config.properties written"
