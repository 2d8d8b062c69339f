#!/usr/bin/env python3
"""Maven's generate-sources step: unpacks the AARs that dependency:build-classpath listed, puts their
classes on the class path, links all resources with Debian's aapt and writes the R classes: the
app's and each library's (with the app's ids). Also writes Robolectric's test config."""
import glob, os, re, subprocess, zipfile

T = os.path.abspath('target')
PKG = 'base.suvorov.com.translator'
GEN = os.path.join(T, 'generated-sources', 'r')


def listed(name):
    with open(os.path.join(T, name)) as f:
        return [a for a in f.read().strip().split(os.pathsep) if a.endswith('.aar')]


def fix(path, layout):
    with open(path, encoding='utf-8') as f:
        text = old = f.read()
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', text)
    if layout:
        text = text.replace('="@id/', '="@+id/')
    if text != old:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)


main = listed('aar-main.txt')
libs, res = [], ['src/main/res']
for aar in main + [a for a in listed('aar-test.txt') if a not in main]:
    out = os.path.join(T, 'aar', os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    dest = os.path.join(T, 'classes' if aar in main else 'test-classes')
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(dest, [n for n in z.namelist() if not n.startswith('META-INF')])
    if os.path.isdir(os.path.join(out, 'res')):
        for xml in glob.glob(os.path.join(out, 'res', '*', '*.xml')):
            fix(xml, '/values' not in xml)
        res.append(os.path.join(out, 'res'))
    if os.path.exists(os.path.join(out, 'R.txt')):
        with open(os.path.join(out, 'AndroidManifest.xml')) as f:
            libs.append((re.search(r'package="([^"]+)"', f.read()).group(1), os.path.join(out, 'R.txt')))

os.makedirs(GEN, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', GEN,
       '--output-text-symbols', T, '-F', os.path.join(T, 'app.ap_')]
for r in res:
    cmd += ['-S', r]
subprocess.run(cmd, check=True)

ids = {}
with open(os.path.join(T, 'R.txt')) as f:
    for line in f:
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        ids[(typ, name)] = (kind, value)


def write(pkg, cls, body):
    path = os.path.join(GEN, *pkg.split('.'))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, cls + '.java'), 'w') as f:
        f.write('package %s;\n\npublic final class %s {\n%s}\n' % (pkg, cls, body))


for pkg, rtxt in dict(libs).items():
    if pkg == PKG:
        continue
    types = {}
    with open(rtxt) as f:
        for line in f:
            typ, name = line.split(' ')[1:3]
            if (typ, name) in ids:
                kind, value = ids[(typ, name)]
                types.setdefault(typ, []).append('    public static final %s %s = %s;\n' % (kind, name, value))
    write(pkg, 'R', ''.join('  public static final class %s {\n%s  }\n' % (t, ''.join(v)) for t, v in types.items()))

config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
            % (os.path.abspath('src/main/AndroidManifest.xml'), os.path.join(T, 'app.ap_'), PKG))
