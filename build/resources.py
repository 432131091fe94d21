#!/usr/bin/env python3
"""Packages the plug-in's resources (src/main/res) with aapt, pinned to R.java.

R.java is the compiled R of the plug-in and keeps its numbers (package id 0x23).
aapt 1 always writes package id 0x7f, so: a first aapt run finds the names the
resources define; public.xml pins each one to its R.java id; a second run packages;
then the package id and every 0x7f reference in resources.arsc and the compiled XML
files become 0x23. aapt's R must equal R.java but for the package byte.
The host's resources the code names by number (stubs/res, stubs/res-app) become small apks on
the test class path, which the host stand-in (com.yy.mobile.ui.HostUi) adds to the asset manager.
Last, com/android/tools/test_config.properties tells Robolectric where the apk is.

usage: resources.py <project dir> <build dir>
"""
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.yy.mobile.plugin.im"
R_PATH = "src/main/java/com/yy/mobile/plugin/im/R.java"


def read_r(path):
    """{(type, name): value} of an R.java file."""
    entries, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind:
            entries[(kind, m.group(1))] = int(m.group(2), 0)
    return entries


def aapt(project, res_dirs, apk, gen):
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay",
           "-M", os.path.join(project, "src/main/AndroidManifest.xml"),
           "-I", FRAMEWORK, "-F", apk, "-m", "-J", gen]
    for d in res_dirs:
        cmd += ["-S", d]
    subprocess.run(cmd, check=True)
    return read_r(os.path.join(gen, *PACKAGE.split("."), "R.java"))


def write_public(path, names, wanted):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
        for kind, name in sorted(names):
            if kind == "id":
                out.write('  <item type="id" name="%s"/>\n' % name)
            value = (wanted[(kind, name)] & 0x00FFFFFF) | 0x7F000000
            out.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
        out.write("</resources>\n")


PACKAGE_ID = [0x23]  # the package id set_package_id writes


def fix(value):
    return (value & 0x00FFFFFF) | (PACKAGE_ID[0] << 24) if value >> 24 == 0x7F else value


def fix_value(buf, at):
    """Res_value at `at`: u16 size, u8 res0, u8 type, u32 data."""
    if buf[at + 3] in (0x01, 0x02, 0x07, 0x08):  # reference, attribute, dynamic both
        struct.pack_into("<I", buf, at + 4, fix(struct.unpack_from("<I", buf, at + 4)[0]))


def fix_u32(buf, at):
    struct.pack_into("<I", buf, at, fix(struct.unpack_from("<I", buf, at)[0]))


def fix_type_chunk(buf, start):
    header_size, = struct.unpack_from("<H", buf, start + 2)
    count, entries_start = struct.unpack_from("<II", buf, start + 12)
    for i in range(count):
        offset, = struct.unpack_from("<I", buf, start + header_size + 4 * i)
        if offset == 0xFFFFFFFF:
            continue
        entry = start + entries_start + offset
        size, flags = struct.unpack_from("<HH", buf, entry)
        if flags & 0x0001:  # map entry: parent, count, then (name, Res_value) pairs
            fix_u32(buf, entry + 8)
            n, = struct.unpack_from("<I", buf, entry + 12)
            for j in range(n):
                pair = entry + size + 12 * j
                fix_u32(buf, pair)
                fix_value(buf, pair + 4)
        else:
            fix_value(buf, entry + size)


def fix_arsc(data):
    buf = bytearray(data)
    _, header_size, total = struct.unpack_from("<HHI", buf, 0)
    pos = header_size
    while pos < total:
        kind, hsize, size = struct.unpack_from("<HHI", buf, pos)
        if kind == 0x0200:  # package
            struct.pack_into("<I", buf, pos + 8, PACKAGE_ID[0])
            inner = pos + hsize
            while inner < pos + size:
                ikind, _, isize = struct.unpack_from("<HHI", buf, inner)
                if ikind == 0x0201:
                    fix_type_chunk(buf, inner)
                inner += isize
        pos += size
    return bytes(buf)


