#!/usr/bin/env python3
"""Writes the view properties that the kotlin-android-extensions plugin generated for the sources'
`import kotlinx.android.synthetic.main.<layout>.*` (Activity, Fragment and Dialog receivers) and
`...<layout>.view.*` (View receiver) imports: one property per view id of that layout, typed by its
XML tag and looked up by the R.id of the same name. The plugin no longer exists; the build runs this
instead. Usage: synthetic.py <source dir> <res dir> <output dir> <app package>"""
import os
import re
import sys
import xml.etree.ElementTree as ET

src, res, out, package = sys.argv[1:5]
ANDROID = '{http://schemas.android.com/apk/res/android}'
PLAIN = {'View': 'android.view.View', 'ViewStub': 'android.view.ViewStub', 'SurfaceView': 'android.view.SurfaceView',
         'TextureView': 'android.view.TextureView', 'WebView': 'android.webkit.WebView', 'include': 'android.view.View',
         'merge': 'android.view.View'}
RECEIVERS = {'': [('android.app.Activity', 'findViewById'),
                  ('androidx.fragment.app.Fragment', 'requireView().findViewById'),
                  ('android.app.Dialog', 'findViewById')],
             '.view': [('android.view.View', 'findViewById')]}

imports = set()
for folder, _, files in os.walk(src):
    for name in files:
        if name.endswith('.kt'):
            with open(os.path.join(folder, name), encoding='utf-8') as f:
                imports.update(re.findall(r'^import kotlinx\.android\.synthetic\.main\.(\w+)(\.view)?\.\*', f.read(), re.M))


def views(layout):
    """(id, class) of every view with an android:id in the layout, in document order."""
    path = os.path.join(res, 'layout', layout + '.xml')
    if not os.path.exists(path):
        return []
    found = {}
    for element in ET.parse(path).iter():
        ident = element.get(ANDROID + 'id', '')
        if not ident.startswith('@+id/') and not ident.startswith('@id/'):
            continue
        tag = element.tag
        if tag == 'fragment':
            continue
        kind = tag if '.' in tag else PLAIN.get(tag, 'android.widget.' + tag)
        found.setdefault(ident.split('/', 1)[1], kind)
    return found.items()


for layout, view_suffix in sorted(imports):
    target = os.path.join(out, 'kotlinx', 'android', 'synthetic', 'main', layout, *(['view'] if view_suffix else []))
    os.makedirs(target, exist_ok=True)
    lines = [f'package kotlinx.android.synthetic.main.{layout}{view_suffix}', '']
    for ident, kind in views(layout):
        for receiver, lookup in RECEIVERS[view_suffix]:
            lines.append(f'val {receiver}.{ident}: {kind} get() = {lookup}({package}.R.id.{ident})')
    with open(os.path.join(target, 'Views.kt'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')
