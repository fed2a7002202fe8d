#!/usr/bin/env bash
# Compiles all main sources (and stubs) into a private folder and prints javac's errors,
# for one developer's check while others edit: build/check.sh [grep pattern for the files of interest]
# Needs one `mvn -q generate-sources` run first (for target/aar-classes and the class path).
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d)
[ -d target/aars ] || mvn -q -B generate-sources >/dev/null
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
mkdir -p $out/r $out/classes
res_args=(); packages=()
for dir in target/aars/*/; do
  case "$(basename $dir)" in *monitor*|*espresso*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res") && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/r 2>&1 | grep -v '^$' | head -30
find src/main/java stubs/android $out/r -name '*.java' > $out/files
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d $out/classes -cp "$(cat target/cp.txt):target/aar-classes" @$out/files > $out/log 2>&1
echo "errors in all: $(grep -c ': error:' $out/log)"
if [ $# -gt 0 ]; then grep -A2 ': error:' $out/log | grep -A2 -E "$1" | grep -v '^--$'; else grep -A2 ': error:' $out/log; fi
rm -rf $out
