#!/usr/bin/env bash
# Starts the Parse server stand-in: PostgreSQL 15 with PostGIS in a data folder of its own (port 5433),
# then parse-server in the background on 127.0.0.1:1337; waits until it answers and seeds it once.
# The database and the stored files share one state folder per checkout, so they come and go together.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
pgbin=/usr/lib/postgresql/15/bin
state=${WASTEAPP_STATE:-/tmp/wasteapp-$(echo "$here" | md5sum | cut -c1-8)}
pgdata=$state/pg
pgport=5433
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

if [ ! -f "$pgdata/PG_VERSION" ]; then
  mkdir -p "$pgdata"
  [ "$(id -u)" = 0 ] && chown postgres "$pgdata"
  as_postgres "$pgbin/initdb" -D "$pgdata" -U postgres -A trust >/dev/null
fi
if ! as_postgres "$pgbin/pg_ctl" -D "$pgdata" status >/dev/null 2>&1; then
  as_postgres "$pgbin/pg_ctl" -D "$pgdata" -o "-p $pgport -k /tmp -c listen_addresses=127.0.0.1" -l "$pgdata/server.log" -w start >/dev/null
fi
psql=(psql -h 127.0.0.1 -p "$pgport" -U postgres -qtA)
"${psql[@]}" -c "select 1 from pg_database where datname = 'wasteapp'" | grep -q 1 || "${psql[@]}" -c "create database wasteapp"
"${psql[@]}" -d wasteapp -c "create extension if not exists postgis" >/dev/null

cd "$here"
[ -d node_modules ] || npm ci --no-audit --no-fund >/dev/null
mkdir -p data
if ! curl -sf http://127.0.0.1:1337/parse/health >/dev/null 2>&1; then
  # the files adapter stores files under the working folder's files/
  (cd "$state" && DATABASE_URI="postgres://postgres@127.0.0.1:$pgport/wasteapp" exec nohup node "$here/index.js" >"$here/data/server.log" 2>&1) &
  echo $! >data/server.pid
  for _ in $(seq 1 60); do
    curl -sf http://127.0.0.1:1337/parse/health >/dev/null 2>&1 && break
    sleep 1
  done
  curl -sf http://127.0.0.1:1337/parse/health >/dev/null || { cat data/server.log; exit 1; }
fi
node seed.js
