#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied into TARGET/aars.

Each AAR goes whole into TARGET/aar/<name>/ (res/ and AndroidManifest.xml for aapt); its
classes.jar and libs/*.jar are merged into TARGET/classes, so that this module's jar carries
them onto the app's class path (Maven puts no AAR on a class path itself).
"""
import io, os, shutil, sys, zipfile

target = sys.argv[1]
src, out, classes = (os.path.join(target, d) for d in ('aars', 'aar', 'classes'))
shutil.rmtree(out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)


def merge_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for info in jar.infolist():
            name = info.filename
            if info.is_dir() or name.endswith(('.SF', '.RSA', '.DSA', 'MANIFEST.MF', 'module-info.class')):
                continue
            path = os.path.join(classes, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(jar.read(info))


for aar in sorted(os.listdir(src)):
    if not aar.endswith('.aar'):
        continue
    dest = os.path.join(out, aar[:-4])
    with zipfile.ZipFile(os.path.join(src, aar)) as z:
        z.extractall(dest)
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                merge_jar(z.read(name))
print('unpacked', len(os.listdir(out)), 'AARs')
