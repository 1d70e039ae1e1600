#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that src/main/res defines gets the id
that the first commit's R.java holds, and each @+id that a layout declares goes into ids.xml.
Run from the project root after adding a resource."""
import os, re

RJAVA = "src/main/java/com/sybeza/mobileappshell/R.java"
RES = "src/main/res"
ids = {}
kind = None
for line in open(RJAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

defined, layout_ids = set(), set()
for folder in sorted(os.listdir(RES)):
    base = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, f)
        text = open(path, encoding="utf-8", errors="ignore").read() if f.endswith(".xml") else ""
        if base == "values":
            if f in ("public.xml", "ids.xml"):
                continue
            for tag, name in re.findall(r"<(string-array|string|color|style|dimen|array|integer-array|bool|integer|attr|item type=\"id\")[^>]*name=\"([^\"]+)\"", text):
                t = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                if t.startswith("item"):
                    t = "id"
                defined.add((t, name))
        else:
            defined.add((base, f.split(".")[0]))
        layout_ids.update(re.findall(r"@\+id/(\w+)", text))

defined.update(("id", i) for i in layout_ids)
missing = sorted(d for d in defined if d not in ids and d[0] != "attr")
if missing:
    raise SystemExit("not in R.java: %s" % missing)
with open(os.path.join(RES, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for i in sorted(layout_ids):
        out.write("    <item type=\"id\" name=\"%s\"/>\n" % i)
    out.write("</resources>\n")
with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for t, name in sorted(defined, key=lambda d: ids.get(d, 0)):
        if (t, name) in ids:
            out.write("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n" % (t, name, ids[(t, name)]))
    out.write("</resources>\n")
