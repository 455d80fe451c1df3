#!/bin/bash
# Starts the SDK: builds it when needed, then runs Main on home/conf/jetty.xml (and any further
# .properties/.xml arguments) with the SDK jar as the Java agent. DCSDK_HOME may name another home.
cd "$(dirname "$0")"
JAR=sdk/target/sdk-2.0.0.jar
if [ ! -f "$JAR" ] || [ ! -f sdk/target/classpath.txt ]; then
  mvn -q -DskipTests install || exit 1
fi
SDK_HOME="${DCSDK_HOME:-$PWD/home}"
exec java -DDCSDK_HOME="$SDK_HOME" $JAVA_OPTS -javaagent:"$JAR" -cp "$JAR:$(cat sdk/target/classpath.txt)" \
  com.taobao.tae.sdk.platform.Main "$SDK_HOME/conf/jetty.xml" "$@"
