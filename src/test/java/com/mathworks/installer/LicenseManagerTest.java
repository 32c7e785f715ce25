package com.mathworks.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.installer.resources.InstallerComponentName;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence file and the network licence manager. Each test is one run of the program (whose status
 * panel installs once a run) in a JVM of its own: started as the README says and walked to the key panel,
 * which refuses every key; the run's own calls then set what an accepted network key leaves (licenseUtil's
 * licence type network; the License Manager's archive is in the source) and the wizard goes on from the panel
 * after the key panel, clicked as a user clicks it. Messages the wizard shows are answered with their default
 * button.
 */
class LicenseManagerTest {
    private static final String SERVICE = "service\tMATLAB License Server\t";
    private static final String LICENCE = "SERVER lmhost 0123456789ab 27000\nDAEMON MLM\n"
        + "INCREMENT MATLAB MLM 22 01-jan-0000 5 0123456789ABCDEF\n";

    @TempDir
    Path dir;

    @Test
    void licenceFileIsCopiedAndReadBackAndTheServiceInstalledThenRemoved() throws Exception {
        inARunOfItsOwn("job");

        Path dest = dir.resolve("dest");
        assertEquals(Files.readAllLines(dir.resolve("network.lic")),
            Files.readAllLines(dest.resolve("flexlm/license.dat")));
        assertEquals(List.of(SERVICE + dest.resolve("flexlm/lmgrd.exe")), Files.readAllLines(registry(dir)));

        // The uninstaller removes the License Manager and its service.
        File input = Files.write(dir.resolve("uninstall.txt"),
            List.of("directory=" + dest, "product=License Manager", "timeout=0")).toFile();
        InstallSource.Run run = InstallSource.run(dir.resolve("home").toFile(), "-srcdir", dir.resolve("src").toString(),
            "-uninstall", "-if", input.getPath());
        assertEquals(0, run.status(), run.output());
        assertEquals(List.of(), Files.readAllLines(registry(dir)), run.output());
        assertFalse(Files.exists(dest.resolve("flexlm/lmgrd.exe")), run.output());
    }

    @Test
    void aMissingLicenceFileIsRefusedAndAnUnreadableOneWarnedOf() throws Exception {
        inARunOfItsOwn("licenceFileErrors");
    }

    @Test
    void aLicenceManagerServiceAlreadyThereIsStoppedAndInstalledAgain() throws Exception {
        inARunOfItsOwn("serviceAlreadyThere");

        assertEquals(List.of(SERVICE + dir.resolve("dest/flexlm/lmgrd.exe"),
            "servicestate\tMATLAB License Server\tstopped"), Files.readAllLines(registry(dir)).stream().sorted().toList());
    }

    /** The mwinstall stand-in's service records of the runs (their home is the test's). */
    private static Path registry(Path dir) {
        return dir.resolve("home/.mwinstall/registry.txt");
    }

    /* ---- the runs ---- */

    private static Path dest;
    /** The messages the wizard showed ("title: text"). */
    private static final List<String> dialogs = new CopyOnWriteArrayList<>();

    static void job(Path dir) throws Exception {
        Path licence = Files.writeString(dir.resolve("network.lic"), LICENCE);
        toLicenseFilePanel();
        type(licence);
        next(LicenseFilePanel.getInstance(), LicenseServicePanel.getInstance());

        // The settings the service gets: its name, lmgrd, where the licence file goes, the log.
        onEdt(() -> find(LicenseServicePanel.getInstance(), AbstractButton.class,
            InstallerComponentName.LICENSE_SERVICE_VIEW_BUTTON.toString()).doClick());
        String flexlm = dest.resolve("flexlm") + File.separator;
        assertEquals(List.of(res("service.dialog.title") + ": " + String.join(" ", res("service.dialog.text"),
            res("service.install.service"), licenseUtil.getServiceName(), res("service.install.lmgrd"),
            flexlm + "lmgrd.exe", res("service.install.file"), flexlm + "license.dat", res("service.install.log"),
            flexlm + "lmlog.txt")), dialogs);

        // Installing the service (the panel's default) is kept and shown on the confirmation panel.
        next(LicenseServicePanel.getInstance(), ConfirmationPanel.getInstance());
        assertTrue(texts(ConfirmationPanel.getInstance()).contains(res("confirm.service")));
        install();
        assertTrue(licenseUtil.hasServerLine(dest.resolve("flexlm/license.dat").toFile()));
        finish();
    }

