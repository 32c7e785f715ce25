package com.mathworks.installer;

import com.mathworks.instutil.MachineInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An installation source in a folder of the test's: bin/&lt;arch&gt;/mwinstall.dll (the built stand-in),
 * license.txt and archives/; and the installer run as a program on it.
 */
final class InstallSource {
    final File root;

    InstallSource(File root) throws IOException {
        this.root = root;
        File bin = new File(root, "bin" + File.separator + arch());
        bin.mkdirs();
        Files.copy(new File("target/native/mwinstall.dll").toPath(), new File(bin, "mwinstall.dll").toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(new File(root, "license.txt").toPath(), "The licence agreement.\n");
        new File(root, "archives").mkdirs();
    }

    /** The name util.getArch() gives this machine, without loading the installer. */
    static String arch() {
        return MachineInfo.getArch();
    }

    /** Writes a zip archive under archives/ holding the given entries (name, text, name, text, ...). */
    File archive(String name, String... entries) throws IOException {
        File zip = new File(root, "archives" + File.separator + name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    /** The installer's exit status and what it printed, run as a program with its own home folder. */
    static Run run(File home, String... args) throws Exception {
        return run(home, Installer.class, args);
    }

    /** The same for another program of the test class path (main: its class). */
    static Run run(File home, Class<?> main, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Duser.home=" + home, "-Dinstwiz.registry.dir=" + home,
            "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        File output = File.createTempFile("installer", ".out");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
        return new Run(process.exitValue(), Files.readString(output.toPath()));
    }

    record Run(int status, String output) {
    }
}