def fix_xml(data):
    buf = bytearray(data)
    _, header_size, total = struct.unpack_from("<HHI", buf, 0)
    pos = header_size
    while pos < total:
        kind, hsize, size = struct.unpack_from("<HHI", buf, pos)
        if kind == 0x0180:  # resource map
            for at in range(pos + hsize, pos + size, 4):
                fix_u32(buf, at)
        elif kind == 0x0102:  # start element
            ext = pos + hsize
            attr_start, attr_size, attr_count = struct.unpack_from("<HHH", buf, ext + 8)
            for i in range(attr_count):
                fix_value(buf, ext + attr_start + attr_size * i + 12)
        elif kind == 0x0104:  # CDATA
            fix_value(buf, pos + hsize + 4)
        pos += size
    return bytes(buf)


def set_package_id(src, dst, package_id=0x23):
    PACKAGE_ID[0] = package_id
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, "w") as zout:
        for info in zin.infolist():
            data = zin.read(info)
            if info.filename == "resources.arsc":
                data = fix_arsc(data)
            elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                data = fix_xml(data)
            zout.writestr(info, data)


def main(project, build):
    work = os.path.join(build, "res-build")
    shutil.rmtree(work, ignore_errors=True)
    res = os.path.join(project, "src/main/res")
    pinned = os.path.join(work, "pinned")
    wanted = read_r(os.path.join(project, R_PATH))

    defined = aapt(project, [res], os.path.join(work, "first.apk"), os.path.join(work, "gen1"))
    unknown = sorted(k for k in defined if k not in wanted)
    if unknown:
        sys.exit("resources not in R.java (add them there, next free number): %s" % unknown)
    write_public(os.path.join(pinned, "values", "public.xml"), defined, wanted)

    raw = os.path.join(work, "pinned.apk")
    made = aapt(project, [res, pinned], raw, os.path.join(work, "gen2"))
    wrong = sorted(k for k, v in made.items() if wanted.get(k) != fix(v))
    if wrong:
        sys.exit("aapt's R differs from R.java: %s" % wrong)
    missing = len(wanted) - len(made)
    print("resources: %d of R.java's %d entries packaged" % (len(made), len(wanted)))
    if missing:
        print("resources: %d R.java entries have no resource yet" % missing)

    apk = os.path.join(build, "im-res.apk")
    set_package_id(raw, apk)
    host_resources(project, work, os.path.join(build, "test-classes"))
    config = os.path.join(build, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write("android_resource_apk=%s\n" % apk)
        out.write("android_custom_package=%s\n" % PACKAGE)
        out.write("android_merged_manifest=%s\n"
                  % os.path.join(project, "src/main/AndroidManifest.xml"))


def host_resources(project, work, classes):
    """The host's resources the code names by number (ids pinned in each folder's public.xml), on the
    test class path, where the host stand-in finds them: stubs/res as host-res.apk (package id 0x24),
    stubs/res-app as host-app-res.apk (the host app's own package, 0x7f)."""
    os.makedirs(classes, exist_ok=True)
    for folder, name, package_id in (("res", "host-res.apk", 0x24), ("res-app", "host-app-res.apk", 0x7F)):
        manifest = os.path.join(work, folder, "AndroidManifest.xml")
        os.makedirs(os.path.dirname(manifest), exist_ok=True)
        with open(manifest, "w") as out:
            out.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.yy.mobile.%s"/>\n'
                      % folder.replace("-", ""))
        raw = os.path.join(work, folder, name)
        subprocess.run(["aapt", "package", "-f", "-M", manifest, "-I", FRAMEWORK, "-F", raw,
                        "-S", os.path.join(project, "stubs", folder)], check=True)
        set_package_id(raw, os.path.join(classes, name), package_id)


if __name__ == "__main__":
    main(os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2]))
