# Build step: unpacks the AARs, compiles the resources with aapt v1 into R and a resource APK.
import os, re, shutil, subprocess, sys, zipfile
from pathlib import Path

T = Path("target").resolve()
APP = "com.zalrora.acss"
work, gen = T / "res", T / "gen"
shutil.rmtree(work, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
res, pkgs = [Path("src/main/res").resolve()], set()

def patch(xml):
    xml = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', xml)
    xml = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', xml)
    return re.sub(r'<attr (format="[^"]*" )?(name="android:\w+")( format="[^"]*")?', r'<attr \2', xml)

for line in open(sys.argv[1]):
    f = line.strip().split(" ")[0].split(":")
    if len(f) < 6 or f[2] != "aar":
        continue
    out = T / ("test-classes" if f[4] == "test" else "classes")
    with zipfile.ZipFile(f[5]) as aar:
        for name in aar.namelist():
            if name == "classes.jar" or re.match(r"libs/[^/]+\.jar$", name):
                with zipfile.ZipFile(aar.open(name)) as jar:
                    for e in jar.namelist():
                        if not re.search(r"module-info\.class$|^META-INF/.*\.(SF|RSA|DSA)$", e):
                            jar.extract(e, out)
            elif name.startswith("res/") and not name.endswith("/"):
                dest = work / f[1] / name
                dest.parent.mkdir(parents=True, exist_ok=True)
                data = aar.read(name)
                dest.write_bytes(patch(data.decode()).encode() if name.endswith(".xml") else data)
        pkgs.add(re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1))
        if (work / f[1] / "res").exists():
            res.append(work / f[1] / "res")

ids = set()
for d in res:
    for x in d.rglob("*.xml"):
        ids |= set(re.findall(r'(?<![\w:])@\+?id/(\w+)', x.read_text()))
(work / "ids/values").mkdir(parents=True)
(work / "ids/values/ids.xml").write_text("<resources>%s</resources>" % "".join(
    '<item type="id" name="%s"/>' % i for i in sorted(ids)))
res.append(work / "ids")

gen.mkdir()
subprocess.check_call(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
    "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", str(gen), "-F", str(T / "resources.ap_")]
    + [a for d in res for a in ("-S", str(d))])
r = gen / APP.replace(".", "/") / "R.java"
src = re.sub(r"public static final class (\w+)", r"public static class \1", r.read_text())
r.write_text(src)
nested = re.findall(r"public static class (\w+)", src)
for p in pkgs - {APP}:
    d = gen / p.replace(".", "/")
    d.mkdir(parents=True, exist_ok=True)
    (d / "R.java").write_text("package %s; public final class R {%s}" % (p, "".join(
        " public static final class %s extends %s.R.%s {}" % (n, APP, n) for n in nested)))
subprocess.check_call(["javac", "-nowarn", "-d", str(T / "classes")] + [str(p) for p in gen.rglob("*.java")])
cfg = T / "test-classes/com/android/tools"
cfg.mkdir(parents=True, exist_ok=True)
(cfg / "test_config.properties").write_text("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
    % (Path("src/main/AndroidManifest.xml").resolve(), T / "resources.ap_", APP))
