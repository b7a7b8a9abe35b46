#!/usr/bin/env python3
"""The full-tree check: compiles every Java and Kotlin file under src/main/java (in the build or
not) with stubs/ and the generated R, and prints the error count per part and in all.

  python3 tools/fulltree.py            summary per part
  python3 tools/fulltree.py PREFIX...  also every error of the files under those paths
  python3 tools/fulltree.py --fast PREFIX...  only the files under those paths (the rest read as
                                         sources where they name it): quicker, less exact
  python3 tools/fulltree.py --buildable  writes build-list.txt: the largest set of files that
                                         compiles together (files with errors drop out in rounds)

Needs `mvn generate-sources` first (R, the AARs' classes, target/classpath.txt); .ci/run does it.
Always exits 0: the counts are information.
"""
import collections, fcntl, glob, os, re, shutil, subprocess, sys, tempfile, time

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java")
M2 = os.path.expanduser("~/.m2/repository")
KOTLIN = "2.1.21"

# The parts of the issues, first match wins (paths under src/main/java).
PARTS = [
    ("core", r"com/(cm|app|alterel|calvatra|ixvatra|tortatra|zalvalin|live|example|github)/"),
    ("shell", r"com/cmcm/[^/]+\.(java|kt)$|com/cmcm/(cmlive|homepage|search)/"),
    ("user", r"(src/)?com/cmcm/user/"),
    ("messages", r"com/cmcm/(letter|cmim|rcimwrapper)/"),
    ("games", r"com/cmcm/(game|market|dynamic|shortvideo|record|sticker|vcall|kewlplayer|zegosdk|contribution|vvmedia|orionface)/"),
    ("services", r"com/cmcm/"),
    ("liveroom", r"com/torrovex/"),
    ("recorder", r"com/ralviria/"),
    ("outside", r"com/(appsflyer|google|ishumei)/"),
]


def part(rel):
    for name, rx in PARTS:
        if re.match(rx, rel):
            return name
    return "other"


def sources(ext):
    out = []
    for d, _, fs in os.walk(SRC):
        out += [os.path.join(d, f) for f in fs if f.endswith(ext)]
    return sorted(out)


def classpath():
    cp = open(os.path.join(ROOT, "target/classpath.txt")).read().strip().split(":")
    return [p for p in cp if p.endswith(".jar")] + [os.path.join(ROOT, "target/classes")]


def kotlinc_cp():
    names = ["org/jetbrains/kotlin/kotlin-compiler/%s/*.jar" % KOTLIN, "org/jetbrains/kotlin/kotlin-stdlib/%s/*.jar" % KOTLIN,
             "org/jetbrains/kotlin/kotlin-script-runtime/%s/*.jar" % KOTLIN, "org/jetbrains/kotlin/kotlin-reflect/1.6.10/*.jar",
             "org/jetbrains/intellij/deps/trove4j/*/*.jar", "org/jetbrains/annotations/13.0/*.jar",
             "org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.*/*.jar"]
    return ":".join(sorted(glob.glob(os.path.join(M2, n)))[0] for n in names)


ERR = re.compile(r"^([^\s:]+\.(?:java|kt)):(\d+):(?:\d+:)? error: (.*)$|^e: file://(/[^:]+\.kt):(\d+):\d+ (.*)$")


def parse(text):
    errs = []
    for ln in text.splitlines():
        m = ERR.match(ln)
        if m:
            f, n, msg = (m.group(1), m.group(2), m.group(3)) if m.group(1) else (m.group(4), m.group(5), m.group(6))
            errs.append([os.path.join(ROOT, f), int(n), msg])
        elif errs and re.match(r"\s+(symbol|location):", ln):
            errs[-1][2] += " " + ln.strip()
    return errs


def ensure_kotlinc():
    try:
        kotlinc_cp()
    except IndexError:
        subprocess.run(["mvn", "-q", "-B", "dependency:get", "-Dartifact=org.jetbrains.kotlin:kotlin-compiler:" + KOTLIN],
                       cwd=ROOT, stdout=subprocess.DEVNULL)


def slot():
    """At most two checks at once on this machine: each takes several cores and gigabytes."""
    while True:
        for i in range(2):
            fh = open("/tmp/fulltree.lock.%d" % i, "w")
            try:
                fcntl.flock(fh, fcntl.LOCK_EX | fcntl.LOCK_NB)
                return fh
            except OSError:
                fh.close()
        time.sleep(2)


def compile_all(java, kt, out, fast=False, kotlin_only=False):
    """Kotlin first (seeing the Java files), then javac with Kotlin's classes; returns the errors.
    With kotlin_only, javac runs only when Kotlin compiled clean."""
    lock = slot()
    try:
        return compile_locked(java, kt, out, fast, kotlin_only)
    finally:
        lock.close()


