#!/usr/bin/env bash
# Installs (where missing) and starts MariaDB, the billing server, and PostgreSQL, the export database,
# then loads db/*.sql. Running it again does no harm.
set -euo pipefail
cd "$(dirname "$0")"

missing=""
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || missing="$missing mariadb-server"
command -v pg_ctlcluster >/dev/null 2>&1 || missing="$missing postgresql"
if [ -n "$missing" ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing
fi

service mariadb start
service postgresql start
for i in $(seq 30); do
  mariadb -e 'select 1' >/dev/null 2>&1 && su postgres -c 'psql -qc "select 1"' >/dev/null 2>&1 && break
  sleep 1
done

mariadb < billing.sql
su postgres -c 'psql -q -v ON_ERROR_STOP=1' < exportdb.sql
