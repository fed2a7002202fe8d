#!/usr/bin/env bash
# Runs Maven on a private copy of the work tree, so that several developers can build at once:
# build/test.sh NAME [maven args...]   e.g. build/test.sh core -Dtest=SplashActivityTest test
set -uo pipefail
cd "$(dirname "$0")/.."
name=$1; shift
dest=/tmp/build-$name
mkdir -p $dest
# a changed pom.xml may change the unpacked libraries: start that copy afresh
cmp -s pom.xml $dest/pom.xml || rm -rf $dest/target
rsync -a --delete --exclude target --exclude .git ./ $dest/
cd $dest && mvn -q -B "$@"