def compile_locked(java, kt, out, fast, kotlin_only):
    cp = classpath()
    roots = [os.path.join(ROOT, "stubs"), os.path.join(ROOT, "target/generated-sources/r")]
    roots = [r for r in roots if os.path.isdir(r)]
    stub_java = [os.path.join(d, f) for r in roots for d, _, fs in os.walk(r) for f in fs if f.endswith(".java")]
    errs = []
    ktout = os.path.join(out, "kt")
    if kt:
        ensure_kotlinc()
        argf = os.path.join(out, "kt.args")
        with open(argf, "w") as fh:
            fh.write("\n".join(["-classpath", ":".join(cp), "-d", ktout, "-jvm-target", "17", "-nowarn",
                                "-no-stdlib", "-no-reflect"] + kt +
                               (["-Xjava-source-roots=" + ",".join([SRC] + roots)] if fast else java + stub_java)))
        r = subprocess.run(["java", "-Xmx4g", "-cp", kotlinc_cp(), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "@" + argf],
                           capture_output=True, text=True, cwd=ROOT)
        errs += parse(r.stdout + r.stderr)
        if kotlin_only and errs:
            return errs
        bad = {f for f, _, _ in errs}
        for _ in range(4):
            # Kotlin writes nothing when a file fails: compile again without the failing files,
            # so that javac sees the Kotlin classes that do compile.
            if not bad or fast or len(bad) >= len(kt):
                break
            with open(argf, "w") as fh:
                fh.write("\n".join(["-classpath", ":".join(cp), "-d", ktout, "-jvm-target", "17", "-nowarn", "-no-stdlib",
                                    "-no-reflect"] + [f for f in kt if f not in bad] + java + stub_java))
            r = subprocess.run(["java", "-Xmx4g", "-cp", kotlinc_cp(), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "@" + argf],
                               capture_output=True, text=True, cwd=ROOT)
            more = {f for f, _, _ in parse(r.stdout + r.stderr)}
            if not more:
                break
            bad |= more
    empty = os.path.join(out, "empty")
    os.makedirs(empty, exist_ok=True)
    if fast:
        empty, stub_java = ":".join([SRC] + roots), []
    argf = os.path.join(out, "javac.args")
    with open(argf, "w") as fh:
        fh.write("\n".join(['"%s"' % a for a in ["-classpath", ":".join([ktout] + cp), "-sourcepath", empty, "-d",
                                                 os.path.join(out, "classes"), "-proc:none", "-nowarn", "-XDshould-stop.ifError=FLOW", "-Xmaxerrs",
                                                 "1000000", "-encoding", "UTF-8", "--release", "17", "-implicit:none"] + java + stub_java]))
    r = subprocess.run(["javac", "-J-Xmx5g", "@" + argf], capture_output=True, text=True)
    errs += parse(r.stdout + r.stderr)
    return errs


def rel(f):
    return os.path.relpath(f, SRC) if f.startswith(SRC) else os.path.relpath(f, ROOT)


def summary(errs, java, kt):
    files = collections.Counter()
    count = collections.Counter()
    per = collections.defaultdict(set)
    for f, _, _ in errs:
        r = rel(f)
        p = part(r) if f.startswith(SRC) else r.split("/")[0]
        count[p] += 1
        per[p].add(r)
    for f in java + kt:
        files[part(rel(f))] += 1
    rfields = {m.group(2) + "." + m.group(1) for _, _, msg in errs
               for m in [re.search(r"symbol: +variable (\w+) location: class (?:R\.)?(anim|animator|array|attr|bool|color|"
                                  r"dimen|drawable|font|id|integer|layout|menu|mipmap|raw|string|style|styleable|xml)$", msg)] if m}
    print("full-tree check: errors (files with errors / files) per part")
    for p in sorted(set(files) | set(count)):
        print("  %-10s %7d  (%d / %d files)" % (p, count[p], len(per[p]), files[p]))
    print("  %-10s %7d  (%d / %d files)" % ("all", sum(count.values()), sum(len(v) for v in per.values()), len(java) + len(kt)))
    print("  missing R fields: %d" % len(rfields))


def buildable():
    java, kt = sources(".java"), sources(".kt")
    rounds = 0
    while True:
        rounds += 1
        with tempfile.TemporaryDirectory() as out:
            errs = compile_all(java, kt, out, kotlin_only=True)
        bad = {f for f, _, _ in errs}
        if any(not f.startswith(SRC) for f in bad):
            print("errors outside src/main/java:", sorted(f for f in bad if not f.startswith(SRC))[:20])
        n = len(java) + len(kt)
        java = [f for f in java if f not in bad]
        kt = [f for f in kt if f not in bad]
        print("round %d: %d files left" % (rounds, len(java) + len(kt)), flush=True)
        if len(java) + len(kt) == n:
            break
    with open(os.path.join(ROOT, "build-list.txt"), "w") as fh:
        fh.write("".join(rel(f) + "\n" for f in sorted(java + kt)))


def main():
    args = sys.argv[1:]
    if args == ["--buildable"]:
        return buildable()
    fast = args[:1] == ["--fast"]
    args = args[1:] if fast else args
    java, kt = sources(".java"), sources(".kt")
    if fast:
        java = [f for f in java if any(rel(f).startswith(a) for a in args)]
        kt = [f for f in kt if any(rel(f).startswith(a) for a in args)]
    out = tempfile.mkdtemp()
    try:
        errs = compile_all(java, kt, out, fast)
        if fast:
            errs = [e for e in errs if any(rel(e[0]).startswith(a) for a in args)]
    finally:
        shutil.rmtree(out, ignore_errors=True)
    for f, n, msg in errs:
        if any(rel(f).startswith(a) for a in args):
            print("%s:%d: %s" % (rel(f), n, msg))
    summary(errs, java, kt)


if __name__ == "__main__":
    main()
