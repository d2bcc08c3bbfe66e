#!/usr/bin/env bash
# Installs what is missing and starts, on 127.0.0.1 only, every host that the tests and the
# example need. Safe to run again: it starts only what is not running, and prints what it started.
set -euo pipefail
cd "$(dirname "$0")"
STUBS=$(pwd)
RUN=/tmp/brisarix-hosts
mkdir -p "$RUN"

started() { echo "started: $*"; }
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() { for _ in $(seq 1 60); do listening "$1" && return 0; sleep 1; done; echo "port $1 did not open" >&2; return 1; }

# Debian packages
packages="chromium chromium-driver xvfb openbox mariadb-server postgresql openssh-server vsftpd"
missing=""
for p in $packages; do dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"; done
if [ -n "$missing" ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends $missing
fi

# WebDriver server: chromedriver as an unprivileged user (Chromium refuses root without
# --no-sandbox) on a real display, Xvfb :99 with openbox so that maximize works.
export DISPLAY=:99
if ! pgrep -f '^Xvfb :99' >/dev/null; then
	rm -f /tmp/.X99-lock /tmp/.X11-unix/X99
	nohup Xvfb :99 -screen 0 1920x1080x24 -nolisten tcp >"$RUN/xvfb.log" 2>&1 &
	for _ in $(seq 1 30); do [ -e /tmp/.X11-unix/X99 ] && break; sleep 0.5; done
	started "Xvfb :99"
fi
if ! pgrep -x openbox >/dev/null; then
	nohup openbox >"$RUN/openbox.log" 2>&1 &
	started "openbox on :99"
fi
mkdir -p "$RUN/chrome-home" && chown nobody:nogroup "$RUN/chrome-home"
chromedriver_as_nobody() {
	nohup setpriv --reuid=nobody --regid=nogroup --clear-groups env HOME="$RUN/chrome-home" DISPLAY=:99 \
		chromedriver "$@" >"$RUN/chromedriver-$1.log" 2>&1 &
}
# The WebDriver hub (also the stand-in for the Android and iPhone servers)
if ! listening 4444; then
	chromedriver_as_nobody --port=4444 --url-base=/wd/hub
	wait_for 4444
	started "chromedriver on 127.0.0.1:4444/wd/hub"
fi
# The plain stand-in for the Winium desktop driver: same protocol, no /wd/hub
if ! listening 9999; then
	chromedriver_as_nobody --port=9999
	wait_for 9999
	started "chromedriver on 127.0.0.1:9999 (Winium stand-in)"
fi

# --- SQL databases ---
# MariaDB (Debian's config binds 127.0.0.1) and PostgreSQL (told to listen on 127.0.0.1 only),
# each with the database brisarix and the user brisarix/brisarix of application.properties.
if ! listening 3306; then
	service mariadb start >/dev/null
	wait_for 3306
	started "MariaDB on 127.0.0.1:3306"
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS brisarix; CREATE USER IF NOT EXISTS 'brisarix'@'127.0.0.1' IDENTIFIED BY 'brisarix';
	GRANT ALL ON brisarix.* TO 'brisarix'@'127.0.0.1'"
if ! listening 5432; then
	pg_ctlcluster -o "-c listen_addresses=127.0.0.1" $(pg_lsclusters -h | awk 'NR==1 {print $1, $2}') start
	wait_for 5432
	started "PostgreSQL on 127.0.0.1:5432"
fi
pgsql() { (cd / && runuser -u postgres -- psql -qtAc "$1"); }
[ -n "$(pgsql "SELECT 1 FROM pg_roles WHERE rolname = 'brisarix'")" ] || pgsql "CREATE ROLE brisarix LOGIN PASSWORD 'brisarix'"
[ -n "$(pgsql "SELECT 1 FROM pg_database WHERE datname = 'brisarix'")" ] || pgsql "CREATE DATABASE brisarix OWNER brisarix"


# --- SSH/SFTP and FTP ---
# The test user of both, with a password (the sftp.* settings)
id brisarix >/dev/null 2>&1 || useradd -m -s /bin/bash brisarix
echo brisarix:brisarix | chpasswd
if ! listening 22; then
	ssh-keygen -A >/dev/null && mkdir -p /run/sshd
	/usr/sbin/sshd -o ListenAddress=127.0.0.1 -o PasswordAuthentication=yes
	wait_for 22
	started "sshd (SFTP) on 127.0.0.1:22"
fi
# FTPUtility checks the host key: put this host's into the known_hosts file of the user who runs
# the tests (kinds that JSch reads).
mkdir -p ~/.ssh
ssh-keygen -R 127.0.0.1 >/dev/null 2>&1 || true
ssh-keyscan -t ecdsa,rsa 127.0.0.1 2>/dev/null >>~/.ssh/known_hosts
if ! listening 21; then
	mkdir -p /var/run/vsftpd/empty
	nohup vsftpd /etc/vsftpd.conf -olisten=YES -olisten_ipv6=NO -olisten_address=127.0.0.1 -olocal_enable=YES -owrite_enable=YES \
		>"$RUN/vsftpd.log" 2>&1 &
	wait_for 21
	started "vsftpd on 127.0.0.1:21"
fi

# Stand-ins written in Java (stubs/src), built here and started when their port is closed. They
# run from a copy of the jar, so a later build of the project does not pull it from under them.
mvn -q -B package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp target/stubs-1.0-SNAPSHOT.jar "$RUN/stubs.jar.new" && mv "$RUN/stubs.jar.new" "$RUN/stubs.jar"
CP="$RUN/stubs.jar:$(cat target/classpath.txt)"
java_host() { # port name java-arguments...
	local port=$1 name=$2
	shift 2
	if ! listening "$port"; then
		nohup java -cp "$CP" "$@" >"$RUN/$name.log" 2>&1 &
		wait_for "$port"
		started "$name on 127.0.0.1:$port"
	fi
}
# MongoDB: mongo-java-server, in memory
java_host 27017 mongodb com.brisarix.stubs.MongoStub 27017
# SMTP (and IMAP on 3143, to read the mail back): GreenMail standalone, any user accepted
java_host 3025 smtp -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.hostname=127.0.0.1 \
	-Dgreenmail.auth.disabled com.icegreen.greenmail.standalone.GreenMailStandaloneRunner
# --- Jira and Mantis stand-ins ---
# Jira (REST) and Mantis (SOAP MantisConnect): port, user, password, folder of the issues they store
java_host 8090 jira com.brisarix.stubs.JiraStub 8090 brisarix brisarix "$RUN/jira"
java_host 8091 mantis com.brisarix.stubs.MantisStub 8091 brisarix brisarix "$RUN/mantis"
# --- TestLink stand-in ---
# TestLink: XML-RPC stand-in at the API path, with the developer key of the settings; it stores
# each reported result and its attachments under $RUN/testlink
java_host 8092 testlink com.brisarix.stubs.TestLinkStub 8092 brisarixdevkey "$RUN/testlink"
