#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): the Android parts that Gradle would do.

- unpacks the AARs that Maven copied to target/aars (and target/test-aars) and puts their
  classes on the class path (target/classes, target/test-classes);
- copies their res/ with the rewrites that aapt v1 needs;
- packages the app's res with theirs through Debian's aapt against framework-res.apk,
  giving the app's R, target/resources.ap_ and R.txt;
- writes, for each AAR, an R of its package that holds only the symbols of its R.txt;
- writes the config that Robolectric's binary resource mode reads.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
ANDROID = 'http://schemas.android.com/apk/res/android'
for prefix, uri in [('android', ANDROID), ('tools', 'http://schemas.android.com/tools'),
                    ('xliff', 'urn:oasis:names:tc:xliff:document:1.2'),
                    ('app', 'http://schemas.android.com/apk/res-auto'),
                    ('aapt', 'http://schemas.android.com/aapt')]:
    ET.register_namespace(prefix, uri)


def unpack(aar, classes_dir):
    name = os.path.splitext(os.path.basename(aar))[0]
    out = os.path.join(TARGET, 'aar', name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
        for jar in jars:
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.startswith('META-INF/') and not entry.endswith('.kotlin_module'):
                        continue
                    z.extract(entry, classes_dir)
    return out


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+):', dump))


def fix_values(path, api_attrs, macros):
    tree = ET.parse(path)
    root = tree.getroot()
    for el in list(root):
        if el.tag == 'id':
            el.tag = 'item'
            el.set('type', 'id')
        elif el.tag == 'macro':
            root.remove(el)
        elif el.tag == 'dimen' and (el.text or '').strip().endswith('%'):
            el.tag = 'item'
            el.set('type', 'fraction')
        elif el.tag == 'declare-styleable':
            seen = set()
            for attr in list(el):
                name = attr.get('name', '')
                if name in seen or (name.startswith('android:') and name[8:] not in api_attrs):
                    el.remove(attr)
                    continue
                seen.add(name)
                if name.startswith('android:'):
                    attr.attrib = {'name': name}
                    for child in list(attr):
                        attr.remove(child)
        elif el.tag == 'style':
            for item in list(el):
                name = item.get('name', '')
                if name.startswith('android:') and name[8:] not in api_attrs:
                    el.remove(item)
    tree.write(path, encoding='utf-8', xml_declaration=True)


def copy_res(src, dst, api_attrs):
    shutil.copytree(src, dst)
    macros, fractions = {}, set()
    for path in glob.glob(os.path.join(dst, 'values*', '*.xml')):
        for el in ET.parse(path).getroot():
            if el.tag == 'macro':
                macros[el.get('name')] = (el.text or '').strip()
            elif el.tag == 'dimen' and (el.text or '').strip().endswith('%'):
                fractions.add(el.get('name'))
    unknown_attr = re.compile(r'\s+android:(\w+)="[^"]*"')
    for path in glob.glob(os.path.join(dst, '*', '*.xml')):
        with open(path, encoding='utf-8') as fh:
            text = fh.read()
        for _ in range(3):
            text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        text = re.sub(r'@android:color/system_\w+', '#ff808080', text)
        text = re.sub(r'@dimen/(\w+)', lambda m: '@fraction/' + m.group(1) if m.group(1) in fractions else m.group(0), text)
        folder = os.path.basename(os.path.dirname(path))
        if not folder.startswith('values'):
            text = unknown_attr.sub(lambda m: m.group(0) if m.group(1) in api_attrs else '', text)
        if folder.startswith('layout'):
            text = text.replace('"@id/', '"@+id/')
        with open(path, 'w', encoding='utf-8') as fh:
            fh.write(text)
        if folder.startswith('values'):
            fix_values(path, api_attrs, macros)


