package com.mathworks.installer;

import static com.mathworks.installer.InteractiveInstallTest.archive;
import static com.mathworks.installer.InteractiveInstallTest.product;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3, the silent install: Installer -if &lt;input file&gt; [-of &lt;log file&gt;]. The key check stays in
 * force: runs of the program itself end at it; what lies behind it begins behind it, the test doing the
 * program's own steps of a silent start (silent reads the input file and starts the log) and setting the
 * state an accepted key leaves for products of archives it makes, after which the wizard runs its panels
 * by itself from the panel after the key: in this process for the job, in a program of its own (main) for
 * each error path behind the check, as the installer runs once a process.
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
        behindTheKeyCheck(dir, false, input("destination=" + dest, "license=yes",
            "product=MATLAB", "product=Signal Processing Toolbox"), log);

        assertFalse(Installer.getInstance().isFatalError());
        assertEquals("% MATLAB", Files.readString(dest.resolve("toolbox/matlab/general/Contents.m")));
        assertEquals("% Signal", Files.readString(dest.resolve("toolbox/signal/signal/Contents.m")));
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
        run = InstallSource.run(dir.resolve("home").toFile(), SilentInstallTest.class, dir.toString(), "false",
            input("destination=" + dest, "license=yes", "product=No Such Toolbox").toString(), log.toString());
        assertTrue(Files.readString(log).contains(RES.getString("noproductsalert2.message")), run.output());
        assertFalse(Files.exists(dest.resolve("toolbox")));
    }

    @Test
    void failsBeforeTheKeyWhenTheLicenceIsNotAcceptedAndAtTheKeyWhenItIsRefused() throws Exception {
        InstallSource source = new InstallSource(dir.resolve("source").toFile());
        Path log = dir.resolve("install.log");
        InstallSource.Run run = InstallSource.run(dir.resolve("home").toFile(), "-srcdir", source.root.getPath(),
            "-if", input("license=no", "fileInstallationKey=12345-67890-12345-67890").toString(),
            "-of", log.toString());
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
    void skipsTheProductsOfACdThatIsNotThereAfterTheTimeOut() throws Exception {
        Path dest = dir.resolve("dest");
        Path log = dir.resolve("install.log");
        long start = System.nanoTime();
        InstallSource.Run run = InstallSource.run(dir.resolve("home").toFile(), SilentInstallTest.class,
            dir.toString(), "true", input("destination=" + dest, "license=yes", "product=MATLAB",
                "product=Signal Processing Toolbox", "timeout=200").toString(), log.toString());
        long seconds = (System.nanoTime() - start) / 1_000_000_000L;

        assertEquals(0, run.status(), run.output());
        assertTrue(seconds < 9, seconds + " s: not the input file's time-out (the default is 5 s a prompt)");
        assertTrue(Files.isRegularFile(dest.resolve("toolbox/matlab/general/Contents.m")));
        assertFalse(Files.exists(dest.resolve("toolbox/signal")));
        String text = Files.readString(log);
        assertTrue(text.contains(message("cd.error.message", dir, "Signal Processing Toolbox")), text);
    }

    // ---- a silent start, behind the key check ----

    /**
     * Installs silently as Installer -srcdir &lt;folder&gt;/source -if &lt;input&gt; -of &lt;log&gt; does, in this
     * process, from behind the key check: the source holds MATLAB and Signal Processing Toolbox, the
     * products an accepted key names; the toolbox is on CD 1 or on a CD 2 that is not there. Returns when
     * the wizard has ended.
     */
    static void behindTheKeyCheck(Path folder, boolean toolboxOnMissingCd, Path input, Path log) throws Exception {
        InstallSource source = new InstallSource(folder.resolve("source").toFile());
        Files.writeString(source.root.toPath().resolve("matinfo.enc"), ""); // a CD, not a web install
        Installer installer = Installer.getInstance();
        // What Installer.run does for these arguments, up to the wizard's first panel.
        WIResourceBundle res = new WIResourceBundle("com.mathworks.installer.resources.RES_Installer", installer,
            installer.getArchGui());
        res.addResource("com.mathworks.installer.resources.RES_Installer_notranslation");
        installer.setResources(res);
        String[] args = { "-srcdir", source.root.getPath(), "-if", input.toString(), "-of", log.toString() };
        util.setSourcePath(args[1]);
        installer.setInteractive(false);
        silent.setInputFile(args[3]);
        silent.setLogFile(args[5]);
        installer.setupGUI();
        assertTrue(silent.checkforInputFile() && silent.openArgInputFile() && silent.initializeOutputFile(args));
        util.setWebInstall();

        // Behind the key check: the state an accepted key leaves for the products it names.
        MWProduct matlab = product(1, "MATLAB", 1, archive(new File(source.root, "archives/matlab.zip"), "",
            "toolbox/matlab/general/Contents.m", "% MATLAB"));
        File signalZip = new File(source.root, "archives/signal.zip");
        MWProduct signal = product(8, "Signal Processing Toolbox", toolboxOnMissingCd ? 2 : 1, toolboxOnMissingCd
            ? signalZip : archive(signalZip, "", "toolbox/signal/signal/Contents.m", "% Signal"));
        for (MWProduct product : new MWProduct[] { matlab, signal }) {
            licenseUtil.addToPLPArray(product.getProductNumber());
            product.setSelection(true);
        }
        // The wizard goes on from the key panel, as the key panel's Next does, and runs by itself.
        SwingUtilities.invokeAndWait(() -> TypicalCustomPanel.getInstance().flipForwardTo(FikPanel.getInstance()));
        installer.showGUI();
        installer.waitUntilDone();
    }

    /** behindTheKeyCheck as a program of its own, ended as the installer ends: folder, true|false, input, log. */
    public static void main(String[] args) throws Exception {
        behindTheKeyCheck(Path.of(args[0]), Boolean.parseBoolean(args[1]), Path.of(args[2]), Path.of(args[3]));
        Installer.getInstance().exit();
    }

    private Path input(String... lines) throws IOException {
        return Files.write(Files.createTempFile(dir, "input", ".txt"), List.of(lines));
    }

    private static String message(String key, Object... args) {
        return MessageFormat.format(RES.getString(key), args);
    }
}
