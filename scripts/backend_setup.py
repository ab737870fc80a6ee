#!/usr/bin/env python3
"""Makes the stand-in backend's folder BUILDDIR/backend (prebuild.py runs this; nothing in it is committed):

  hosts       every host that an https:// or http:// URL in the sources names -> one loopback address
              (127.x.y.1, x.y from the build folder, so two builds on one machine don't share a server)
  server.p12  a self-signed certificate whose SANs list those hosts, with its key (the server's)
  trust.p12   that certificate alone (the app's -Djavax.net.ssl.trustStore)
  aes.key     a random 16-character key that cheung.aescheck.Check and the server both read
  seed/       a copy of stubs/backend/seed/*.json, the areas' seed records

usage: backend_setup.py BUILDDIR
"""
import hashlib, os, random, re, shutil, string, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
PASSWORD = "changeit"


def hosts_in_sources():
    hosts = set()
    for top in ["src/main/java", "stubs/java", "src/main/res"]:
        for dirpath, _, names in os.walk(os.path.join(ROOT, top)):
            for n in names:
                if n.endswith((".java", ".kt", ".xml")):
                    text = open(os.path.join(dirpath, n), encoding="utf-8", errors="replace").read()
                    hosts.update(h.lower() for h in re.findall(r"https?://([A-Za-z0-9][A-Za-z0-9.-]*[A-Za-z0-9])", text))
    hosts.discard("schemas.android.com")
    return sorted(h for h in hosts if "." in h and not re.match(r"^[0-9.]+$", h))


def main():
    build = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target"))
    out = os.path.join(build, "backend")
    os.makedirs(out, exist_ok=True)
    digest = hashlib.sha1(build.encode()).digest()
    address = "127.%d.%d.1" % (digest[0], digest[1])
    hosts = hosts_in_sources()
    hosts_text = "".join("%s %s\n" % (address, h) for h in hosts)
    hosts_file = os.path.join(out, "hosts")
    old = open(hosts_file).read() if os.path.exists(hosts_file) else None
    key_file = os.path.join(out, "aes.key")
    if not os.path.exists(key_file):
        with open(key_file, "w") as f:
            f.write("".join(random.SystemRandom().choice(string.ascii_letters + string.digits) for _ in range(16)))
    shutil.rmtree(os.path.join(out, "seed"), ignore_errors=True)
    if os.path.isdir(os.path.join(ROOT, "stubs/backend/seed")):
        shutil.copytree(os.path.join(ROOT, "stubs/backend/seed"), os.path.join(out, "seed"))
    server, trust = os.path.join(out, "server.p12"), os.path.join(out, "trust.p12")
    if old == hosts_text and os.path.exists(server) and os.path.exists(trust):
        return
    for f in (server, trust):
        if os.path.exists(f):
            os.remove(f)
    san = ",".join("dns:" + h for h in hosts)
    keytool = ["keytool", "-noprompt", "-storepass", PASSWORD]
    subprocess.run(keytool + ["-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                              "-validity", "3650", "-dname", "CN=stand-in backend", "-ext", "SAN=" + san,
                              "-storetype", "PKCS12", "-keystore", server], check=True, capture_output=True)
    cert = os.path.join(out, "backend.crt")
    subprocess.run(keytool + ["-exportcert", "-rfc", "-alias", "backend", "-keystore", server, "-file", cert],
                   check=True, capture_output=True)
    subprocess.run(keytool + ["-importcert", "-alias", "backend", "-file", cert, "-storetype", "PKCS12",
                              "-keystore", trust], check=True, capture_output=True)
    with open(hosts_file, "w") as f:
        f.write(hosts_text)
    print("backend_setup: %d hosts -> %s, certificate in %s" % (len(hosts), address, out))


if __name__ == "__main__":
    main()
