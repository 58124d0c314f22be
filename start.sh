#!/usr/bin/env bash
# Starts MariaDB, then the stand-in server with the plug-in's jar; the server reads console lines
# from standard input and keeps its data under plugins/ in the working folder.
set -e
here=$(cd "$(dirname "$0")" && pwd)
bash "$here/db/mariadb.sh"
if [ ! -f "$here/target/IdentityCard.jar" ] || [ ! -d "$here/stubs/target/lib" ]; then
  mvn -q -B -f "$here/stubs/pom.xml" install >&2
  mvn -q -B -f "$here/pom.xml" package -DskipTests >&2
fi
exec java -cp "$here/stubs/target/bukkit-standin.jar:$here/stubs/target/lib/*" standin.ConsoleServer "$here/target/IdentityCard.jar"
