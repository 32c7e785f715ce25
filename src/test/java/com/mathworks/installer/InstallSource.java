package com.mathworks.installer;

import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instutil.MachineInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An installation source in a folder of the test's: bin/&lt;arch&gt;/mwinstall.dll (the built stand-in),
 * license.txt and archives/ with the product archives the test makes; and the installer run as a program on it.
 */
final class InstallSource {
    final File root;

    InstallSource(File root) throws IOException {
        this.root = root;
        File bin = new File(root, "bin" + File.separator + arch());
        bin.mkdirs();
        Files.copy(new File(PROJECT, "target/native/mwinstall.dll").toPath(), new File(bin, "mwinstall.dll").toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(new File(root, "license.txt").toPath(), "The licence agreement.\n");
        new File(root, "archives").mkdirs();
    }

    /** The project's folder (Maven's basedir), also for the programs run in another folder. */
    private static final String PROJECT = new File(System.getProperty("basedir", "")).getAbsolutePath();

    /** The name util.getArch() gives this machine, without loading the installer. */
    static String arch() {
        return MachineInfo.getArch();
    }

    /** mwinstall.dll's key table (its stand-in's own, as the README gives it). */
    static final String[] KEYS = { "Q7mK2xR9vT4pL8wZ", "H3nB6yF1cJ5gD0sA", "W8eU2kP6tX4rM9qV", "C5jN1zG7hY3bL6fS",
        "T2vR8mQ4xK9wE6pD" };

    /**
     * A product archive under archives/ as the README lays it out: prodinfo.enc, the product's line encoded
     * with key 4, then the zip of the product's files (name, text, ...) encoded with the key the line names.
     */
    File archive(String name, String prodinfo, String... files) throws IOException {
        ByteArrayOutputStream fileZip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(fileZip)) {
            for (int i = 0; i < files.length; i += 2) {
                out.putNextEntry(new ZipEntry(files[i]));
                out.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip(name, MWProductFactory.PRODINFO_ENC, encode(prodinfo.getBytes(StandardCharsets.UTF_8), 4),
            "files.zip", encode(fileZip.toByteArray(), Integer.parseInt(prodinfo.split(" ")[6])));
    }

    /** Writes a zip under archives/ holding the entries (name, bytes, ...) stored, as zip -0 stores them. */
    File zip(String name, Object... entries) throws IOException {
        File zip = new File(root, "archives" + File.separator + name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = (byte[]) entries[i + 1];
                ZipEntry entry = new ZipEntry((String) entries[i]);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(data);
            }
        }
        return zip;
    }

    /** The data with each byte XOR-ed with the key's bytes in turn (key -1: as it is). */
    static byte[] encode(byte[] data, int key) {
        byte[] encoded = data.clone();
        for (int i = 0; key != -1 && i < data.length; i++) {
            encoded[i] ^= KEYS[key].charAt(i % KEYS[key].length());
        }
        return encoded;
    }

    /** The installer's exit status and what it printed, run as a program with its own home folder, in the folder above it. */
    static Run run(File home, String... args) throws Exception {
        return run(home, Installer.class, args);
    }

    /** The same for another program of the test class path (main: its class). */
    static Run run(File home, Class<?> main, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Duser.home=" + home, "-Dinstwiz.registry.dir=" + home, "-Dbasedir=" + PROJECT,
            "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        File output = File.createTempFile("installer", ".out");
        Process process = new ProcessBuilder(command).directory(home.getParentFile()).redirectErrorStream(true).redirectOutput(output).start();
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
        return new Run(process.exitValue(), Files.readString(output.toPath()));
    }

    record Run(int status, String output) {
    }
}
