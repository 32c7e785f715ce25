package com.mathworks.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Installer -uninstall -if &lt;input file&gt;, run as a program from its start on a destination left as an install
 * leaves it (the products' files and folders, and uninstall/productdata, the installed-file list).
 */
class UninstallTest {
    private static final String MATLAB_FILE = "bin/" + InstallSource.arch() + "/matlab.txt";

    @TempDir
    File dir;

    @BeforeAll
    static void resources() {
        Installer installer = Installer.getInstance();
        WIResourceBundle res = new WIResourceBundle("com.mathworks.installer.resources.RES_Installer", installer,
            installer.getArchGui());
        res.addResource("com.mathworks.installer.resources.RES_Installer_notranslation");
        installer.setResources(res);
    }

    @Test
    void removesTheChosenProductAndKeepsTheOther() throws Exception {
        File dest = installed("dest");

        InstallSource.Run run = uninstall(dest, "Simulink only", "product=Simulink"); // a line without '=' is skipped

        assertEquals(0, run.status(), run.output());
        assertFalse(new File(dest, "toolbox/simulink").exists(), run.output());
        assertTrue(new File(dest, "toolbox/matlab/a.m").isFile() && new File(dest, MATLAB_FILE).isFile(), run.output());
        InstalledList list = InstalledList.readIn(Installer.getInstance(), dest.getPath());
        assertEquals(List.of("MATLAB"), list.getProductList().stream().map(MWProduct::getLegalName).toList());
        assertEquals(List.of(MATLAB_FILE, "toolbox/matlab/a.m"),
            list.getPathToFileListObjMap().keySet().stream().sorted().toList());
    }

    @Test
    void nothingInstalledInTheDestinationIsReported() throws Exception {
        File dest = new File(dir, "empty");
        dest.mkdirs();

        InstallSource.Run run = uninstall(dest);

        assertTrue(run.output().contains("Nothing can be uninstalled."), run.output());
        assertFalse(run.output().contains("Uninstall complete."), run.output());
    }

    @Test
    void aFileThatCannotBeRemovedIsReportedAndTheRestRemoved() throws Exception {
        File dest = installed("dest");
        File stuck = new File(dest, "toolbox/simulink/s.m");
        stuck.delete();
        new File(stuck, "inside").mkdirs(); // a folder that is not empty stands where the file was

        InstallSource.Run run = uninstall(dest, "product=Simulink");

        assertTrue(run.output().contains(stuck.getPath()), run.output());
        assertTrue(run.output().contains("Uninstall complete."), run.output());
        assertFalse(new File(dest, "toolbox/simulink/lib").exists(), run.output());
        assertTrue(new File(dest, "toolbox/matlab/a.m").isFile(), run.output());
    }

    @Test
    void prefsRemovesThePreferencesWithMatlab() throws Exception {
        File prefs = new File(dir, "home/.matlab/" + util.getExtendedRelease());
        prefs.mkdirs();
        Files.writeString(new File(prefs, "matlab.prf").toPath(), "Example=I10\n");

        InstallSource.Run run = uninstall(installed("kept"));
        assertFalse(new File(dir, "kept/toolbox/matlab/a.m").exists(), run.output());
        assertTrue(new File(prefs, "matlab.prf").isFile(), run.output());

        run = uninstall(installed("removed"), "-prefs");
        assertFalse(new File(dir, "removed/toolbox/matlab/a.m").exists(), run.output());
        assertFalse(prefs.exists(), run.output());
    }

    /** Runs the uninstaller silently on dest: the input file names it and holds the lines (or, "-x", an argument). */
    private InstallSource.Run uninstall(File dest, String... lines) throws Exception {
        InstallSource source = new InstallSource(new File(dir, "src"));
        List<String> input = new ArrayList<>(List.of("directory=" + dest, "timeout=0"));
        List<String> args = new ArrayList<>(List.of("-srcdir", source.root.getPath(), "-uninstall"));
        for (String line : lines) {
            (line.startsWith("-") ? args : input).add(line);
        }
        File inputFile = new File(dir, "uninstall.txt");
        Files.write(inputFile.toPath(), input);
        args.addAll(List.of("-if", inputFile.getPath()));
        return InstallSource.run(new File(dir, "home"), args.toArray(new String[0]));
    }

    /** A destination as an install leaves it, holding MATLAB and Simulink. */
    private File installed(String name) throws IOException {
        File dest = new File(dir, name);
        util.cleanAndSetDestinationPath(dest.getPath());
        InstalledList list = InstalledList.readIn(Installer.getInstance(), util.getDestinationPath());
        install(list, dest, 1, "MATLAB", MATLAB_FILE, "toolbox/matlab/a.m");
        install(list, dest, 2, "Simulink", "toolbox/simulink/s.m", "toolbox/simulink/lib/t.m");
        save(list, dest);
        return dest;
    }

    /** Writes the list to dest's uninstall/productdata, as SerializationThread writes it. */
    static void save(InstalledList list, File dest) throws IOException {
        File data = new File(dest, "uninstall/productdata");
        data.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(data))) {
            out.writeObject(list);
        }
    }

    /** Adds the product and writes its files, listing them and their folders (parents first) as the extraction does. */
    private static void install(InstalledList list, File dest, int number, String name, String... files)
            throws IOException {
        MWProduct product = MWProductFactory.createProduct(number);
        product.setLegalName(name);
        list.addProductToList(product);
        for (String path : files) {
            File file = new File(dest, path);
            List<String> folders = new ArrayList<>();
            for (File d = file.getParentFile(); !d.equals(dest); d = d.getParentFile()) {
                folders.add(0, d.getPath());
            }
            folders.forEach(list::addDirToList);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), path);
            list.addFileToList(file.getPath(), number);
        }
    }
}
