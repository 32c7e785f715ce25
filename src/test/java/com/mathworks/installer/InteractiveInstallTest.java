package com.mathworks.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.mathworks.installer.resources.InstallerComponentName;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The interactive install: the program run as the README says on a source holding archives made as the
 * README lays them out, and walked to the key panel; the test's own call then sets what an accepted key leaves
 * and the wizard goes on from the panel after the key to the complete panel.
 */
class InteractiveInstallTest {
    @TempDir
    static Path dir;

    @Test
    void installsTwoProductsThroughTheWizardBehindTheKeyCheck() throws Exception {
        File dest = dir.resolve("dest").toFile();
        InstallSource source = new InstallSource(dir.resolve("source").toFile());
        source.archive("matlab.zip", "1 1 1 MATLAB MATLAB 7.6 -1 4,4,4,4,4,4,4,4,4 0 matlab.zip 1 R2008a",
            "toolbox/matlab/general/Contents.m", "% MATLAB",
            "bin/" + InstallSource.arch() + "/mlautoregister.dll", "", // the automation server it registers
            "toolbox/local/template/pathdef.m", "p = [...\n%%% BEGIN ENTRIES %%%\nPLEASE FILL IN ONE DIRECTORY\n%%% END ENTRIES %%%\n];\n",
            "toolbox/local/path/matlab.phl", "toolbox/matlab/general\n");
        // A file whose zipped form spans several of the installer's reads of the encoded file zip.
        String big = new Random(1).ints(30000, 'a', 'z' + 1).collect(StringBuilder::new, StringBuilder::appendCodePoint,
            StringBuilder::append).toString();
        source.archive("compiler.zip", "2 28 1 MATLAB_Compiler Compiler 4.8 2 4,4,4,4,4,4,4,4,4 0 compiler.zip 2 R2008a 1:MATLAB:7.6",
            "toolbox/compiler/Contents.m", "% Compiler", "toolbox/compiler/big.txt", big,
            "toolbox/local/path/compiler.phl", "toolbox/compiler\n");
        start(source, dest);
        onEdt(() -> acceptKey(1, 28));

        click(TypicalCustomPanel.getInstance(), JRadioButton.class, res("button.custom"));
        next(TypicalCustomPanel.getInstance().getNextButton(), DirectorySelectionPanel.getInstance());
        destination(dest);
        answer(dialog("directory.title"), "button.yes"); // create the folder
        await(ProductSelectionPanel.getInstance());
        next(ProductSelectionPanel.getInstance().getNextButton(), OptionsPanel.getInstance());
        next(OptionsPanel.getInstance().getNextButton(), ConfirmationPanel.getInstance());
        next(ConfirmationPanel.getInstance().getNextButton(), StatusPanelImpl.getInstance());
        JDialog cd = dialog("nextcd.title"); // the compiler's archive is on CD 2
        onEdt(() -> text(cd, InstallerComponentName.MULTICD_TEXTFIELD, source.root.getPath()));
        click(cd, AbstractButton.class, InstallerComponentName.MULTICD_OK_BUTTON.toString());
        await(NotesPanel.getInstance()); // a note on setting up the compiler
        next(NotesPanel.getInstance().getNextButton(), CompletePanel.getInstance());

        assertEquals("% MATLAB", Files.readString(dest.toPath().resolve("toolbox/matlab/general/Contents.m")));
        assertEquals(big, Files.readString(dest.toPath().resolve("toolbox/compiler/big.txt")));
        String pathdef = Files.readString(dest.toPath().resolve("toolbox/local/pathdef.m"));
        assertTrue(pathdef.contains("matlabroot,'\\toolbox\\matlab\\general;', ...")
            && pathdef.contains("matlabroot,'\\toolbox\\compiler;', ..."), pathdef);
        InstalledList.join(); // the installed-file list is written in the background
        InstalledList list = InstalledList.readIn(Installer.getInstance(), util.getDestinationPath());
        assertTrue(list.isInProductList(1) && list.isInProductList(28));
        assertEquals(Set.of("toolbox/compiler/Contents.m", "toolbox/compiler/big.txt", "toolbox/local/path/compiler.phl"),
            Set.copyOf(list.getFilesForProduct(list.getProductByProductNumber(28).getProductDataIndex())));
    }

    // ---- the wizard, run and driven as a user would ----

    /** Runs the program as the README says on the source, as a source on disk, and walks it to the key panel. */
    static void start(InstallSource source, File dest) throws Exception {
        launch(source, dest);
        toKeyPanel();
    }

