#!/usr/bin/env bash
# Prepares Android libraries (AARs) and resources for a plain Maven + Robolectric build.
#
# Usage: android-resources.sh <project basedir> <project build dir>
#
# Expects maven-dependency-plugin:copy-dependencies to have copied
#   every AAR (test scope, i.e. all)        to <build>/aar/all
#   the AARs of compile/provided scope      to <build>/aar/main
# and then:
#   1. unpacks each AAR to <build>/aar/unpacked/<name>/
#   2. extracts classes.jar (+ libs/*.jar) of main AARs into <build>/classes
#      and of test-only AARs into <build>/test-classes (so Maven sees them on
#      the compile and test class paths without further plumbing)
#   3. rewrites the few aapt2-only constructs in AAR res/ that aapt (v1) rejects
#   4. runs aapt: R.java for the app package and a resources apk that
#      Robolectric loads (app res + AAR res + app assets + AAR assets); then an
#      R class for every library package with res/ or a non-empty R.txt, as
#      thin subclasses of the app's R classes
#   5. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk

# --- tools: Debian's aapt + framework-res (API 29) -------------------------
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    echo "[android-resources] installing aapt and android-framework-res with apt-get"
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq >/dev/null
    apt-get install -y -qq aapt android-framework-res >/dev/null
  else
    echo "[android-resources] ERROR: need 'aapt' and $FW (apt-get install aapt android-framework-res)" >&2
    exit 1
  fi
fi

extract() { # zip dest   (unzip if present, else the JDK's jar)
  local zip=$1 dest=$2
  mkdir -p "$dest"
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$zip" -d "$dest"
  else
    (cd "$dest" && jar xf "$zip")
  fi
}

ALL=$OUT/aar/all
MAIN=$OUT/aar/main
UNP=$OUT/aar/unpacked
GEN=$OUT/generated-sources/r
APK=$OUT/android/resources.ap_
rm -rf "$UNP" "$GEN" "$OUT/android"
mkdir -p "$UNP" "$GEN" "$OUT/android" "$OUT/classes" "$OUT/test-classes/com/android/tools"

RES_ARGS=()
ASSET_ARGS=()
PKGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")

shopt -s nullglob
for aar in "$ALL"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$UNP/$name
  extract "$aar" "$dir"

  # 2. classes
  if [ -f "$MAIN/$name.aar" ]; then dest=$OUT/classes; else dest=$OUT/test-classes; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && extract "$jar" "$dest"
  done

  # 3. res/ fixes for aapt v1
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # <id name="x"/> (aapt2 only)  ->  <item type="id" name="x"/>
    # <attr name="android:foo" format="..."/> inside styleables: aapt v1 refuses
    #   to redefine the format of a framework attribute -> drop the format
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
    # forward references to ids declared later in the same file: aapt v1 wants @+id
    find "$dir/res" -path '*/values*' -prune -o -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#="@id/#="@+id/#g'
    RES_ARGS+=(-S "$dir/res")
  fi
  [ -d "$dir/assets" ] && ASSET_ARGS+=(-A "$dir/assets")

  # 4. which library packages need an R class
  if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
echo "[android-resources] $(ls "$ALL"/*.aar | wc -l) AARs, R for $APP_PKG + ${#PKGS[@]} library packages"

# 4. aapt: first -S wins, so app res come first; --auto-add-overlay lets the
#    library dirs add resources the app doesn't define.
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FW" \
  -J "$GEN" \
  -F "$APK"

# Library R classes. aapt's --extra-packages would write the full R (all
# resources, ~43k lines) once per library package: ~1.7M lines for ~40
# packages, 15+ s of javac. Instead the app R's nested classes are made
# non-final and each library's R$attr, R$id, ... simply extends them: the
# JVM resolves a getstatic on androidx.appcompat.R$attr through the superclass.
APP_R="$GEN/${APP_PKG//.//}/R.java"
sed -i 's/public static final class /public static class /' "$APP_R"
KINDS=$(sed -n 's/^    public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for pkg in "${PKGS[@]}"; do
  [ "$pkg" = "$APP_PKG" ] && continue
  # a library R the sources already hold (androidx.cardview) keeps its own ids
  [ -f "$BASE/src/main/java/${pkg//.//}/R.java" ] && continue
  f="$GEN/${pkg//.//}/R.java"
  mkdir -p "$(dirname "$f")"
  {
    echo "package $pkg;"
    echo "/** Generated: resources of $APP_PKG (linked with all libraries). */"
    echo "public final class R {"
    echo "    private R() {}"
    for k in $KINDS; do
      echo "    public static final class $k extends $APP_PKG.R.$k {}"
    done
    echo "}"
  } > "$f"
done

# 5. Robolectric's build-system API (DefaultManifestFactory reads
#    android_merged_manifest, android_resource_apk, android_custom_package)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "[android-resources] wrote $APK and test_config.properties"
