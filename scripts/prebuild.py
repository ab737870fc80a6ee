#!/usr/bin/env python3
"""Build steps that Maven has no plug-in for; pom.xml runs this in generate-sources.

usage: prebuild.py BUILDDIR

1. Unpacks each AAR that maven-dependency-plugin copied to BUILDDIR/aar: its classes.jar (and libs/*.jar)
   into BUILDDIR/classes, its res/ for aapt.
2. Gathers the sources to compile into BUILDDIR/build-src: src/main/java, stubs/java and stubs/backend (the
   stand-in backend, package backend), less the files that build-excludes.txt names (a path, or a folder ending
   in '/'). Before that, scripts/backend_setup.py makes the stand-in backend's folder BUILDDIR/backend.
3. Runs Debian's aapt: R for the app, for every R package the code imports and for every AAR, and the
   resource package that Robolectric reads (BUILDDIR/resources.ap_, named in test_config.properties).
"""
import os, re, shutil, struct, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target"))
APP_PACKAGE = "com.melnelix.peiyinkuangjapanese"
# other R packages that the app's code imports
EXTRA_R_PACKAGES = ["com.telriro.commonlib", "com.lzy.imagepicker", "com.just.agentweb"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SOURCE_ROOTS = ["src/main/java", "stubs/java", "stubs/backend"]
RES_ROOTS = ["src/main/res", "stubs/res"]


# Served AARs still built against the old support library (SmartRefreshLayout) get their class references
# pointed at AndroidX, as Android's jetifier does.
JETIFY = {
    "android/support/annotation/": "androidx/annotation/",
    "android/support/design/widget/AppBarLayout": "com/google/android/material/appbar/AppBarLayout",
    "android/support/design/widget/CoordinatorLayout": "androidx/coordinatorlayout/widget/CoordinatorLayout",
    "android/support/v4/content/ContextCompat": "androidx/core/content/ContextCompat",
    "android/support/v4/view/NestedScrolling": "androidx/core/view/NestedScrolling",
    "android/support/v4/view/ScrollingView": "androidx/core/view/ScrollingView",
    "android/support/v4/view/ViewCompat": "androidx/core/view/ViewCompat",
    "android/support/v4/view/ViewPager": "androidx/viewpager/widget/ViewPager",
    "android/support/v4/view/animation/": "androidx/interpolator/view/animation/",
    "android/support/v4/widget/NestedScrollView": "androidx/core/widget/NestedScrollView",
    "android/support/v7/widget/RecyclerView": "androidx/recyclerview/widget/RecyclerView",
}
JETIFY_RE = re.compile("|".join(re.escape(k) for k in JETIFY).encode())


def jetify(data):
    """Rewrites the constant pool's UTF-8 entries of a class file with JETIFY."""
    if not JETIFY_RE.search(data):
        return data
    out, pos = bytearray(data[:10]), 10
    count = struct.unpack(">H", data[8:10])[0]
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = JETIFY_RE.sub(lambda m: JETIFY[m.group(0).decode()].encode(), data[pos + 3:pos + 3 + length])
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[pos:pos + size]
            pos += size
            i += 1 if tag in (5, 6) else 0
        i += 1
    return bytes(out + data[pos:])


def unpack_aars():
    aar_dir, out = os.path.join(BUILD, "aar"), os.path.join(BUILD, "aar-x")
    classes = os.path.join(BUILD, "classes")
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        if not name.endswith(".aar"):
            continue
        dest = os.path.join(out, name[:-4])
        if not os.path.isdir(dest):
            with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
                z.extractall(dest)
            # aapt (v1) does not know the <id name=".."/> tag of aapt2
            for values in [d for d in os.listdir(os.path.join(dest, "res"))] if os.path.isdir(os.path.join(dest, "res")) else []:
                vdir = os.path.join(dest, "res", values)
                if values.startswith("values"):
                    for f in os.listdir(vdir):
                        p = os.path.join(vdir, f)
                        text = open(p, encoding="utf-8").read()
                        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                        if fixed != text:
                            open(p, "w", encoding="utf-8").write(fixed)
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        marker = os.path.join(classes, ".jetified-" + name)
        for jar in jars if not os.path.exists(marker) else []:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.startswith("META-INF/") or member.endswith("/"):
                            continue
                        target = os.path.join(classes, member)
                        os.makedirs(os.path.dirname(target), exist_ok=True)
                        data = z.read(member)
                        with open(target, "wb") as f:
                            f.write(jetify(data) if member.endswith(".class") else data)
        open(marker, "w").close()
        if os.path.isdir(os.path.join(dest, "res")):
            res_dirs.append(os.path.join(dest, "res"))
        manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    return res_dirs, packages


def read_excludes():
    path = os.path.join(ROOT, "build-excludes.txt")
    lines = open(path, encoding="utf-8").read().splitlines() if os.path.isfile(path) else []
    return [l.strip() for l in lines if l.strip() and not l.strip().startswith("#")]


def gather_sources():
    excludes = read_excludes()
    files = set(e for e in excludes if not e.endswith("/"))
    folders = tuple(e for e in excludes if e.endswith("/"))
    dest_root = os.path.join(BUILD, "build-src")
    shutil.rmtree(dest_root, ignore_errors=True)
    count = 0
    for root in SOURCE_ROOTS:
        src_root = os.path.join(ROOT, root)
        for dirpath, _, names in os.walk(src_root):
            # classes compiled earlier from these folders may be stale or left out now
            old = os.path.join(BUILD, "classes", os.path.relpath(dirpath, src_root))
            if os.path.isdir(old) and os.path.relpath(dirpath, src_root) != ".":
                for f in os.listdir(old):
                    if f.endswith(".class") or f.endswith(".kotlin_module"):
                        os.remove(os.path.join(old, f))
            for n in names:
                if not (n.endswith(".java") or n.endswith(".kt")):
                    continue
                rel = os.path.relpath(os.path.join(dirpath, n), src_root).replace(os.sep, "/")
                if rel in files or rel.startswith(folders):
                    continue
                target = os.path.join(dest_root, rel)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                shutil.copy2(os.path.join(dirpath, n), target)
                count += 1
    print(f"prebuild: {count} source files to compile")
    return dest_root


def run_aapt(aar_res, aar_packages, gen_dir):
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "-J", gen_dir, "-M", manifest, "-I", FRAMEWORK,
           "--auto-add-overlay", "-F", os.path.join(BUILD, "resources.ap_")]
    for r in RES_ROOTS + aar_res:
        r = os.path.join(ROOT, r)
        if os.path.isdir(r):
            cmd += ["-S", r]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    extra = [p for p in dict.fromkeys(EXTRA_R_PACKAGES + aar_packages) if p != APP_PACKAGE]
    cmd += ["--extra-packages", ":".join(extra)]
    for package in [APP_PACKAGE] + extra:
        os.makedirs(os.path.join(gen_dir, *package.split(".")), exist_ok=True)
    subprocess.run(cmd, check=True)
    config = os.path.join(BUILD, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\n")
        f.write(f"android_resource_apk={os.path.join(BUILD, 'resources.ap_')}\n")
        f.write(f"android_merged_assets={assets}\n")
        f.write(f"android_custom_package={APP_PACKAGE}\n")


def main():
    shutil.rmtree(os.path.join(BUILD, "kotlin-classes"), ignore_errors=True)
    # the stand-in backend's hosts file, certificate and key (scripts/backend_setup.py)
    subprocess.run([sys.executable, os.path.join(ROOT, "scripts", "backend_setup.py"), BUILD], check=True)
    aar_res, aar_packages = unpack_aars()
    gen = gather_sources()
    run_aapt(aar_res, aar_packages, gen)


if __name__ == "__main__":
    main()
