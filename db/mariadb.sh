#!/usr/bin/env bash
# Installs Debian's mariadb-server when it is missing, starts it on localhost:3306 and creates the
# database and user that src/main/resources/config.yml names. Run as root.
set -e
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS identitycard;
CREATE USER IF NOT EXISTS 'identitycard'@'localhost' IDENTIFIED BY 'identitycard';
CREATE USER IF NOT EXISTS 'identitycard'@'%' IDENTIFIED BY 'identitycard';
GRANT ALL ON identitycard.* TO 'identitycard'@'localhost', 'identitycard'@'%';
SQL
