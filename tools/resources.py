#!/usr/bin/env python3
"""Joins the callers' resource names to the holder classes (app/res/*ResIds, ResourceIds, ResourceIds2,
resources/ViewIds) and writes src/main/res for them: ids, strings, placeholder art, fonts, dialog themes
and public.xml, which pins every holder value that a resource needs. Run from the repo root:
  python3 tools/resources.py                    (join step: rank names, new holder fields)
  RESGEN_WRITE=1 python3 tools/resources.py     (write step; texts already in strings.xml are kept)"""
import os, re, glob, zlib, struct, colorsys, hashlib, collections, shutil

ROOT = os.getcwd()
JAVA = 'src/main/java'
RES = 'src/main/res'
NOTES = os.path.join(ROOT, '..', 'shared', 'notes')
H = {  # holder -> (file, type, type byte)
    'ResourceIds': ('app/res/ResourceIds.java', 'id', 0x0b),
    'ResourceIds2': ('app/res/ResourceIds2.java', 'string', 0x14),
    'DrawableResIds': ('app/res/DrawableResIds.java', 'drawable', 0x08),
    'LayoutResIds': ('app/res/LayoutResIds.java', 'layout', 0x0e),
    'ThemeResIds': ('app/res/ThemeResIds.java', 'style', 0x15),
    'ColorResIds': ('app/res/ColorResIds.java', 'mipmap', 0x11),
    'DimenResIds': ('app/res/DimenResIds.java', 'font', 0x09),
    'ViewIds': ('resources/ViewIds.java', 'id', 0x0b),
}
FIELD = re.compile(r'public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;')


def read(p):
    with open(p, encoding='utf-8') as f:
        return f.read()


def write(p, s):
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'w', encoding='utf-8') as f:
        f.write(s)


def fields(holder):
    s = read(os.path.join(JAVA, H[holder][0]))
    return collections.OrderedDict((m.group(1), int(m.group(2), 0)) for m in FIELD.finditer(s))


def strip_comments(s):
    s = re.sub(r'/\*.*?\*/', lambda m: '\n' * m.group(0).count('\n'), s, flags=re.S)
    return re.sub(r'//[^\n]*', '', s)


def java_files():
    holders = {os.path.join(JAVA, v[0]) for v in H.values()}
    for p in sorted(glob.glob(JAVA + '/**/*.java', recursive=True)):
        if p not in holders:
            yield p


REF = re.compile(r'(?<![\w.])(' + '|'.join(sorted(H, key=len, reverse=True)) + r')\.([A-Za-z_]\w*)\b(?!\s*\()')
RREF = re.compile(r'(?<![\w.])R\.(id|string|drawable|layout|style)\.(\w+)')


def refs():
    out = collections.defaultdict(set)
    rout = collections.defaultdict(set)
    for p in java_files():
        s = strip_comments(read(p))
        for h, n in REF.findall(s):
            if h == 'ViewIds' and 'import resources.ViewIds;' not in s:
                continue
            out[h].add(n)
        if 'import app.res.R;' in s:
            for t, n in RREF.findall(s):
                rout[t].add(n)
    return out, rout


def short_index(name):
    """Index of an obfuscated name in the sequence a..z A..Z, then each followed by 0..9, a, b..."""
    letters = 'abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ'
    if not name or name[0] not in letters:
        return None
    suffixes = [''] + list('0123456789') + list('abcdefghijklmnopqrstuvwxyz')
    if name[1:] not in suffixes:
        return None
    return suffixes.index(name[1:]) * 52 + letters.index(name[0])


def tsv(name):
    rows = [l.rstrip('\n').split('\t') for l in open(os.path.join(NOTES, name))][1:]
    return {r[0]: r for r in rows}


def append_fields(holder, names, start):
    """Appends new fields before the closing brace, values rising from start."""
    p = os.path.join(JAVA, H[holder][0])
    s = read(p)
    body = ''.join('    public static int %s = %d;\n' % (n, start + i) for i, n in enumerate(names))
    i = s.rstrip().rfind('}')
    write(p, s[:i] + body + s[i:])


def rename_field(holder, old, new):
    p = os.path.join(JAVA, H[holder][0])
    s = read(p)
    s2 = re.sub(r'(public static (?:final )?int )' + re.escape(old) + r'(\s*=)', r'\g<1>' + new + r'\2', s)
    assert s2 != s, (holder, old)
    write(p, s2)