    static void licenceFileErrors(Path dir) throws Exception {
        toLicenseFilePanel();
        Path missing = dir.resolve("no-such-license.dat");
        type(missing);
        next(LicenseFilePanel.getInstance(), null);
        assertTrue(LicenseFilePanel.getInstance().isShowing());
        assertEquals(List.of(res("licensefile.error.title") + ": "
            + res("licensefile.error").replace("{0}", missing.toString())), dialogs);

        // Unreadable as a licence file: a line the installer does not recognise (an INCREMENT not beginning it).
        dialogs.clear();
        Path unreadable = Files.writeString(dir.resolve("unreadable.lic"),
            "SERVER lmhost 0123456789ab 27000\nFEATURE INCREMENT MATLAB MLM 22\n");
        type(unreadable);
        next(LicenseFilePanel.getInstance(), LicenseServicePanel.getInstance());
        assertEquals(List.of(res("licensefile.format.title") + ": " + res("licensefile.format.message")), dialogs);
        assertEquals(unreadable.toString(), util.getLicenseFileName());
    }

    static void serviceAlreadyThere(Path dir) throws Exception {
        assertEquals(1, mwinstall.InstallFlexService(dir.resolve("old/flexlm") + File.separator, new StringBuffer()));
        toLicenseFilePanel();
        type(Files.writeString(dir.resolve("network.lic"), LICENCE));
        next(LicenseFilePanel.getInstance(), LicenseServicePanel.getInstance());
        next(LicenseServicePanel.getInstance(), ConfirmationPanel.getInstance());
        install();
        assertEquals(List.of(), dialogs);
        finish();
    }

    /** Runs the named run in a JVM of its own on a source, destination and machine state in the test's folder. */
    private void inARunOfItsOwn(String run) throws Exception {
        InstallSource.Run result = InstallSource.run(dir.resolve("home").toFile(), LicenseManagerTest.class,
            dir.toString(), run);
        assertEquals(0, result.status(), result.output());
    }

    /** A run: the program, and the named steps of a user; exits with the program's status, or 1 if a step failed. */
    public static void main(String[] args) {
        Path dir = Path.of(args[0]);
        try {
            start(dir);
            LicenseManagerTest.class.getDeclaredMethod(args[1], Path.class).invoke(null, dir);
        } catch (Throwable t) {
            (t instanceof InvocationTargetException ? t.getCause() : t).printStackTrace();
            System.out.println("messages shown: " + dialogs);
            System.exit(1);
        }
        System.exit(0);
    }

    /* ---- the program, run and driven as a user would ---- */

    /**
     * Runs the program on a source holding the License Manager's archive, walks it to the key panel, and sets
     * what an accepted network key leaves (the key check itself stays in force): a network licence, no product
     * in the key's list but the License Manager that a network licence shows.
     */
    private static void start(Path dir) throws Exception {
        InstallSource source = new InstallSource(dir.resolve("src").toFile());
        Files.writeString(source.root.toPath().resolve("matinfo.enc"), ""); // a source on CD, not a web install
        source.archive("lm.zip", "1 0 0 License_Manager MLM 11.4 -1 4 0 lm.zip 1 R2008a", "flexlm/lmgrd.exe", "flexlm/lmgrd.exe");
        dest = Files.createDirectories(dir.resolve("dest"));
        answerDialogs();
        Thread program = new Thread(() -> Installer.main(new String[] {
            "-srcdir", source.root.getPath(), "-destdir", dest.toString() }), "installer");
        program.setDaemon(true);
        program.start();
        await(Installer.getInstance());
        await(WelcomePanel.getInstance());
        click(WelcomePanel.getInstance(), InstallerComponentName.WELCOME_OFFLINE_RADIOBUTTON);
        next(WelcomePanel.getInstance(), LicenseAgreementPanel.getInstance());
        click(LicenseAgreementPanel.getInstance(), InstallerComponentName.LICENSE_AGREEMENT_YES_RADIOBUTTON);
        next(LicenseAgreementPanel.getInstance(), FikPanel.getInstance());

        Field fik = licenseUtil.class.getDeclaredField("sFIKObj");
        fik.setAccessible(true);
        ((FIK) fik.get(null)).setNetwork(true);
        onEdt(InteractiveInstallTest::acceptKey);
    }

