#!/usr/bin/env bash
# Stops the Parse server stand-in and its PostgreSQL.
here=$(cd "$(dirname "$0")" && pwd)
pgdata=${WASTEAPP_STATE:-/tmp/wasteapp-$(echo "$here" | md5sum | cut -c1-8)}/pg
[ -f "$here/data/server.pid" ] && kill "$(cat "$here/data/server.pid")" 2>/dev/null && rm -f "$here/data/server.pid"
if [ "$(id -u)" = 0 ]; then
  runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$pgdata" -m fast stop >/dev/null 2>&1
else
  /usr/lib/postgresql/15/bin/pg_ctl -D "$pgdata" -m fast stop >/dev/null 2>&1
fi
exit 0
