#!/usr/bin/env bash
# Starts the stand-ins for the Otter app's backend and the outside servers it calls (server.js) on 127.0.0.1:
# a private PostgreSQL + PostGIS cluster, parse-server with the app's cloud code, Nexmo Verify, Facebook pictures,
# the help API, the Conference API, Stripe tokens and NTP. Makes a certificate for the app's https names, a PKCS12 trust store
# (password otterpass) and a JVM hosts file, all in ${OTTER_BACKEND_DIR:-/tmp/otter-backend}.
# Usage, as root: bash stubs/server/start.sh   (installs what is missing; returns at once if already running)
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
STATE="${OTTER_BACKEND_DIR:-/tmp/otter-backend}"
export OTTER_BACKEND_DIR="$STATE" OTTER_PGPORT="${OTTER_PGPORT:-55432}"
PGBIN=/usr/lib/postgresql/15/bin
HTTPS_NAMES="api.parse.com graph.facebook.com api.nexmo.com conference-api.example velora.example api.stripe.com"
NAMES="$HTTPS_NAMES sg.pool.ntp.org pool.ntp.org nist-time-server.eoni.com time-nw.nist.gov"

log() { echo "[otter-backend] $*"; }
as_pg() { su postgres -s /bin/sh -c "$1"; }
healthy() {
  node -e "fetch('http://127.0.0.1:1337/1/health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"
}
running() { [ -f "$STATE/server.pid" ] && kill -0 "$(cat "$STATE/server.pid")" 2>/dev/null; }

if running && healthy; then
  log "already running (pid $(cat "$STATE/server.pid"))"
  exit 0
fi

if [ ! -x "$PGBIN/initdb" ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ] || ! command -v openssl >/dev/null; then
  log "installing postgresql-15, postgis, openssl"
  export DEBIAN_FRONTEND=noninteractive
  apt-get -o DPkg::Lock::Timeout=600 update -qq
  apt-get -o DPkg::Lock::Timeout=600 install -y -qq --no-install-recommends \
    postgresql-15 postgresql-15-postgis-3 openssl >/dev/null
fi
if [ ! -f "$HERE/node_modules/parse-server/package.json" ]; then
  log "npm ci"
  (cd "$HERE" && npm ci --ignore-scripts --no-audit --no-fund --loglevel=error)
fi

mkdir -p "$STATE/pgdata"
chown postgres:postgres "$STATE/pgdata"

# certificate for the https names, trust store and hosts file for the JVM
cat > "$STATE/cert.cnf" <<CNF
[req]
distinguished_name = dn
x509_extensions = v3
prompt = no
[dn]
CN = otter-local-backend
[v3]
basicConstraints = critical,CA:TRUE
keyUsage = critical,digitalSignature,keyEncipherment,keyCertSign
extendedKeyUsage = serverAuth
subjectAltName = $(for n in $HTTPS_NAMES localhost; do printf 'DNS:%s,' "$n"; done)IP:127.0.0.1
CNF
openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 825 -config "$STATE/cert.cnf" \
  -keyout "$STATE/server.key" -out "$STATE/server.crt" 2>/dev/null
rm -f "$STATE/truststore.p12"
keytool -importcert -noprompt -alias otter-local-backend -file "$STATE/server.crt" \
  -keystore "$STATE/truststore.p12" -storetype PKCS12 -storepass otterpass >/dev/null 2>&1
{
  echo "# JVM hosts file (-Djdk.net.hosts.file): every name the Otter app calls, served on this machine"
  echo "127.0.0.1 localhost $(hostname)"
  for n in $NAMES; do echo "127.0.0.1 $n"; done
} > "$STATE/hosts"

# private PostgreSQL cluster, loopback only (trust auth: a test cluster)
if [ ! -s "$STATE/pgdata/PG_VERSION" ]; then
  log "initdb"
  as_pg "$PGBIN/initdb -D '$STATE/pgdata' -U postgres -A trust -E UTF8 --locale=C.UTF-8 >/dev/null"
fi
if ! as_pg "$PGBIN/pg_ctl -D '$STATE/pgdata' status >/dev/null 2>&1"; then
  as_pg "$PGBIN/pg_ctl -D '$STATE/pgdata' -l '$STATE/pgdata/postgres.log' -w -t 60 \
    -o '-c listen_addresses=127.0.0.1 -p $OTTER_PGPORT -k $STATE/pgdata' start >/dev/null"
fi
PSQL="psql -X -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -p $OTTER_PGPORT -U postgres"
$PSQL -tAc "SELECT 1 FROM pg_roles WHERE rolname='parse'" | grep -q 1 || $PSQL -c "CREATE ROLE parse LOGIN PASSWORD 'parsepw'"
$PSQL -tAc "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 || $PSQL -c "CREATE DATABASE parse OWNER parse"
$PSQL -d parse -c "SET client_min_messages=warning; CREATE EXTENSION IF NOT EXISTS postgis"

# the server (https 443, http 80 and 1337, udp 123)
if ! running; then
  log "starting server"
  cd "$STATE"
  nohup node "$HERE/server.js" > "$STATE/server.log" 2>&1 < /dev/null &
  echo $! > "$STATE/server.pid"
fi
for _ in $(seq 1 120); do
  if healthy; then
    log "up (pid $(cat "$STATE/server.pid")); state in $STATE"
    exit 0
  fi
  running || { log "server died:"; tail -30 "$STATE/server.log"; exit 1; }
  sleep 0.5
done
log "not healthy after 60 s"; tail -30 "$STATE/server.log"; exit 1
