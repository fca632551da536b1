#!/usr/bin/env python3
"""Makes the R classes and the resource apk with Debian's aapt (10) against API-29 framework-res.

usage: aapt_res.py APP_TARGET AAR_DIR MANIFEST APP_RES

Library resources are first rewritten into APP_TARGET/libres for that aapt: v30+ folders dropped,
<id> tags as <item type="id">, <macro> inlined, fraction dimens as items, android: attributes and
?android:attr references that API 29 lacks dropped (android:lStar in a declare-styleable becomes a
local attr android_lStar, so the R field name stays), format dropped on android: attrs in a
declare-styleable and on attrs that are declared twice, undeclared @id/x as @+id/x.
"""
import os, re, shutil, subprocess, sys

target, aar_dir, manifest, app_res = sys.argv[1:5]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'co.cytero.videoapp'
EXTRA_PACKAGES = ['tv.powr.videoplayer']

dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
FW_ATTRS = set(re.findall(r'android:attr/(\w+):', dump))
libres = os.path.join(target, 'libres')
shutil.rmtree(libres, ignore_errors=True)


def new_qualifier(folder):
    return any(int(v) >= 30 for v in re.findall(r'-v(\d+)(?:-|$)', folder))


def unknown_android_attr(m):
    return m.group(1) not in FW_ATTRS


ANDROID_ATTR_XML = re.compile(r'\s+android:(\w+)="[^"]*"')
ATTR = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)


def attr_name(a):
    return re.search(r'\bname="([^"]+)"', a.group(1)).group(1)


def fix_values(text, macros, declared_attrs):
    text = re.sub(r'<macro\b[^>]*>.*?</macro>\s*', '', text, flags=re.S)
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>([^<]*)</id>', r'<item type="id" name="\1">\2</item>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = attr_name(a)
            if name in seen:
                return ''
            seen.add(name)
            if name.startswith('android:'):
                short = name[8:]
                if short in FW_ATTRS:
                    return '<attr name="%s"/>' % name
                return '<attr name="android_%s" format="float"/>' % short
            return declare(name, a)
        return ATTR.sub(attr, m.group(0))

    def declare(name, a, top=False):
        if name in declared_attrs:
            return '' if top else '<attr name="%s"/>' % name
        if 'format=' in a.group(1) or a.group(3):
            declared_attrs.add(name)
        return a.group(0)
    parts = re.split(r'(<declare-styleable\b.*?</declare-styleable>)', text, flags=re.S)
    text = ''.join(styleable(re.match(r'.*', p, re.S)) if p.startswith('<declare-styleable') else
                   ATTR.sub(lambda a: declare(attr_name(a), a, True), p) for p in parts)
    # style items for attributes, or with values, that API 29 lacks
    text = re.sub(r'\s*<item\s+name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: '' if m.group(1) not in FW_ATTRS else m.group(0), text)
    text = re.sub(r'\s*<item\s+name="[^"]+"[^>]*>\s*\?android:(?:attr/)?(\w+)\s*</item>',
                  lambda m: '' if m.group(1) not in FW_ATTRS else m.group(0), text)
    return text


def fix_xml(text):
    text = ANDROID_ATTR_XML.sub(lambda m: '' if m.group(1) not in FW_ATTRS else m.group(0), text)
    text = re.sub(r'\s+[\w:]+="\?android:(?:attr/)?(\w+)"',
                  lambda m: '' if m.group(1) not in FW_ATTRS else m.group(0), text)
    return re.sub(r'(?<![\w:+])@id/', '@+id/', text)


def package_of(manifest_path):
    with open(manifest_path, encoding='utf-8') as f:
        m = re.search(r'\bpackage="([^"]+)"', f.read())
    return m.group(1) if m else None


packages, res_dirs = [], []
declared_attrs = set()
# aapt reads the last -S first; an attr keeps its format where aapt meets it first
for name in sorted(os.listdir(aar_dir), reverse=True):
    base = os.path.join(aar_dir, name)
    man = os.path.join(base, 'AndroidManifest.xml')
    pkg = package_of(man) if os.path.exists(man) else None
    if pkg and pkg not in packages and pkg != APP_PACKAGE:
        packages.append(pkg)
    res = os.path.join(base, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    macros = {}
    for folder in os.listdir(res):
        if folder.startswith('values'):
            for fn in os.listdir(os.path.join(res, folder)):
                with open(os.path.join(res, folder, fn), encoding='utf-8') as f:
                    for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', f.read()):
                        macros[m.group(1)] = m.group(2).strip()
    out = os.path.join(libres, name)
    for folder in sorted(os.listdir(res)):
        if new_qualifier(folder):
            continue
        os.makedirs(os.path.join(out, folder), exist_ok=True)
        for fn in os.listdir(os.path.join(res, folder)):
            src, dst = os.path.join(res, folder, fn), os.path.join(out, folder, fn)
            if not fn.endswith('.xml'):
                shutil.copyfile(src, dst)
                continue
            with open(src, encoding='utf-8') as f:
                text = f.read()
            text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            text = fix_values(text, macros, declared_attrs) if folder.startswith('values') else fix_xml(text)
            with open(dst, 'w', encoding='utf-8') as f:
                f.write(text)
    res_dirs.insert(0, out)

# the first -S wins a name that two dirs hold: media3's UI goes before ExoPlayer 2's, whose layouts
# (exo_player_view, ...) would otherwise replace the ones that media3's PlayerView inflates
res_dirs.sort(key=lambda d: os.path.basename(d).startswith('exoplayer-'))

gen = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
       '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', os.path.join(target, 'resources.ap_'),
       '--custom-package', APP_PACKAGE, '--extra-packages', ':'.join(EXTRA_PACKAGES + packages),
       '-S', app_res]
for d in res_dirs:
    cmd += ['-S', d]
r = subprocess.run(cmd, capture_output=True, text=True)
sys.stderr.write(r.stderr[-20000:])
if r.returncode:
    sys.exit(r.returncode)
print('aapt: R for', 1 + len(EXTRA_PACKAGES) + len(packages), 'packages from', 1 + len(res_dirs), 'res dirs')
