package oracle.upgrade.autoupgrade.boot;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** A fresh copy of the stand-in database home and of the sample configuration in a temp dir. */
final class StandIn {

    static final Path STUB = Paths.get("../stubs/oracle-home").toAbsolutePath().normalize();
    final Path dir;
    final Path home;

    StandIn(Path dir) throws IOException {
        this.dir = dir;
        this.home = newHome("home", true);
        Files.copy(STUB.resolve("home.properties"), home.resolve("home.properties"));
        Files.writeString(dir.resolve("oratab"), "orcl:" + home + ":N\ncdb1:" + home + ":N\n");
        Files.writeString(dir.resolve("settings.cfg"), "oratab_file=" + dir.resolve("oratab") + "\n");
    }

    /** A home whose tools are the stand-in's; with seeds it knows the sample databases. */
    Path newHome(String name, boolean seeds) throws IOException {
        Path h = Files.createDirectories(dir.resolve(name).resolve("bin"));
        for (String tool : new String[] {"sqlplus", "orabase", "oraversion"}) {
            Files.createSymbolicLink(h.resolve(tool), STUB.resolve("bin").resolve(tool));
        }
        if (seeds) {
            Files.createSymbolicLink(h.getParent().resolve("seed"), STUB.resolve("seed"));
        }
        return h.getParent();
    }

    /** The shipped sample pointed at this copy, with lines replaced ("key=value" replaces key). */
    Path config(String sample, String... replace) throws IOException {
        String text = Files.readString(Paths.get("samples", sample))
                .replace("/tmp/autoupgrade-sample", dir.toString()).replace("stubs/oracle-home", home.toString());
        List<String> lines = new ArrayList<>(Arrays.asList(text.split("\n")));
        for (String r : replace) {
            String key = r.substring(0, r.indexOf('=') + 1);
            lines.removeIf(l -> l.startsWith(key));
            if (!r.endsWith("=")) {
                lines.add(r);
            }
        }
        Path cfg = dir.resolve(sample);
        Files.write(cfg, lines, StandardCharsets.UTF_8);
        return cfg;
    }

    Properties state(Path inHome, String sid) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(inHome.resolve("oradata").resolve(sid + ".properties"))) {
            p.load(r);
        }
        return p;
    }

    /** Runs the program in this JVM through AutoUpgMain, as Boot does, and returns its exit code. */
    int run(Path cfg, String mode, String... more) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("-config", cfg.toString(), "-mode", mode, "-noconsole",
                "-settings", dir.resolve("settings.cfg").toString()));
        args.addAll(Arrays.asList(more));
        return AutoUpgMain.newInstance(args.toArray(new String[0])).start();
    }

    String read(String relative) throws IOException {
        return Files.readString(dir.resolve(relative));
    }

    /** Runs Boot in a child JVM: exit code, then stdout and stderr. */
    static String[] boot(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Boot.class.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.PIPE).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] {String.valueOf(p.waitFor()), out, err};
    }
}
