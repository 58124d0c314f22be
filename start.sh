#!/usr/bin/env bash
# Starts MariaDB, then the stand-in server with the plug-in's jar; the server reads console lines
# from standard input and keeps its data under plugins/ in the working folder.
set -e
here=$(cd "$(dirname "$0")" && pwd)
bash "$here/db/mariadb.sh"
if [ ! -f "$here/target/IdentityCard.jar" ] || [ ! -d "$here/stubs/target/lib" ]; then
  mvn -q -B -Dstyle.color=never -f "$here/stubs/pom.xml" install
  mvn -q -B -Dstyle.color=never -f "$here/pom.xml" package -DskipTests
fi
exec java -cp "$here/stubs/target/bukkit-standin.jar:$here/stubs/target/lib/*" standin.ConsoleServer "$here/target/IdentityCard.jar"
