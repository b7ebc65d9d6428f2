#!/usr/bin/env bash
# The README's start command: starts the Parse server stand-in, then has Robolectric (the app's host)
# launch the app: SpotApp, the splash screen, its texts printed and a screenshot in target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/parse-server/start.sh
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
cat target/surefire-reports/studio.solsanor.wasteapp.AppLauncher-output.txt 2>/dev/null | grep -v "^\[Robolectric\]" || true
