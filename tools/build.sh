#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and framework-res, the AARs as jars), builds and runs the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
python3 tools/aar.py install "$@"
mvn -B --no-transfer-progress "$@" test