    /** Starts the program as the README says on the source, as a source on disk (not a web install). */
    static void launch(InstallSource source, File dest) throws Exception {
        Files.writeString(source.root.toPath().resolve("matinfo.enc"), "");
        // This machine's folders in the test's: the home (shortcuts, file types, the registry) and the
        // mwinstall stand-in's state.
        File home = new File(source.root.getParentFile(), "home");
        System.setProperty("mwinstall.home", home.getPath());
        System.setProperty("mwinstall.state", new File(home, "state").getPath());
        System.setProperty("instwiz.registry.dir", home.getPath());

        Thread program = new Thread(() -> Installer.main(new String[] {
            "-srcdir", source.root.getPath(), "-destdir", dest.getPath() }), "installer");
        program.setDaemon(true);
        program.start();
        for (int i = 0; i < 600 && Installer.getInstance().getResources() == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Walks the program from the welcome panel (install without the Internet) and the licence agreement (accepted) to the key panel. */
    static void toKeyPanel() throws Exception {
        for (int i = 0; i < 600 && !Installer.getInstance().isShowing(); i++) {
            Thread.sleep(50);
        }
        await(WelcomePanel.getInstance());
        click(WelcomePanel.getInstance(), AbstractButton.class, InstallerComponentName.WELCOME_OFFLINE_RADIOBUTTON.toString());
        next(WelcomePanel.getInstance().getNextButton(), LicenseAgreementPanel.getInstance());
        click(LicenseAgreementPanel.getInstance(), AbstractButton.class, InstallerComponentName.LICENSE_AGREEMENT_YES_RADIOBUTTON.toString());
        next(LicenseAgreementPanel.getInstance().getNextButton(), FikPanel.getInstance());
    }

    /**
     * On the event thread, what an accepted File Installation Key leaves (the key check itself stays in force):
     * the products it names in the key's list and the selection that the key step (licenseUtil.processFIK)
     * makes; then the wizard goes on from the key panel to the panel that follows it, as the key panel's Next does.
     */
    static void acceptKey(int... products) {
        for (int product : products) {
            licenseUtil.addToPLPArray(product);
        }
        Installer.getProductContainer().resetSelection();
        TypicalCustomPanel.getInstance().flipForwardTo(FikPanel.getInstance());
    }

    /** Types the destination folder and presses Next. */
    static void destination(File folder) throws Exception {
        DirectorySelectionPanel panel = DirectorySelectionPanel.getInstance();
        onEdt(() -> text(panel, InstallerComponentName.DIRECTORY_TEXTFIELD, folder.getPath()));
        next(panel.getNextButton(), null);
    }

    /** Presses a Next button and waits for the panel expected next (if any). */
    static void next(AbstractButton next, InstallerPanel expected) throws Exception {
        SwingUtilities.invokeLater(next::doClick);
        if (expected != null) {
            await(expected);
        }
    }

    static void click(Container root, Class<?> type, String nameOrText) throws Exception {
        onEdt(() -> ((AbstractButton) find(root, type, nameOrText)).doClick());
    }

    static void text(Container root, InstallerComponentName field, String value) {
        ((JTextComponent) find(root, JTextComponent.class, field.toString())).setText(value);
    }

    static String res(String key) {
        return Installer.getInstance().getResources().getString(key);
    }

    static void await(Component panel) throws InterruptedException {
        for (int i = 0; i < 600 && !panel.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(panel.isShowing(), panel.getClass().getSimpleName() + " not shown");
    }

    /** Waits for the program's dialog with the given title (a resource key). */
    static JDialog dialog(String titleKey) throws InterruptedException {
        String title = res(titleKey);
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        return fail("no dialog " + title);
    }

    /** The message of an option dialog (without the html the dialog wraps a message with line breaks in). */
    static String message(JDialog dialog) {
        String shown = String.valueOf(((JOptionPane) find(dialog, JOptionPane.class, null)).getMessage());
        return shown.replaceFirst("(?s)^<html>(.*)</html>$", "$1");
    }

    /** Answers an option dialog with the button of the given text (a resource key) and waits for it to close. */
    static void answer(JDialog dialog, String buttonKey) throws InterruptedException {
        JOptionPane pane = (JOptionPane) find(dialog, JOptionPane.class, null);
        SwingUtilities.invokeLater(() -> pane.setValue(res(buttonKey)));
        for (int i = 0; i < 600 && dialog.isShowing(); i++) {
            Thread.sleep(50);
        }
    }

    /** The first shown component of the class (and of the name or button text, if given) under the container. */
    static Component find(Container root, Class<?> type, String nameOrText) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && c.isVisible() && (nameOrText == null || nameOrText.equals(c.getName())
                || c instanceof AbstractButton && nameOrText.equals(((AbstractButton) c).getText()))) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type, nameOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void onEdt(Runnable work) throws Exception {
        SwingUtilities.invokeAndWait(work);
    }
}
