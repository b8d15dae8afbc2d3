#!/usr/bin/env python3
"""Rewrites references to the old support library into androidx in compiled classes and layout XML,
as Gradle's jetifier does for an app: SmartRefreshLayout 2.1.0, emojicon 1.4.1 and uCrop 2.2.0 are
served built against android.support.*, which can't live beside androidx's resources and classes.
    python3 jetify.py <dir or file>...   (.class files get their constant pool rewritten, .xml text)"""
import os, re, struct, sys

MAP = [  # most specific first
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    ('android/support/v4/app/', 'androidx/fragment/app/'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v4/view/PagerAdapter', 'androidx/viewpager/widget/PagerAdapter'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/v7/widget/', 'androidx/appcompat/widget/'),
    ('android/support/v7/app/', 'androidx/appcompat/app/'),
]
PATTERN = re.compile('|'.join(re.escape(a) + '|' + re.escape(a.replace('/', '.')) for a, _ in MAP))
LOOKUP = {}
for a, b in MAP:
    LOOKUP[a] = b
    LOOKUP[a.replace('/', '.')] = b.replace('/', '.')


def rewrite(text):
    return PATTERN.sub(lambda m: LOOKUP[m.group(0)], text)


def rewrite_class(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:  # CONSTANT_Utf8: the only entries that hold names
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            raw = data[pos + 3:pos + 3 + length]
            text = raw.decode('utf-8', 'surrogatepass') if b'android' in raw else None
            if text is not None and PATTERN.search(text):
                raw = rewrite(text).encode('utf-8', 'surrogatepass')
            out.append(bytes([1]) + struct.pack('>H', len(raw)) + raw)
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out.append(data[pos:pos + size])
            pos += size
            if tag in (5, 6):  # long and double take two slots
                i += 1
        i += 1
    out.append(data[pos:])
    return b''.join(out)


for root in sys.argv[1:]:
    for folder, _, files in os.walk(root):
        for name in files:
            path = os.path.join(folder, name)
            if name.endswith('.class'):
                data = open(path, 'rb').read()
                new = rewrite_class(data)
            elif name.endswith('.xml'):
                data = open(path, 'rb').read()
                new = rewrite(data.decode('utf-8')).encode('utf-8')
            else:
                continue
            if new != data:
                open(path, 'wb').write(new)