def join_names():
    used, _ = refs()
    # ids: a short name stands for the field at that rank in value order; that field takes its name
    ids = fields('ResourceIds')
    by_rank = [n for n, v in sorted(ids.items(), key=lambda x: x[1])]
    idmap = tsv('map_id_obf.tsv')
    for n in sorted(used['ResourceIds']):
        if n in ids or n not in idmap:
            continue
        target = idmap[n][2]
        assert by_rank[short_index(n)] == target, n
        rename_field('ResourceIds', target, n)
    # strings: callers point at the res_7f14XXXX field of that rank
    strmap = tsv('map_string_obf.tsv')
    strs = fields('ResourceIds2')
    pat = re.compile(r'(?<![\w.])(ResourceIds2)\.(' + '|'.join(re.escape(k) for k in strmap) + r')\b')
    for p in java_files():
        s = read(p)
        s2 = pat.sub(lambda m: m.group(1) + '.' + strmap[m.group(2)][2] if m.group(2) not in strs else m.group(0), s)
        if s2 != s:
            write(p, s2)
    # fonts and bitmaps: the descriptive names in alphabetical order take the fields in order
    for holder in ('DimenResIds', 'ColorResIds'):
        f = fields(holder)
        new = sorted(n for n in used[holder] if n not in f)
        olds = [n for n in f if short_index(n) is not None]
        if new:
            assert len(new) == len(olds), (holder, new, olds)
            for o, n in zip(olds, new):
                rename_field(holder, o, n)
    # everything else: new fields above the highest value of the type
    used, _ = refs()
    top = {}
    for h, (_, t, _) in H.items():
        for v in fields(h).values():
            top[t] = max(top.get(t, 0), v)
    for h in ('ResourceIds', 'ResourceIds2', 'DrawableResIds', 'LayoutResIds', 'ThemeResIds', 'ViewIds'):
        f = fields(h)
        new = sorted(n for n in used[h] if n not in f)
        if new:
            t = H[h][1]
            append_fields(h, new, top[t] + 1)
            top[t] += len(new)
            print('new fields', h, len(new))


if __name__ == '__main__' and not os.environ.get('RESGEN_WRITE'):
    join_names()


# ---------------------------------------------------------------- resources
CALLS_FMT = {'formatResource', 'getStringWithInt', 'getStringWithLong', 'formatWithSymbol', 'capitalizeResource',
             'formatStyled', 'formatPlain', 'formatSymbols'}


def call_args(s, open_paren):
    """Splits the arguments of the call whose '(' is at open_paren; returns (args, end)."""
    depth, args, cur, i, q = 0, [], '', open_paren + 1, None
    while i < len(s):
        c = s[i]
        if q:
            cur += c
            if c == '\\':
                cur += s[i + 1]; i += 1
            elif c == q:
                q = None
        elif c in '"\'':
            q = c; cur += c
        elif c in '([{':
            depth += 1; cur += c
        elif c in ')]}':
            if depth == 0:
                if cur.strip():
                    args.append(cur.strip())
                return args, i
            depth -= 1; cur += c
        elif c == ',' and depth == 0:
            args.append(cur.strip()); cur = ''
        else:
            cur += c
        i += 1
    return args, i


def enclosing_call(s, pos):
    """(callee name, index of its '(') of the innermost call around pos."""
    depth, i = 0, pos - 1
    while i >= 0:
        c = s[i]
        if c in ')]}':
            depth += 1
        elif c in '([{':
            if depth == 0:
                if c != '(':
                    return None, None
                m = re.search(r'(\w+)\s*$', s[:i])
                return (m.group(1) if m else None), i
            depth -= 1
        i -= 1
    return None, None


def format_counts():
    counts = collections.Counter()
    pat = re.compile(r'(?<![\w.])(?:ResourceIds2\.|R\.string\.)(\w+)')
    for p in java_files():
        s = strip_comments(read(p))
        for m in pat.finditer(s):
            name, callee, at = m.group(1), *enclosing_call(s, m.start())
            if callee is None:
                continue
            args, end = call_args(s, at)
            n = 0
            if callee in CALLS_FMT:
                n = max(len(args) - 1, 1 if callee == 'formatSymbols' else 0)
            elif callee in ('getString2', 'getString') and len(args) == 1:
                outer, oat = enclosing_call(s, at)
                if outer == 'format':
                    oargs, _ = call_args(s, oat)
                    if oargs and name in oargs[0]:
                        n = len(oargs) - 1
            elif callee == 'getString' and len(args) > 1:
                n = len(args) - 1
            counts[name] = max(counts[name], n)
    return counts


