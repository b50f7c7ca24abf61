#!/bin/sh
# Stand-in for Taverna (stubs/): makes a provenance database at the given folder from
# schema.sql and sample-data.sql beside this script. Run "mvn package" first: it needs target/lib.
# Usage: sh stubs/make-sample-database.sh /path/to/t2-database
set -e
[ -n "$1" ] || { echo "usage: $0 /path/to/new/database" >&2; exit 1; }
here=$(dirname "$0")
cat "$here/schema.sql" "$here/sample-data.sql" |
  java -Dij.database="jdbc:derby:$1;create=true" -cp "$here/../target/lib/*" org.apache.derby.tools.ij
