package com.mathworks.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * The silent install: Installer -srcdir &lt;source&gt; -if &lt;input file&gt; [-of &lt;log file&gt;], each run a
 * program of its own on a source holding archives made as the README lays them out. The key check stays in
 * force: runs of the program end at it; what lies behind it begins behind it, in a program (main) that runs
 * the installer and, when the wizard shows the key panel, sets what an accepted key leaves and goes on from
 * there as the key panel's Next does, after which the wizard runs its panels by itself.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
class SilentInstallTest {
    private static final ResourceBundle RES =
        ResourceBundle.getBundle("com.mathworks.installer.resources.RES_Installer");

    @TempDir
    Path dir;

    @Test
    void installsTheProductsTheInputFileNamesBehindTheKeyCheck() throws Exception {
        Path dest = dir.resolve("dest");
        Path log = dir.resolve("install.log");
        Files.createDirectories(dest.resolve("work/mine"));
        Files.writeString(Files.createDirectories(dest.resolve("toolbox/local")).resolve("pathdef.m"),
            "p = [...\n%%% BEGIN ENTRIES %%%\nmatlabroot,'\\work\\mine;', ...\n%%% END ENTRIES %%%\n];\n");
        InstallSource.Run run = behindTheKeyCheck(1, "", input("destination=" + dest, "license=yes",
            "product=MATLAB", "product=Signal Processing Toolbox"), log);

        assertEquals(0, run.status(), run.output());
        assertEquals("% MATLAB", Files.readString(dest.resolve("toolbox/matlab/general/Contents.m")));
        assertEquals("% Signal", Files.readString(dest.resolve("toolbox/signal/signal/Contents.m")));
        String pathdef = Files.readString(dest.resolve("toolbox/local/pathdef.m")); // the entries it had are kept
        assertTrue(pathdef.contains("matlabroot,'\\work\\mine;', ...")
            && pathdef.contains("matlabroot,'\\toolbox\\matlab\\general;', ..."), pathdef);
        String text = Files.readString(log);
        assertTrue(text.contains("product=Signal Processing Toolbox") // the input file, dumped
            && text.contains(message("silent.product", "MATLAB"))
            && text.contains(message("silent.product", "Signal Processing Toolbox"))
            && text.contains(RES.getString("install.end")), text);
    }

    @Test
    void endsWhenTheInputFileIsMissingOrNamesNoProductOfTheSource() throws Exception {
        InstallSource source = new InstallSource(dir.resolve("source").toFile());
        InstallSource.Run run = InstallSource.run(dir.resolve("home").toFile(), "-srcdir", source.root.getPath(),
            "-if", dir.resolve("missing.txt").toString());
        assertTrue(run.output().contains(RES.getString("silent.input.text")), run.output());

        Path dest = dir.resolve("dest");
        Path log = dir.resolve("unknown.log");
        run = behindTheKeyCheck(1, "", input("destination=" + dest, "license=yes", "product=No Such Toolbox"), log);
        assertTrue(Files.readString(log).contains(RES.getString("noproductsalert2.message")), run.output());
        assertFalse(Files.exists(dest.resolve("toolbox")));
    }

    @Test
    void failsBeforeTheKeyWhenTheLicenceIsNotAcceptedAndAtTheKeyWhenItIsRefused() throws Exception {
        InstallSource source = new InstallSource(dir.resolve("source").toFile());
        Path log = dir.resolve("install.log");
        InstallSource.Run run = InstallSource.run(dir.resolve("home").toFile(), "-srcdir", source.root.getPath(),
            "-if", input("license=no", "fileInstallationKey=12345-67890-12345-67890").toString(),
            "-of", "install.log"); // a bare file name: in the folder the installer runs in
        String text = Files.readString(log);
        assertEquals(1, run.status(), run.output());
        assertTrue(text.contains(RES.getString("install.licenseagree"))
            && !text.contains(RES.getString("plperroralert.title")), text);

        Path dest = dir.resolve("dest");
        Files.delete(log);
        run = InstallSource.run(dir.resolve("home").toFile(), "-srcdir", source.root.getPath(), "-if", input(
            "destination=" + dest, "license=yes", "fileInstallationKey=12345-67890-12345-67890").toString(),
            "-of", log.toString());
        text = Files.readString(log);
        assertEquals(1, run.status(), run.output());
        assertTrue(text.contains(RES.getString("plperroralert.title") + ": "
            + RES.getString("plperroralert.incorrect")), text);
        assertFalse(Files.exists(dest));
    }

