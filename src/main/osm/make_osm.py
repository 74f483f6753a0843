#!/usr/bin/env python3
# Writes offlineMap1427.osm: an invented street grid over the map borders of main.sql, with a short
# service way from each shipped place (table markers) to its nearest street. Run from any folder.
import math, os, sqlite3
from xml.sax.saxutils import quoteattr

here = os.path.dirname(os.path.abspath(__file__))
db = sqlite3.connect(":memory:")
db.executescript(open(os.path.join(here, "..", "sql", "main.sql"), encoding="utf-8").read())
places = db.execute("SELECT server_id, name, latitude, longitude FROM markers ORDER BY server_id").fetchall()
bounds = dict(db.execute("SELECT key, value FROM app_settings WHERE key LIKE 'map_border_%'").fetchall())

LATS = [round(59.428 + 0.002 * i, 3) for i in range(11)]   # east-west streets
LONS = [round(24.734 + 0.004 * j, 3) for j in range(9)]    # north-south streets
K = math.cos(math.radians(59.44))                          # metres per degree of lon / of lat

nodes = {}                                                 # (lat, lon) -> [id, tags]
def node(lat, lon, tags=None):
    key = (round(lat, 7), round(lon, 7))
    if key not in nodes:
        nodes[key] = [len(nodes) + 1, tags or {}]
    return key

# line -> list of (position along the line, node key)
rows = {i: [(lon, node(lat, lon)) for lon in LONS] for i, lat in enumerate(LATS)}
cols = {j: [(lat, node(lat, lon)) for lat in LATS] for j, lon in enumerate(LONS)}
spurs = []
for sid, name, lat, lon in places:
    i = min(range(len(LATS)), key=lambda i: abs(LATS[i] - lat))
    j = min(range(len(LONS)), key=lambda j: abs(LONS[j] - lon))
    p = node(lat, lon, {"name": name, "ref": str(sid)})
    if abs(LATS[i] - lat) <= abs(LONS[j] - lon) * K:
        foot = (LATS[i], lon); rows[i].append((lon, node(*foot)))
    else:
        foot = (lat, LONS[j]); cols[j].append((lat, node(*foot)))
    if node(*foot) != p:
        spurs.append(([node(*foot), p], {"highway": "service"}))

def row_tags(i, a, b):
    if i in (0, len(LATS) - 1):
        return {"highway": "primary", "name": "Ring Road"}
    return {"highway": "residential", "name": "Street %d" % (i + 1)}

def col_tags(j, a, b):
    if j in (0, len(LONS) - 1):
        return {"highway": "primary", "name": "Ring Road"}
    if j == 4:
        return {"highway": "secondary", "name": "Avenue 5"}
    if j == 3 and 59.434 <= a and b <= 59.440:              # car-free old town lane
        return {"highway": "pedestrian", "name": "Avenue 4"}
    return {"highway": "residential", "name": "Avenue %d" % (j + 1)}

ways = []
for lines, tagger in ((rows, row_tags), (cols, col_tags)):
    for n, pts in lines.items():
        pts = sorted(set(pts))
        grid = LONS if lines is rows else LATS
        cur, curtags = [pts[0][1]], None
        for (a, ka), (b, kb) in zip(pts, pts[1:]):
            lo = max(g for g in grid if g <= a)
            hi = min(g for g in grid if g >= b)
            t = tagger(n, lo, hi)
            if curtags is not None and t != curtags:
                ways.append((cur, curtags)); cur = [ka]
            cur.append(kb); curtags = t
        ways.append((cur, curtags))
ways += spurs

def tags(t):
    return "".join('\n    <tag k=%s v=%s/>' % (quoteattr(k), quoteattr(v)) for k, v in sorted(t.items()))

out = ['<?xml version="1.0" encoding="UTF-8"?>', '<osm version="0.6" generator="make_osm.py">',
       ' <bounds minlat="%s" minlon="%s" maxlat="%s" maxlon="%s"/>'
       % (bounds["map_border_bottom"], bounds["map_border_left"], bounds["map_border_top"], bounds["map_border_right"])]
for (lat, lon), (nid, t) in sorted(nodes.items(), key=lambda kv: kv[1][0]):
    attrs = ' <node id="%d" version="1" lat="%.7f" lon="%.7f"' % (nid, lat, lon)
    out.append(attrs + ("/>" if not t else ">" + tags(t) + "\n </node>"))
for wid, (nds, t) in enumerate(ways, 1):
    out.append(' <way id="%d" version="1">' % wid + "".join('\n    <nd ref="%d"/>' % nodes[k][0] for k in nds)
               + tags(t) + "\n </way>")
out.append("</osm>")
with open(os.path.join(here, "offlineMap1427.osm"), "w", encoding="utf-8") as f:
    f.write("\n".join(out) + "\n")
print(len(nodes), "nodes,", len(ways), "ways")
