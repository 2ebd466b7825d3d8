#!/usr/bin/env bash
# Starts the app under Robolectric as Android would (src/test/java/com/taltalia/eye/AppLauncher.java):
# the launcher activity of the manifest, with the real App; prints the texts on the screen and, on
# x86_64 (where Robolectric's native graphics loads), writes target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
exec mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Drobolectric.graphicsMode=$mode -Deye.devices="${EYE_DEVICES:-}" "$@"
