#!/usr/bin/env bash
# Starts the app: the backend stand-in on 127.0.0.1, the app's "host" setting pointed at it, and the
# launcher activity under Robolectric, following each screen it opens and printing what each shows
# (src/start/java/com/dorrino/college/StartApp.java). Where the machine draws (x86_64), PNGs of the
# screens go to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
bash build/test.sh -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Drobolectric.graphicsMode=$mode -DtrimStackTrace=false -Dsurefire.printSummary=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false
