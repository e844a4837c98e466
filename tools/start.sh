#!/usr/bin/env bash
# Starts the app: MainActivity with the app's Application under Robolectric (native graphics);
# saves the screen to target/app-start.png and prints the texts on it. Builds first if needed.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
python3 tools/aar.py install
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@" | grep -v '^\[' || true
