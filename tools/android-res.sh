#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources). No manual steps.
#
#   android-res.sh <basedir> <build-dir> <aar-list-file> <framework-res.apk> <app-package>
#
# <aar-list-file> is written just before by `dependency:build-classpath -Dmdep.includeTypes=aar`:
# one line, the resolved AAR files joined by ':' in Maven's resolution order (a library comes
# before the libraries it depends on, so its resources win over theirs, as with Gradle).
#
# For each AAR it:
#   * unzips it to <build-dir>/aar/<name>/ (again only when the AAR is newer),
#   * copies classes.jar and libs/*.jar contents into <build-dir>/classes, so javac, kotlinc and
#     surefire see the library classes (Maven itself never puts an .aar on a classpath),
#   * adds its res/ as an aapt overlay (-S) and notes its package and R.txt.
# Then one aapt (aapt1, Debian) run compiles app res + library res against framework-res.apk,
# writes R.java for the app package to <build-dir>/generated-sources/aapt (and lib-r.pl one per
# library package, from the library's R.txt) and the binary resource table, manifest and assets to
# <build-dir>/resources.ap_ (for Robolectric).
set -euo pipefail

basedir=$1 build=$2 aarlist=$3 framework=$4 apppkg=$5

for tool in aapt unzip perl; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip perl" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

aardir=$build/aar
classes=$build/classes
gen=$build/generated-sources/aapt
apk=$build/resources.ap_
mkdir -p "$aardir" "$classes"

resargs=()
librs=()
IFS=: read -r -a aars < <(tr -d "\n" < "$aarlist") || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$aardir/$name
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qqo "$jar" -d "$classes"
    done
    # AARs are built with aapt2, which accepts a few forms aapt1 rejects
    if [ -d "$dir/res" ]; then perl "$(dirname "$0")/aapt1-compat.pl" "$dir/res"; fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -f "$dir/R.txt" ] || : > "$dir/R.txt"
    [ -n "$pkg" ] && [ "$pkg" != "$apppkg" ] && librs+=("$pkg=$dir/R.txt")
  fi
done

rm -rf "$classes/module-info.class" "$classes/META-INF/versions" "$classes"/META-INF/*.SF "$classes"/META-INF/*.RSA "$classes"/META-INF/*.DSA "$classes/META-INF/MANIFEST.MF"

rm -rf "$gen"
mkdir -p "$gen"
args=(package -f -m --auto-add-overlay
  -M "$basedir/src/main/AndroidManifest.xml"
  -I "$framework"
  -S "$basedir/src/main/res" "${resargs[@]}"
  -J "$gen" -F "$apk")
[ -d "$basedir/src/main/assets" ] && args+=(-A "$basedir/src/main/assets")
echo "aapt ${args[*]}" > "$build/aapt-command.txt"
aapt "${args[@]}" || { echo "aapt failed" >&2; exit 1; }
# R classes for the library packages: each holds its R.txt symbols only (aapt1's --extra-packages
# would copy the whole app R.java, 2+ MB, into every one of them)
approot=$gen/$(echo "$apppkg" | tr . /)/R.java
[ ${#librs[@]} -eq 0 ] || perl "$(dirname "$0")/lib-r.pl" "$approot" "$gen" "${librs[@]}"
echo "aapt: $(find "$gen" -name R.java | wc -l) R.java files ($(du -sh "$gen" | cut -f1)), $(du -h "$apk" | cut -f1) $apk"
