#!/usr/bin/env bash
# Starts the server stand-in on a free local port and the app from MainActivity under Robolectric,
# pointed at it, then prints the path of a PNG of the page given as $1 (default PACK).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -ntp test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dpagina="${1:-PACK}"
