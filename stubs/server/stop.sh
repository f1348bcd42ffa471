#!/usr/bin/env bash
# Stops what start.sh started (the local stand-ins for the Otter app's backend and outside servers), by PID.
# Data stays in ${OTTER_BACKEND_DIR:-/tmp/otter-backend}; delete that folder for a fresh backend.
set -uo pipefail
STATE="${OTTER_BACKEND_DIR:-/tmp/otter-backend}"
if [ -f "$STATE/server.pid" ]; then
  pid="$(cat "$STATE/server.pid")"
  if kill -0 "$pid" 2>/dev/null; then
    kill -TERM "$pid"
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    kill -0 "$pid" 2>/dev/null && kill -KILL "$pid"
  fi
  rm -f "$STATE/server.pid"
fi
if [ -f "$STATE/pgdata/postmaster.pid" ]; then
  su postgres -s /bin/sh -c "/usr/lib/postgresql/15/bin/pg_ctl -D '$STATE/pgdata' -m fast -w stop" >/dev/null 2>&1
fi
echo "[otter-backend] stopped"
