#!/usr/bin/env python3
"""Developer tool: grows app/excluded-sources.txt until the app compiles (Kotlin and Java, kapt off).

usage: scripts/refresh_exclusions.py   (from anywhere in the checkout; takes minutes a round)

To take files back after writing a gap, first delete their lines (or reset the list to its
"generated duplicate" lines), then run this: each round compiles, adds every source of src/main/java
that has an error, with its first error as the reason, and stops when the build is green.
Env: REFRESH_MVN_ARGS (extra mvn arguments), REFRESH_KEEP (paths under src/main/java never excluded).
"""
import re, subprocess, os, sys, collections
ROOT=os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')); SRC=ROOT+'/src/main/java/'
EXCL=ROOT+'/app/excluded-sources.txt'
defs={}
for dp,_,fs in os.walk(SRC):
    for f in fs:
        p=os.path.join(dp,f); rel=os.path.relpath(p,SRC)
        for m in re.finditer(r'^\s*(?:(?:public|private|internal|protected|abstract|open|sealed|data|enum|annotation|inline|value|fun|final|static)\s+)*(?:class|interface|object|typealias|fun(?:\s+<[^>]*>)?(?:\s+[\w.<>?]+\.)?)\s+`?(\w+)', open(p,errors='replace').read(), re.M):
            defs.setdefault(m.group(1), rel)
def excluded():
    return {l.split()[0] for l in open(EXCL) if l.strip() and not l.startswith('#')}
for rnd in range(40):
    r=subprocess.run(['mvn','-B','-o','compile','-pl','app','-am','-Dkapt.phase=none']+os.environ.get('REFRESH_MVN_ARGS','').split(),cwd=ROOT,capture_output=True,text=True)
    out=r.stdout+r.stderr
    os.makedirs(ROOT+'/app/target', exist_ok=True)
    open(ROOT+'/app/target/refresh-exclusions.log','w').write(out)
    errs=collections.OrderedDict()
    for m in re.finditer(r'^\[ERROR\] file://'+ROOT+r'/app/target/src-main/(\S+?\.kt):\d+:\d+ (.*)$', out, re.M):
        errs.setdefault(m.group(1), m.group(2))
    for m in re.finditer(r'^\[ERROR\] '+ROOT+r'/app/target/src-main/(\S+?\.java):\[\d+,\d+\] (.*)$', out, re.M):
        errs.setdefault(m.group(1), m.group(2))
    # stubs and generated files are not ours to exclude
    errs={k:v for k,v in errs.items() if os.path.exists(SRC+k) and k not in os.environ.get('REFRESH_KEEP','').split()}
    print('round',rnd,'files with errors',len(errs),'rc',r.returncode, flush=True)
    if not errs:
        if r.returncode: print('build failed without file errors'); 
        break
    ex=excluded()
    with open(EXCL,'a') as f:
        for k,v in errs.items():
            if k in ex: continue
            m=re.search(r"Unresolved reference '(\w+)'|cannot find symbol|package (\S+) does not exist",v)
            reason=v
            if m and m.group(1):
                n=m.group(1); d=defs.get(n)
                reason = 'uses %s (in excluded %s)'%(n,d) if d and d in ex else 'uses %s (missing)'%n
            reason=reason.replace('\n',' ')[:150]
            f.write('%s  %s\n'%(k,reason))