def words(name):
    n = re.sub(r'^(res_7f14)', '', name)
    n = re.sub(r'([a-z0-9])([A-Z])', r'\1 \2', n)
    n = re.sub(r'([A-Za-z])([0-9])', r'\1 \2', n)
    n = re.sub(r'([0-9])([A-Za-z])', r'\1 \2', n)
    ws = [w for w in re.split(r'[_\s]+', n) if w]
    if len(ws) > 1 and ws[-1].lower() in ('title', 'label', 'text', 'txt', 'string', 'str', 'msg', 'format', 'fmt', 'res'):
        ws = ws[:-1]
    t = ' '.join(w.lower() for w in ws)
    return t[:1].upper() + t[1:]


GERMAN = {'keyHintDe': '261216|1.0|Noch nichts bekannt|Erste Version des Tastatur-Designers',
          'keyHintVariantDe': '261216|1.0|Noch nichts bekannt|Erste Version des Tastatur-Designers',
          'primaryLabelDe': '261201|0.9B|Noch nichts bekannt|Vorschau der Tastatur~Eigene Farben',
          'primaryLabelVariantDe': '261201|0.9B|Noch nichts bekannt|Vorschau der Tastatur~Eigene Farben',
          'secondaryLabelDe': '261115|0.8A||Erste Testversion',
          'secondaryLabelVariantDe': '261115|0.8A||Erste Testversion'}
FIXED = {'keyHint': '261216|1.0|Nothing known yet|First version of the keyboard designer',
         'keyHintVariant': '261216|1.0|Nothing known yet|First version of the keyboard designer',
         'primaryLabel': '261201|0.9B|Nothing known yet|Keyboard preview~Own colours',
         'primaryLabelVariant': '261201|0.9B|Nothing known yet|Keyboard preview~Own colours',
         'secondaryLabel': '261115|0.8A||First test version',
         'secondaryLabelVariant': '261115|0.8A||First test version',
         'summaryTexts': 'One known issue, %d known issues, One new feature, %d new features, No changes',
         'app_name': 'Keyboard Designer'}


def xml_text(t):
    t = t.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;').replace("'", "\\'").replace('"', '\\"')
    if t[:1] in '@?':
        t = '\\' + t
    return t


KEEP = {}


def string_text(name, n, shorts):
    if name in KEEP:
        return KEEP[name]
    if name in FIXED:
        return FIXED[name]
    if name in GERMAN:
        return GERMAN[name]
    base = shorts.get(name) or words(name)
    if n:
        base = base.replace('%', '%%') + ': ' + ' '.join('%%%d$s' % (i + 1) for i in range(n))
    return base


