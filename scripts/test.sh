#!/usr/bin/env bash
# The README's test command: starts the Parse server stand-in, builds the app and runs its Robolectric tests.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/parse-server/start.sh
mvn -B test