    @Test
    void upgradesAnOlderMatlabWithoutWarningThatANewerOneIsInstalled() throws Exception {
        Path dest = dir.resolve("dest");
        UninstallTest.resources();
        util.cleanAndSetDestinationPath(dest.toString());
        InstalledList list = InstalledList.readIn(Installer.getInstance(), util.getDestinationPath());
        MWProduct matlab = MWProductFactory.createProduct(1);
        matlab.setLegalName("MATLAB");
        matlab.setVersionNumber("7.5");
        list.addProductToList(matlab);
        UninstallTest.save(list, dest.toFile());
        Path log = dir.resolve("install.log");
        InstallSource.Run run = behindTheKeyCheck(1, "", input("destination=" + dest, "license=yes", "product=MATLAB"), log);

        String text = Files.readString(log);
        assertEquals(0, run.status(), run.output());
        assertTrue(text.contains(message("silent.product", "MATLAB"))
            && !text.contains(RES.getString("overwrite.warning3")), text);
    }

    @Test
    void skipsTheProductsOfACdThatIsNotThereAfterTheTimeOut() throws Exception {
        Path dest = dir.resolve("dest");
        Path log = dir.resolve("install.log");
        long start = System.nanoTime();
        InstallSource.Run run = behindTheKeyCheck(2, dir.resolve("source/archives/signal.zip").toString(),
            input("destination=" + dest, "license=yes", "product=MATLAB", "product=Signal Processing Toolbox",
                "timeout=200"), log);
        long seconds = (System.nanoTime() - start) / 1_000_000_000L;

        assertEquals(0, run.status(), run.output());
        assertTrue(seconds < 9, seconds + " s: not the input file's time-out (the default is 5 s a prompt)");
        assertTrue(Files.isRegularFile(dest.resolve("toolbox/matlab/general/Contents.m")));
        assertFalse(Files.exists(dest.resolve("toolbox/signal")));
        String text = Files.readString(log);
        assertTrue(text.contains(message("cd.error.message", dir, "Signal Processing Toolbox")), text);
    }

    // ---- a silent run, behind the key check ----

    /**
     * Runs Installer -srcdir &lt;dir&gt;/source -if &lt;input&gt; -of &lt;log&gt; behind the key check (main), on a source
     * holding MATLAB and Signal Processing Toolbox, the products an accepted key names; the toolbox on the CD
     * given, its archive taken out (the CD removed) once the products are found, if named.
     */
    private InstallSource.Run behindTheKeyCheck(int toolboxCd, String takenOut, Path input, Path log) throws Exception {
        InstallSource source = new InstallSource(dir.resolve("source").toFile());
        Files.writeString(source.root.toPath().resolve("matinfo.enc"), ""); // a CD, not a web install
        source.archive("matlab.zip", "1 1 1 MATLAB MATLAB 7.6 -1 4,4,4,4,4,4,4,4,4 0 matlab.zip 1 R2008a",
            "toolbox/matlab/general/Contents.m", "% MATLAB",
            "toolbox/local/template/pathdef.m", "p = [...\n%%% BEGIN ENTRIES %%%\nPLEASE FILL IN ONE DIRECTORY\n%%% END ENTRIES %%%\n];\n",
            "toolbox/local/path/matlab.phl", "toolbox/matlab/general\n");
        source.archive("signal.zip", toolboxCd + " 8 1 Signal_Processing_Toolbox Signal_Toolbox 6.9 2 4,4,4,4,4,4,4,4,4 0"
            + " signal.zip 2 R2008a 1:MATLAB:7.6", "toolbox/signal/signal/Contents.m", "% Signal");
        return InstallSource.run(dir.resolve("home").toFile(), SilentInstallTest.class, takenOut,
            "-srcdir", source.root.getPath(), "-if", input.toString(), "-of", log.toString());
    }

    /**
     * The installer (arguments: an archive to take out or "", then the installer's) with what an accepted key
     * naming MATLAB and Signal Processing Toolbox leaves set when its wizard shows the key panel.
     */
    public static void main(String[] args) {
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            if (event.getID() == ComponentEvent.COMPONENT_SHOWN && event.getSource() instanceof FikPanel) {
                new File(args[0]).delete();
                InteractiveInstallTest.acceptKey(1, 8);
            }
        }, AWTEvent.COMPONENT_EVENT_MASK);
        Installer.main(Arrays.copyOfRange(args, 1, args.length));
    }

    private Path input(String... lines) throws IOException {
        return Files.write(Files.createTempFile(dir, "input", ".txt"), List.of(lines));
    }

    private static String message(String key, Object... args) {
        return MessageFormat.format(RES.getString(key), args);
    }
}
