#!/usr/bin/env bash
# Starts MP3Player on the phone (MicroEmulator's window), with the media server stand-in
# serving the folder media/ on 127.0.0.1:8765 as the phone's HTTP proxy. Arguments go to MicroEmulator.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
mkdir -p media
java -cp "$CP" MediaServer media 8765 &
trap "kill $!" EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8765 -cp "$CP" PhoneLauncher "$@"
