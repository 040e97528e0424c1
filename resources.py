#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: /font (glyphs from Debian's unifont,
package unifont), the placeholder images /0.png to /25.png (one flat colour each), the
placeholder /sound.dat and the map /map.dat. Run: python3 resources.py"""
import glob
import re
import struct
import zlib

OUT = "src/main/resources/"

# The map: 40 rooms, as Level.load reads them. Rooms 0-15 are floor 1, 16-29 floor 2, 30-39 the
# dungeon. A sprite is (x, y, id, tile, state); an actor (x, y, kind, team, state).
ROOMS = {
    0: dict(sprites=[(165, 35, 1, 3, 1), (90, 95, 2, 12, 0)], nodes=[
        # blocker under the table
        dict(type=0, rect=(95, 112, 45, 14)),
        dict(type=1, rect=(20, 109, 30, 13), need=3, row=0, col=3,
             label="墙上的旧画后面好像藏着什么"),
        dict(type=1, rect=(90, 130, 55, 17), need=4, prereq=(0, 3), row=0, col=4, item=8),
        dict(type=1, rect=(8, 128, 22, 19), need=5, row=0, col=5, item=5),
        dict(type=1, rect=(35, 128, 20, 19), need=6, row=0, col=6, item=6),
        dict(type=1, rect=(60, 109, 25, 13), need=7, row=0, col=7, item=10),
        # the key 102 opens the locked door sprite 1 and is used up
        dict(type=3, rect=(145, 109, 30, 38), need=8, row=0, col=8, use=8, consume=True,
             target=1, state=0, label="门打开了"),
        dict(type=4, rect=(150, 125, 25, 22), group=1, expect=0, room=1, arrive=1, dir=1)]),
    1: dict(sprites=[(0, 35, 1, 3, 0), (165, 35, 2, 3, 1), (100, 80, 3, 13, 0)],
            actors=[(110, 135, 0, 2, 1)], nodes=[
        dict(type=4, rect=(0, 125, 25, 22), group=1, expect=0, room=0, arrive=1, dir=3),
        # the cabinet blocks the way and its blocker follows it when it slides
        dict(type=0, rect=(100, 112, 25, 12), group=3, combo=True),
        dict(type=1, rect=(95, 125, 35, 15), need=2, row=1, col=2, target=3, state=7,
             label="你把柜子推开了"),
        # the password door: the code is the node's message
        dict(type=1, rect=(140, 109, 35, 38), group=2, expect=1, event=10, label="6666"),
        dict(type=4, rect=(150, 125, 25, 22), group=2, expect=0, room=2, arrive=1, dir=1)]),
    2: dict(kind=2, sprites=[(0, 35, 1, 3, 0), (341, 35, 2, 3, 0)], nodes=[
        dict(type=4, rect=(0, 125, 25, 22), group=1, expect=0, room=1, arrive=2, dir=3),
        dict(type=4, rect=(326, 125, 25, 22), group=2, expect=0, room=39, arrive=1, dir=1)]),
    39: dict(sprites=[(0, 35, 1, 3, 0)], actors=[(120, 135, 0, 1, 1)], nodes=[
        dict(type=4, rect=(0, 125, 25, 22), group=1, expect=0, room=2, arrive=2, dir=3)]),
}


def room_id(i):
    if i < 16:
        return "1%02d" % (i + 1)
    return "2%02d" % (i - 15) if i < 30 else "B%02d" % (i - 29)


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def room(i):
    r = ROOMS.get(i, {})
    out = struct.pack(">b", r.get("kind", 1)) + utf(room_id(i))
    out += struct.pack(">i", len(r.get("sprites", [])))
    for x, y, sid, tile, state in r.get("sprites", []):
        out += struct.pack(">hhhbb", x, y, sid, tile, state)
    out += struct.pack(">i", len(r.get("actors", [])))
    for x, y, kind, team, state in r.get("actors", []):
        out += struct.pack(">hhhbb", x, y, kind, team, state)
    out += struct.pack(">i", len(r.get("nodes", [])))
    for n in r.get("nodes", []):
        t = n["type"]
        prereq = n.get("prereq", (-1, -1))
        out += struct.pack(">bhhhhbbbb?bb", t, *n["rect"], n.get("need", -1), prereq[0],
                           prereq[1], n.get("group", -1), n.get("combo", False),
                           n.get("row", -1), n.get("expect", -1)) + utf(n.get("label", ""))
        if t in (1, 2):
            out += struct.pack(">bhbhb", n.get("item", -1), n.get("target", -1),
                               n.get("event", -1), n.get("col", -1), n.get("state", -1))
        elif t == 3:
            out += struct.pack(">bhhhb?", n.get("item", -1), n.get("use", -1),
                               n.get("target", -1), n.get("col", -1), n.get("state", -1),
                               n.get("consume", False))
        elif t == 4:
            out += struct.pack(">bbb", n["room"], n["arrive"], n["dir"])
    return out


def pack(parts):
    """A count, count + 1 offsets counted from the table's end, then the parts."""
    offsets, at = [], 0
    for p in parts:
        offsets.append(at)
        at += len(p)
    offsets.append(at)
    return struct.pack(">%di" % (len(offsets) + 1), len(parts), *offsets) + b"".join(parts)