def png(path, w, h, rgba_at):
    raw = b''.join(b'\0' + b''.join(bytes(rgba_at(x, y)) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def colour(name):
    """Hue from the name; dark and light variants and states get their own lightness."""
    low = name.lower()
    hue = int(hashlib.md5(name.encode()).hexdigest()[:4], 16) / 65535.0
    if 'dark' in low or 'black' in low:
        l, s = 0.22, 0.25
    elif 'light' in low or 'white' in low:
        l, s = 0.90, 0.35
    elif 'selected' in low or 'pressed' in low or 'accent' in low or 'active' in low:
        l, s = 0.55, 0.75
    else:
        l, s = 0.60, 0.55
    r, g, b = colorsys.hls_to_rgb(hue, l, s)
    return int(r * 255), int(g * 255), int(b * 255)


BACKGROUND = re.compile(r'bg|background|panel|dialog|rounded|card|border|frame|row|tab|button|btn|edittext|list|corner|box|field', re.I)


def placeholder(path, name, size=24):
    r, g, b = colour(name)
    if BACKGROUND.search(name):
        png(path, size, size, lambda x, y: (r, g, b, 255))
    else:
        c = (size - 1) / 2.0
        png(path, size, size, lambda x, y: (r, g, b, 255) if (x - c) ** 2 + (y - c) ** 2 <= c * c else (0, 0, 0, 0))


def file_name(name):
    """A valid resource file name for any resource name: upper case letters become '_' + lower case."""
    return 'ph_' + re.sub(r'[A-Z]', lambda m: '_' + m.group(0).lower(), name.replace('_', '__'))


def write_res():
    used, rused = refs()
    shorts = {v[2]: k for k, v in tsv('map_string_obf.tsv').items()}
    counts = format_counts()
    values = {h: fields(h) for h in H}
    if os.path.exists(RES + '/values/strings.xml'):
        for n, t in re.findall(r'<string name="(\w+)"[^>]*>(.*?)</string>', read(RES + '/values/strings.xml'), re.S):
            KEEP[n] = t.replace('\\\'', "'").replace('\\"', '"').replace('&lt;', '<').replace('&gt;', '>').replace('&amp;', '&')
    public = []
    # ids
    ids = sorted(used['ResourceIds'] | used['ViewIds'] | rused['id'])
    write(RES + '/values/ids.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
          ''.join('    <item type="id" name="%s"/>\n' % n for n in ids) + '</resources>\n')
    for h in ('ResourceIds', 'ViewIds'):
        public += [('id', n, values[h][n]) for n in sorted(used[h])]
    # strings
    names = sorted(used['ResourceIds2'] | rused['string'] | set(KEEP))
    write(RES + '/values/strings.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
          ''.join('    <string name="%s"%s>%s</string>\n' % (n, ' formatted="false"' if '%' in string_text(n, counts[n], shorts) and counts[n] == 0 else '',
                                                       xml_text(string_text(n, counts[n], shorts))) for n in names) + '</resources>\n')
    public += [('string', n, values['ResourceIds2'][n]) for n in sorted(used['ResourceIds2'])]
    # drawables: wizard transitions are animated vectors, the rest one solid shape each
    avd = set(re.findall(r'DrawableResIds\.(\w+)', read(JAVA + '/app/ui/WizardDialog.java').split('getTransitionRes(final')[1].split('return -1;')[0]))
    alias = {}
    for n in sorted(used['DrawableResIds'] | rused['drawable']):
        if n in avd:
            alias[n] = 'wizard_transition'
        else:
            alias[n] = file_name(n)
            placeholder(RES + '/drawable-nodpi/%s.png' % alias[n], n)
    assert len(set(alias.values()) - {'wizard_transition'}) == len(alias) - len(avd)
    write(RES + '/values/drawables.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
          ''.join('    <item type="drawable" name="%s">@drawable/%s</item>\n' % (n, f) for n, f in sorted(alias.items())) + '</resources>\n')
    public += [('drawable', n, values['DrawableResIds'][n]) for n in sorted(used['DrawableResIds'])]
    # bitmaps of the keyboard themes
    for n in sorted(used['ColorResIds']):
        placeholder(RES + '/mipmap-nodpi/%s.png' % file_name(n), n, 48)
    write(RES + '/values/mipmaps.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
          ''.join('    <item type="mipmap" name="%s">@mipmap/%s</item>\n' % (n, file_name(n)) for n in sorted(used['ColorResIds'])) + '</resources>\n')
    public += [('mipmap', n, values['ColorResIds'][n]) for n in sorted(used['ColorResIds'])]
    # fonts: copies of a font the machine has
    for n in sorted(used['DimenResIds']):
        dst = RES + '/font/%s.ttf' % n
        if not os.path.exists(dst):
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy('/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf', dst)
    public += [('font', n, values['DimenResIds'][n]) for n in sorted(used['DimenResIds'])]
    # dialog themes
    themes = sorted(used['ThemeResIds'])
    public += [('style', n, values['ThemeResIds'][n]) for n in themes]
    write(RES + '/values/themes.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
          ''.join('    <style name="%s" parent="BaseDialogTheme"/>\n' % n for n in themes + sorted(rused['style'])) + '</resources>\n')
    # layouts: pinned once a layout file is written
    aliases = []
    for n in sorted(used['LayoutResIds']):
        if os.path.exists(RES + '/layout/%s.xml' % n):
            public.append(('layout', n, values['LayoutResIds'][n]))
        elif os.path.exists(RES + '/layout/%s.xml' % file_name(n)):
            aliases.append(n)
            public.append(('layout', n, values['LayoutResIds'][n]))
    write(RES + '/values/layouts.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
          ''.join('    <item type="layout" name="%s">@layout/%s</item>\n' % (n, file_name(n)) for n in aliases) + '</resources>\n')
    write(RES + '/values/public.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
          ''.join('    <public type="%s" name="%s" id="0x%08x"/>\n' % p for p in sorted(public, key=lambda p: p[2])) + '</resources>\n')
    print('ids', len(ids), 'strings', len(names), 'public', len(public))


if __name__ == '__main__' and os.environ.get('RESGEN_WRITE'):
    write_res()
