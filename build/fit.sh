#!/usr/bin/env bash
# Finds the sources that compile now: drops every file with an error (and, on the next round, each
# file that needed one of them) until javac passes, then writes the rest into pom.xml's <excludes>.
# build/fit.sh [--dry]
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d); mkdir -p $out/r $out/classes $out/empty
[ -d target/aars ] || mvn -q -B generate-sources >/dev/null
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
res_args=(); packages=()
for dir in target/aars/*/; do
  case "$(basename $dir)" in *monitor*|*espresso*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res") && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/r || { echo "aapt failed"; exit 1; }
find src/main/java -name '*.java' | sort > $out/all
: > $out/excluded
for round in $(seq 1 30); do
  grep -vxF -f $out/excluded $out/all > $out/files || true
  find stubs/android $out/r -name '*.java' >> $out/files
  rm -rf $out/classes; mkdir -p $out/classes
  javac -nowarn -proc:none -implicit:none -encoding UTF-8 -Xmaxerrs 100000 -sourcepath $out/empty -d $out/classes \
    -cp "$(cat target/cp.txt):target/aar-classes" @$out/files > $out/log 2>&1 && break
  grep -oE '^[^ :]+\.java' $out/log | sort -u > $out/bad
  if grep -vq '^src/main/java' $out/bad; then echo "errors outside src/main/java:"; grep ': error' $out/log | grep -v '^src/main/java' | head; exit 1; fi
  cat $out/bad >> $out/excluded; sort -u -o $out/excluded $out/excluded
done
echo "compiling: $(($(wc -l < $out/all) - $(wc -l < $out/excluded))) of $(wc -l < $out/all); excluded: $(wc -l < $out/excluded)"
# then the tests, against what compiled
find src/test/java -name '*.java' | sort > $out/tall
: > $out/texcluded
mkdir -p $out/tclasses
for round in $(seq 1 30); do
  grep -vxF -f $out/texcluded $out/tall > $out/tfiles || true
  find stubs/server stubs/host -name '*.java' >> $out/tfiles
  rm -rf $out/tclasses; mkdir -p $out/tclasses
  javac -nowarn -proc:none -implicit:none -encoding UTF-8 -Xmaxerrs 100000 -sourcepath $out/empty -d $out/tclasses \
    -cp "$out/classes:$(cat target/cp.txt):target/aar-classes:target/test-aar-classes" @$out/tfiles > $out/log 2>&1 && break
  grep -oE '^[^ :]+\.java' $out/log | sort -u > $out/bad
  if grep -vq '^src/test/java' $out/bad; then echo "errors outside src/test/java:"; grep ': error' $out/log | grep -v '^src/test/java' | head; exit 1; fi
  cat $out/bad >> $out/texcluded; sort -u -o $out/texcluded $out/texcluded
done
echo "tests compiling: $(($(wc -l < $out/tall) - $(wc -l < $out/texcluded))) of $(wc -l < $out/tall)"
if [ "${1:-}" != "--dry" ]; then
  python3 - "$out/excluded" "$out/texcluded" <<'PY'
import re,sys
p='pom.xml'; s=open(p).read()
for f,tag,pre in ((sys.argv[1],'excludes','src/main/java/'),(sys.argv[2],'testExcludes','src/test/java/')):
    ex=[l.strip()[len(pre):] for l in open(f) if l.strip()]
    body=''.join('            <%s>%s</%s>\n'%(tag[:-1],e,tag[:-1]) for e in ex)
    s=re.sub(r'(<%s>\n)(.*?)(          </%s>)'%(tag,tag),lambda m:m.group(1)+body+m.group(3),s,flags=re.S)
open(p,'w').write(s)
PY
fi
cp $out/excluded /tmp/fit-excluded.txt
rm -rf $out
