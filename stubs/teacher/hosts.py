#!/usr/bin/env python3
"""The remote classroom's two hosts on this machine: an MQTT broker with TLS and a blob service.

- Debian's mosquitto on 127.0.0.1:8883 (the app connects to ssl://HOST:8883), TLS with a server
  certificate for 127.0.0.1/localhost signed by a CA made here at run time with openssl. The CA
  (ca.pem) is what a client must trust: the tests give it to the JVM as its trust store, the
  stand-in teacher passes it to its MQTT client.
- Azurite's blob service on 127.0.0.1:10000 (in memory), the blob endpoint and account SAS
  that the core-service stand-in's join-group answer names.

Either one that is already listening is used as it is, so a second run (another test class, or
the start command while this runs in another terminal) shares them; what this run started, it
stops when it is stopped. Certificates live in --dir (made once, kept, shared by such runs).
Prints "listening on mqtts://127.0.0.1:8883 and http://127.0.0.1:10000" when both are up, then
"ca: PATH". Needs mosquitto and openssl (apt), and `npm install` in this folder (azurite).

Start: python3 stubs/teacher/hosts.py [--dir /tmp/aclassone-classroom]
"""

import argparse
import fcntl
import os
import shutil
import signal
import socket
import subprocess
import sys
import tempfile
import time

HERE = os.path.dirname(os.path.abspath(__file__))
HOST = "127.0.0.1"


def listening(port):
    with socket.socket() as s:
        s.settimeout(0.5)
        return s.connect_ex((HOST, port)) == 0


def run(*cmd):
    subprocess.run(cmd, check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)


def make_certificates(folder):
    """CA and server certificate (SAN 127.0.0.1, localhost), made once under a lock."""
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, ".lock"), "w") as lock:
        fcntl.flock(lock, fcntl.LOCK_EX)
        if os.path.exists(os.path.join(folder, "server.pem")):
            return
        ext = os.path.join(folder, "server.ext")
        with open(ext, "w") as f:
            f.write("subjectAltName=IP:127.0.0.1,DNS:localhost\nbasicConstraints=CA:FALSE\n"
                    "keyUsage=digitalSignature,keyEncipherment\nextendedKeyUsage=serverAuth\n")
        p = lambda name: os.path.join(folder, name)
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
            "-subj", "/CN=Classroom test CA", "-keyout", p("ca.key"), "-out", p("ca.pem"))
        run("openssl", "req", "-newkey", "rsa:2048", "-nodes", "-subj", "/CN=127.0.0.1",
            "-keyout", p("server.key"), "-out", p("server.csr"))
        run("openssl", "x509", "-req", "-in", p("server.csr"), "-CA", p("ca.pem"), "-CAkey", p("ca.key"),
            "-CAcreateserial", "-days", "3650", "-extfile", ext, "-out", p("server.tmp"))
        os.rename(p("server.tmp"), p("server.pem"))


def start_broker(folder, port):
    conf = os.path.join(folder, "mosquitto.conf")
    with open(conf, "w") as f:
        f.write("listener %d %s\n" % (port, HOST)
                + "cafile %s\ncertfile %s\nkeyfile %s\n" % tuple(os.path.join(folder, n) for n in ("ca.pem", "server.pem", "server.key"))
                + "allow_anonymous true\npersistence false\nlog_dest stdout\n"
                + ("user root\n" if os.geteuid() == 0 else ""))
    mosquitto = shutil.which("mosquitto") or "/usr/sbin/mosquitto"
    return subprocess.Popen([mosquitto, "-c", conf], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)


def start_blob(port):
    azurite = os.path.join(HERE, "node_modules", ".bin", "azurite-blob")
    return subprocess.Popen([azurite, "--blobHost", HOST, "--blobPort", str(port), "--inMemoryPersistence",
                             "--extentMemoryLimit", "256", "--skipApiVersionCheck", "--loose", "--silent",
                             "--disableTelemetry"], cwd=tempfile.gettempdir(),
                            stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--dir", default=os.path.join(tempfile.gettempdir(), "aclassone-classroom"))
    parser.add_argument("--mqtt-port", type=int, default=8883)
    parser.add_argument("--blob-port", type=int, default=10000)
    parser.add_argument("--port", help="ignored (the ports are fixed by the app and the join answer)")
    cfg = parser.parse_args()

    make_certificates(cfg.dir)
    if not listening(cfg.blob_port) and not os.path.exists(os.path.join(HERE, "node_modules", ".bin", "azurite-blob")):
        sys.exit("azurite is missing: run `npm ci` in " + HERE)
    started = []
    if not listening(cfg.mqtt_port):
        started.append(start_broker(cfg.dir, cfg.mqtt_port))
    if not listening(cfg.blob_port):
        started.append(start_blob(cfg.blob_port))

    def stop(*_):
        for p in started:
            p.terminate()
        for p in started:
            try:
                p.wait(5)
            except subprocess.TimeoutExpired:
                p.kill()
        sys.exit(0)

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    deadline = time.time() + 30
    while not (listening(cfg.mqtt_port) and listening(cfg.blob_port)):
        if time.time() > deadline or any(p.poll() is not None for p in started):
            print("the broker or the blob service did not start", flush=True)
            stop()
        time.sleep(0.2)
    print("listening on mqtts://%s:%d and http://%s:%d" % (HOST, cfg.mqtt_port, HOST, cfg.blob_port), flush=True)
    print("ca: " + os.path.join(cfg.dir, "ca.pem"), flush=True)
    while True:
        time.sleep(3600)


if __name__ == "__main__":
    main()