def read_symbols(path):
    """R.txt rows: {(type, name): value} and the order of styleable children."""
    symbols, children = {}, {}
    with open(path) as fh:
        for line in fh:
            parts = line.split(None, 3)
            if len(parts) < 4:
                continue
            kind, rtype, name, value = parts
            value = value.strip()
            if kind == 'int[]':
                symbols[(rtype, name)] = [v.strip() for v in value.strip('{} ').split(',') if v.strip()]
                children.setdefault(name, [])
            else:
                symbols[(rtype, name)] = value
    for (rtype, name) in list(symbols):
        if rtype == 'styleable' and not isinstance(symbols[(rtype, name)], list):
            parent = next((p for p in sorted(children, key=len, reverse=True) if name.startswith(p + '_')), None)
            if parent:
                children[parent].append(name)
    return symbols, children


_runtime_attrs = {}


def runtime_attr(name):
    """The id of android.R.attr.NAME in the android-all jar, for attrs that API 29 lacks."""
    if not _runtime_attrs:
        out = subprocess.run(['javap', '-constants', '-classpath', os.path.join(TARGET, 'tools', 'android-all.jar'),
                              'android.R$attr'], capture_output=True, text=True).stdout
        for m in re.finditer(r'int (\w+) = (-?\d+);', out):
            _runtime_attrs[m.group(1)] = '0x%08x' % (int(m.group(2)) & 0xffffffff)
    return _runtime_attrs[name]


def library_r(package, rtxts, app):
    symbols, children = {}, {}
    for rtxt in rtxts:
        more, more_children = read_symbols(rtxt)
        symbols.update(more)
        children.update(more_children)
    types = {}
    for (rtype, name), value in symbols.items():
        if rtype == 'styleable' and not isinstance(value, list):
            continue
        if rtype == 'styleable':
            app_array = app.get((rtype, name), [])
            ids, names = list(app_array), {}
            for child in children.get(name, []):
                index = app.get((rtype, child))
                if index is not None:
                    names[child] = app_array[int(index)]
                elif child.startswith(name + '_android_'):
                    names[child] = runtime_attr(child[len(name) + len('_android_'):])
                    ids.append(names[child])
            ids = sorted(set(ids), key=lambda v: int(v, 16))
            types.setdefault(rtype, []).append('public static int[] %s = { %s };' % (name, ', '.join(ids)))
            for child, ident in names.items():
                types[rtype].append('public static int %s = %d;' % (child, ids.index(ident)))
        elif (rtype, name) in app:
            types.setdefault(rtype, []).append('public static int %s = %s;' % (name, app[(rtype, name)]))
    out = os.path.join(GEN, *package.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as fh:
        fh.write('package %s;\n\npublic final class R {\n' % package)
        for rtype, rows in sorted(types.items()):
            fh.write('  public static final class %s {\n    %s\n  }\n' % (rtype, '\n    '.join(rows)))
        fh.write('}\n')


def main():
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    aars = sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar')))
    main_names = {os.path.basename(a) for a in aars}
    for aar in sorted(glob.glob(os.path.join(TARGET, 'test-aars', '*.aar'))):
        if os.path.basename(aar) not in main_names:
            unpack(aar, test_classes)
    api_attrs = framework_attrs()
    res_dirs, libraries = [], {}
    for aar in aars:
        out = unpack(aar, classes)
        name = os.path.basename(out)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            fixed = os.path.join(TARGET, 'aar-res', name)
            if not os.path.isdir(fixed):
                copy_res(res, fixed, api_attrs)
            res_dirs.append(fixed)
        rtxt = os.path.join(out, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt):
            package = ET.parse(os.path.join(out, 'AndroidManifest.xml')).getroot().get('package')
            libraries.setdefault(package, []).append(rtxt)

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    symbols_dir = os.path.join(TARGET, 'r-txt')
    os.makedirs(symbols_dir, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
               '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
               '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for res in res_dirs:
        command += ['-S', res]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    command += ['-I', FRAMEWORK, '-J', GEN, '--output-text-symbols', symbols_dir,
                '-F', os.path.join(TARGET, 'resources.ap_')]
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)

    app, _ = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    for package, rtxts in libraries.items():
        if package != 'nl.cyrolia.stack':
            library_r(package, rtxts, app)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as fh:
        fh.write('android_merged_manifest=%s\n' % os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'))
        fh.write('android_merged_assets=%s\n' % assets)
        fh.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        fh.write('android_custom_package=nl.cyrolia.stack\n')


if __name__ == '__main__':
    main()