    /** From the panel after the key panel: Custom, the destination, the License Manager ticked, to the licence file. */
    private static void toLicenseFilePanel() throws Exception {
        await(TypicalCustomPanel.getInstance());
        onEdt(() -> buttonWithCommand(TypicalCustomPanel.getInstance(), TypicalCustomPanel.CUSTOM_ACTION_COMMAND).doClick());
        next(TypicalCustomPanel.getInstance(), DirectorySelectionPanel.getInstance());
        next(DirectorySelectionPanel.getInstance(), ProductSelectionPanel.getInstance());
        JTable table = find(ProductSelectionPanel.getInstance(), JTable.class, null);
        onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (Installer.getProductContainer().getItemAtRow(row).getProductNumber() == 0) {
                    table.setValueAt(Boolean.TRUE, row, 0);
                }
            }
        });
        next(ProductSelectionPanel.getInstance(), LicenseFilePanel.getInstance());
    }

    /** Presses Install on the confirmation panel and waits for the panel after the status panel. */
    private static void install() throws Exception {
        SwingUtilities.invokeLater(ConfirmationPanel.getInstance().getNextButton()::doClick);
        // The status panel may come and go between two looks at it: wait for the panel after it.
        for (int i = 0; i < 1200 && !NotesPanel.getInstance().isShowing() && !CompletePanel.getInstance().isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(NotesPanel.getInstance().isShowing() || CompletePanel.getInstance().isShowing(), dialogs.toString());
    }

    /** Goes on from the notes panel to the complete panel and presses Finish: the program ends (the JVM with it). */
    private static void finish() throws Exception {
        next(NotesPanel.getInstance(), CompletePanel.getInstance());
        next(CompletePanel.getInstance(), null);
        Thread.sleep(60000);
    }

    private static void type(Path licenceFile) throws Exception {
        onEdt(() -> find(LicenseFilePanel.getInstance(), JTextComponent.class,
            InstallerComponentName.LICENSE_FILE_TEXT_FIELD.toString()).setText(licenceFile.toString()));
    }

    private static void click(Container panel, InstallerComponentName button) throws Exception {
        onEdt(() -> find(panel, AbstractButton.class, button.toString()).doClick());
    }

    /** Presses the panel's Next and waits for the expected panel (if any) or for the press to be handled. */
    private static void next(InstallerPanel panel, InstallerPanel expected) throws Exception {
        AbstractButton next = (AbstractButton) panel.getClass().getMethod("getNextButton").invoke(panel);
        SwingUtilities.invokeLater(next::doClick);
        if (expected != null) {
            await(expected);
        } else {
            for (int i = 0; i < 100 && dialogs.isEmpty(); i++) {
                Thread.sleep(50);
            }
            onEdt(() -> { });
        }
    }

    private static void await(Component panel) throws Exception {
        for (int i = 0; i < 600 && !panel.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(panel.isShowing(), panel.getClass().getSimpleName() + " not shown; messages: " + dialogs);
    }

    private static String res(String key) {
        return Installer.getInstance().getResources().getString(key);
    }

    private static void onEdt(Runnable work) throws Exception {
        SwingUtilities.invokeAndWait(work);
    }

    /** The first component of the class (and of the name, if given) under the container. */
    private static <T> T find(Container in, Class<T> type, String name) {
        for (Component c : in.getComponents()) {
            Object found = type.isInstance(c) && (name == null || name.equals(c.getName())) ? c
                : c instanceof Container k ? find(k, type, name) : null;
            if (found != null) {
                return type.cast(found);
            }
        }
        return null;
    }

    private static AbstractButton buttonWithCommand(Container in, String command) {
        for (Component c : in.getComponents()) {
            AbstractButton found = c instanceof AbstractButton b && command.equals(b.getActionCommand()) ? b
                : c instanceof Container k ? buttonWithCommand(k, command) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Notes each message the wizard shows and answers it with its default button, as a user pressing Enter. */
    private static void answerDialogs() {
        Thread answerer = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(50);
                    onEdt(() -> {
                        for (Window w : Window.getWindows()) {
                            JOptionPane pane = w instanceof JDialog d && d.isShowing() ? find(d, JOptionPane.class, null) : null;
                            if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                                Object message = pane.getMessage();
                                dialogs.add(((JDialog) w).getTitle() + ": "
                                    + (message instanceof Container c ? texts(c).trim() : message));
                                pane.setValue(pane.getInitialValue());
                            }
                        }
                    });
                } catch (Exception e) {
                    return;
                }
            }
        });
        answerer.setDaemon(true);
        answerer.start();
    }

    private static String texts(Container in) {
        StringBuilder texts = new StringBuilder();
        for (Component c : in.getComponents()) {
            texts.append(c instanceof JTextComponent t ? t.getText() + " " : c instanceof Container k ? texts(k) : "");
        }
        return texts.toString().replaceAll("\\s+", " ");
    }
}
