#!/usr/bin/env bash
# Installe et démarre ce que la bibliothèque et ses tests demandent, sans risque si on le relance :
# MariaDB (root / root, schema.sql chargé) et le remplaçant de l'API cloud (stubs/) sur le port 80.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd > /dev/null || ! php -m 2> /dev/null | grep -q pdo_mysql; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server php-cli php-mysql
fi
mariadb-admin ping > /dev/null 2>&1 || service mariadb start
# root : mot de passe root (celui de renrovik.min), et toujours par le socket
mariadb -uroot -e "ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('root')"
mariadb -uroot < src/main/resources/schema.sql
if ! curl -s -o /dev/null -X POST http://localhost/api_synchro/; then
    nohup php -S localhost:80 -t stubs > /tmp/api_synchro.log 2>&1 &
    for i in $(seq 20); do curl -s -o /dev/null -X POST http://localhost/api_synchro/ && break; sleep 0.5; done
    curl -s -o /dev/null -X POST http://localhost/api_synchro/
fi
