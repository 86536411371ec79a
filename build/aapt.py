#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class path and links the
app's resources with the AARs' ones by Debian's aapt (aapt1), which writes R.java and the resource
package that Robolectric loads. The rewrites below are the aapt1 work-arounds that newer AARs need."""
import glob, os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
PACKAGE = "com.velnedor.aclassonemobile"


def unpack(aar, dest_classes):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(T, "aar", name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_values(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if not member.startswith("META-INF/"):
                        z.extract(member, dest_classes)
    return out


def fix_values(out):
    for path in glob.glob(os.path.join(out, "res", "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def package_of(out):
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def main():
    classes = os.path.join(T, "classes")
    test_classes = os.path.join(T, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    main_aars = sorted(glob.glob(os.path.join(T, "aars", "main", "*.aar")))
    names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(T, "aars", "test", "*.aar")))
                 if os.path.basename(a) not in names]
    unpacked = [unpack(a, classes) for a in main_aars]
    for a in test_aars:
        unpack(a, test_classes)

    ids = set()
    for out in unpacked:
        rtxt = os.path.join(out, "R.txt")
        if os.path.isfile(rtxt):
            with open(rtxt, encoding="utf-8") as f:
                ids.update(line.split()[2] for line in f if line.startswith("int id "))
    ids_dir = os.path.join(T, "aapt-ids", "values")
    os.makedirs(ids_dir, exist_ok=True)
    with open(os.path.join(ids_dir, "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids))
                + "</resources>\n")

    with_res = [o for o in unpacked if os.path.isdir(os.path.join(o, "res")) and os.listdir(os.path.join(o, "res"))]
    extra = sorted({package_of(o) for o in unpacked} - {PACKAGE})
    gen = os.path.join(T, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK]
    if os.path.isdir(os.path.join(ROOT, "src/main/res")):
        cmd += ["-S", os.path.join(ROOT, "src/main/res")]
    for o in with_res:
        cmd += ["-S", os.path.join(o, "res")]
    cmd += ["-S", os.path.dirname(ids_dir)]
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        cmd += ["-A", os.path.join(ROOT, "src/main/assets")]
    cmd += ["--extra-packages", ":".join(extra), "-J", gen, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)

    for r in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        with open(r, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r"(\n(\s*)public static final int ColorStateListItem_lStar\s*=\s*(\d+);)",
                     r"\1\n\2public static final int ColorStateListItem_android_lStar=\3;", text)
        if new != text:
            with open(r, "w", encoding="utf-8") as f:
                f.write(new)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, os.path.join(T, "resources.ap_"), PACKAGE))


if __name__ == "__main__":
    main()