def png(path, w, h, rgb):
    row = b"\0" + bytes(rgb) * w
    chunks = [(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)),
              (b"IDAT", zlib.compress(row * h)), (b"IEND", b"")]
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n")
        for tag, data in chunks:
            f.write(struct.pack(">I", len(data)) + tag + data)
            f.write(struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff))


def font():
    text = "".join(open(f, encoding="utf-8").read() for f in glob.glob("src/main/java/*.java"))
    text = re.sub(r"\\u([0-9a-fA-F]{4})", lambda m: chr(int(m.group(1), 16)), text)
    text += "".join(n.get("label", "") for r in ROOMS.values() for n in r.get("nodes", []))
    text += "".join(room_id(i) for i in range(40)) + "".join(map(chr, range(0x20, 0x7f)))
    glyphs = {}
    for line in open("/usr/share/unifont/unifont.hex"):
        code, bits = line.strip().split(":")
        glyphs[int(code, 16)] = bits
    wide, narrow = [], []
    for c in sorted(set(ord(ch) for ch in text if ord(ch) >= 0x20 and ord(ch) in glyphs)):
        bits = glyphs[c]
        if c > 0xff:
            # 16 rows of 16 bits; an 8 wide glyph is padded on the right
            rows = [bits[i:i + 4] if len(bits) == 64 else bits[i // 2:i // 2 + 2] + "00"
                    for i in range(0, 64, 4)]
            wide.append(utf(chr(c)) + bytes.fromhex("".join(rows)))
        else:
            narrow.append((c, bytes.fromhex(bits[:32])))
    out = struct.pack(">ibb", len(wide), 16, 16) + b"".join(wide)
    out += struct.pack(">i", len(narrow)) + b"".join(struct.pack(">H", c) for c, _ in narrow)
    out += struct.pack(">b", 16) + b"".join(struct.pack(">b", 8) + g for _, g in narrow)
    return out


# width, height and colour of each image, large enough for every region drawn from it
IMAGES = [(120, 60, (200, 40, 40)), (176, 150, (60, 30, 80)), (8, 8, (0, 0, 0)),
          (88, 148, (110, 80, 60)), (8, 8, (0, 0, 0)), (98, 57, (150, 110, 50)),
          (128, 45, (170, 120, 70)), (56, 108, (90, 50, 30)), (77, 46, (130, 90, 60)),
          (95, 25, (100, 100, 120)), (77, 72, (60, 160, 60)), (113, 50, (220, 40, 40)),
          (228, 5, (255, 255, 255)), (8, 8, (0, 0, 0)), (157, 56, (180, 180, 180)),
          (266, 82, (240, 190, 160)), (120, 134, (80, 170, 90)), (50, 85, (120, 120, 90)),
          (97, 88, (70, 140, 110)), (38, 23, (200, 200, 80)), (69, 28, (140, 100, 140)),
          (440, 83, (160, 60, 160)), (36, 67, (90, 120, 160)), (58, 26, (180, 0, 0)),
          (120, 60, (40, 120, 200)), (120, 60, (40, 160, 120))]

if __name__ == "__main__":
    for i, (w, h, rgb) in enumerate(IMAGES):
        png("%s%d.png" % (OUT, i), w, h, rgb)
    with open(OUT + "sound.dat", "wb") as f:
        f.write(pack([bytes(8)] * 6))
    with open(OUT + "map.dat", "wb") as f:
        f.write(pack([room(i) for i in range(40)]))
    with open(OUT + "font", "wb") as f:
        f.write(font())
