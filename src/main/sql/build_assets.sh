#!/bin/sh
# Builds the bundled main database src/main/assets/en/main.sqlite from main.sql.
# en/ is the fallback every other language ends in (CopyDatabaseService, MainMenu).
set -e
cd "$(dirname "$0")"
out=../assets/en/main.sqlite
mkdir -p ../assets/en
rm -f "$out"
python3 -c 'import sqlite3, sys
db = sqlite3.connect(sys.argv[1])
db.executescript(open(sys.argv[2], encoding="utf-8").read())
db.commit()
db.execute("VACUUM")
db.close()' "$out" main.sql
