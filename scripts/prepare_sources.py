#!/usr/bin/env python3
"""Copies the sources that the build compiles into APP_TARGET/src-main.

usage: prepare_sources.py APP_TARGET

Every source under src/main/java is compiled except those that app/excluded-sources.txt lists
(one path a line, relative to src/main/java, then its reason), and the stand-in libraries in
stubs/android/ are compiled beside them. Empties APP_TARGET/classes. Prints how many of the first commit's sources are built.
"""
import os, shutil, subprocess, sys

target = sys.argv[1]
root = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
java = os.path.join(root, 'src', 'main', 'java')
out = os.path.join(target, 'src-main')

excluded = set()
with open(os.path.join(root, 'app', 'excluded-sources.txt'), encoding='utf-8') as f:
    for line in f:
        line = line.strip()
        if line and not line.startswith('#'):
            excluded.add(line.split()[0])

shutil.rmtree(out, ignore_errors=True)
# classes of files taken off the build since the last run must not stay on the class path
shutil.rmtree(os.path.join(target, 'classes'), ignore_errors=True)
sources = []
for base in (java, os.path.join(root, 'stubs', 'android')):
    for dirpath, _, files in os.walk(base):
        for fn in files:
            if fn.endswith(('.kt', '.java')):
                rel = os.path.relpath(os.path.join(dirpath, fn), base)
                if base == java and rel in excluded:
                    continue
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                shutil.copyfile(os.path.join(dirpath, fn), os.path.join(out, rel))
                if base == java:
                    sources.append(rel)

first = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], cwd=root,
                       capture_output=True, text=True).stdout.split()
listed = subprocess.run(['git', 'ls-tree', '-r', '--name-only', first[-1], 'src/main/java/'], cwd=root,
                        capture_output=True, text=True).stdout.split('\n') if first else []
originals = {os.path.relpath(p, 'src/main/java') for p in listed if p.endswith(('.kt', '.java'))}
print('first-commit sources compiled: %d of %d' % (len(originals & set(sources)), len(originals)))
