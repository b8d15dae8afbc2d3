#!/usr/bin/env bash
# Android glue for a Maven build without Gradle; the pom runs it at generate-sources:
#   bash android-prep.sh <build dir> <AndroidManifest.xml> <assets dir> <res dir>...
# Before it, maven-dependency-plugin copied the AARs to <build dir>/aar/main (compile+runtime)
# and <build dir>/aar/test (test-only). This script:
#  1. explodes each AAR into <build dir>/aar/<scope>/<groupId.artifactId>/
#  2. unzips its classes.jar and libs/*.jar into target/classes (main) or target/test-classes
#     (test), the only class-path entries that both javac and surefire always get;
#  3. patches the two AAPT2-only constructs in AAR resources that Debian's aapt (AAPT1) rejects;
#  4. runs aapt: R.java for the app and for every library package that has resources
#     (library code reads e.g. androidx.appcompat.R at run time), and <build dir>/resources.ap_;
#  5. writes com/android/tools/test_config.properties, which Robolectric reads.
set -euo pipefail
target=${1:?build dir}
manifest=${2:?AndroidManifest.xml}
assets=${3:?assets dir}
shift 3
res=()
for dir in "$@"; do [ -d "$dir" ] && res+=(-S "$dir"); done
# own library packages whose code imports an R of their own
own_pkgs=(com.zennevio.atmos_jsbridge_enhanced com.shuyu.gsyvideoplayer)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-prep: '$tool' missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-prep: $framework missing: apt-get install android-framework-res" >&2; exit 1; }

# 1 + 2: explode the AARs and put their classes on the class path
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
  done
done

# 2b: the libraries served built on the old support library get their references moved to androidx
jetify=$(dirname "$0")/jetify.py
python3 "$jetify" "$target/classes/com/scwang" "$target/classes/io/github/rockerhieu" "$target/classes/com/yalantis" \
  "$target/aar/main/com.yalantis.ucrop/res" "$target/aar/main/io.github.rockerhieu.emojicon/res"

# 3: AAPT1 wants <item type="id" name=".."/>, not <id name=".."/>; and it links against
# Android 10's framework-res, which lacks android:lStar (API 31). androidx.core declares it in
# the styleable ColorStateListItem and its code reads R.styleable.ColorStateListItem_android_lStar,
# so keep that field name with a local attribute of the same Java name.
find "$target/aar/main" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"/>#<attr name="\1"/>#g' \
  -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
# framework-res is API 29: resources for API 30 and up (system colours, lStar) can't link
find "$target/aar/main" -path '*/res/*' -type d -regex '.*-v[3-9][0-9].*' -prune -exec rm -rf {} +
# AAPT1 wants forward references to ids as @+id
find "$target/aar/main" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
# AAPT1 has no <macro> (material): write each macro's value where it is used, then drop it
macros=$target/aar/macros.sed
grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$target/aar/main" --include='*.xml' \
  | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1"|\2"|g;s|>@macro/\1<|>\2<|g#' > "$macros" || true
if [ -s "$macros" ]; then
  echo '/<macro name=/d' >> "$macros"
  grep -rlE '<macro|@macro/' "$target/aar/main" --include='*.xml' | xargs sed -i -f "$macros"
fi

# 4: aapt. The app's res comes first and wins; each AAR's res is added with --auto-add-overlay.
args=()
pkgs=("${own_pkgs[@]}")
for dir in "$target/aar/main"/*/; do
  # the old support library (under emojicon and uCrop) repeats androidx's attributes in other
  # formats: its classes and R stay, its res is left to androidx
  case $dir in */com.android.support.*) ;; *) [ -d "$dir/res" ] && args+=(-S "$dir/res") ;; esac
  # a library needs its own R class when its R.txt lists resources
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$dir/AndroidManifest.xml")")
done
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res[@]}" ${args[@]+"${args[@]}"} -A "$assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" ${extra[@]+"${extra[@]}"} \
  -F "$target/resources.ap_"

# 5: Robolectric's "build system API": binary resources from resources.ap_
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
PROPS
echo "android-prep: R.java for the app + ${#pkgs[@]} library packages; resources in $target/resources.ap_"
