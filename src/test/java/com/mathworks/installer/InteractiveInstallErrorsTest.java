package com.mathworks.installer;

import static com.mathworks.installer.InteractiveInstallTest.acceptKey;
import static com.mathworks.installer.InteractiveInstallTest.answer;
import static com.mathworks.installer.InteractiveInstallTest.await;
import static com.mathworks.installer.InteractiveInstallTest.click;
import static com.mathworks.installer.InteractiveInstallTest.destination;
import static com.mathworks.installer.InteractiveInstallTest.dialog;
import static com.mathworks.installer.InteractiveInstallTest.find;
import static com.mathworks.installer.InteractiveInstallTest.message;
import static com.mathworks.installer.InteractiveInstallTest.next;
import static com.mathworks.installer.InteractiveInstallTest.onEdt;
import static com.mathworks.installer.InteractiveInstallTest.res;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules and error paths of the interactive install, in the order one run of the wizard meets them:
 * a damaged archive listed at the start, a made-up key refused; then, behind the key check, a destination
 * that can't be written, no product chosen, a product whose dependency is not chosen, an archive whose
 * files can't be read.
 */
@TestMethodOrder(OrderAnnotation.class)
class InteractiveInstallErrorsTest {
    @TempDir
    static Path dir;

    static InstallSource source;

    @BeforeAll
    static void startWizard() throws Exception {
        source = new InstallSource(dir.resolve("source").toFile());
        source.zip("matlab.zip", "prodinfo.enc", InstallSource.encode(
            "1 1 1 MATLAB MATLAB 7.6 -1 4 0 matlab.zip 1 R2008a".getBytes(StandardCharsets.UTF_8), 4),
            "files.zip", "This file zip is damaged: it is not a zip file.".getBytes(StandardCharsets.UTF_8));
        source.archive("signal.zip", "1 8 1 Signal_Processing_Toolbox Signal_Toolbox 6.9 -1 4 0 signal.zip 2 R2008a 1:MATLAB:7.6");
        source.archive("comm.zip", "1 9 1 Communications_Toolbox Communication_Toolbox 4.1 -1 4 0 comm.zip 3 R2008a 8:Signal_Processing_Toolbox:6.9");
        // Its prodinfo.enc is not encoded with the key table.
        source.zip("simulink.zip", "prodinfo.enc", "1 2 1 Simulink SIMULINK 7.1 -1 4 0 simulink.zip 4 R2008a".getBytes(StandardCharsets.UTF_8));
        InteractiveInstallTest.launch(source, dir.resolve("dest").toFile());
    }

    @Test
    @Order(1)
    void damagedArchiveIsListedAtTheStart() throws Exception {
        JDialog damaged = dialog("extract.title");
        assertEquals(MessageFormat.format(res("extract.corruptlist"),
            "<br>" + new File(source.root, "archives/simulink.zip").getAbsolutePath()), message(damaged));
        answer(damaged, "button.ok");
        InteractiveInstallTest.toKeyPanel();
    }

    @Test
    @Order(2)
    void madeUpKeyIsRefusedWithTheProgramsMessage() throws Exception {
        FikPanel fik = FikPanel.getInstance();
        click(fik, JRadioButton.class, null); // the first: I have the key
        onEdt(() -> ((JTextField) find(fik, JTextField.class, null)).setText("12345-67890-12345-67890-12345"));
        next(fik.getNextButton(), null);
        JDialog refused = dialog("plperroralert.title");
        assertEquals(res("plperroralert.incorrect"), message(refused));
        answer(refused, "button.ok");
        assertTrue(fik.isShowing());
    }

    @Test
    @Order(3)
    void destinationThatCannotBeMadeIsRefused() throws Exception {
        onEdt(() -> acceptKey(1, 8, 9));
        click(TypicalCustomPanel.getInstance(), JRadioButton.class, res("button.custom"));
        next(TypicalCustomPanel.getInstance().getNextButton(), DirectorySelectionPanel.getInstance());

        File underAFile = new File(Files.writeString(dir.resolve("a-file"), "").toFile(), "dest");
        destination(underAFile);
        answer(dialog("directory.title"), "button.yes"); // create it
        JDialog failed = dialog("directory.title");
        assertEquals(MessageFormat.format(res("directory.failed"), underAFile.getPath() + File.separator), message(failed));
        answer(failed, "button.ok");
        assertTrue(DirectorySelectionPanel.getInstance().isShowing());
    }

    @Test
    @Order(4)
    void noProductChosenLeavesNextDisabled() throws Exception {
        destination(dir.resolve("dest").toFile());
        answer(dialog("directory.title"), "button.yes");
        await(ProductSelectionPanel.getInstance());
        assertTrue(ProductSelectionPanel.getInstance().getNextButton().isEnabled());
        choose(false, 1, 8, 9);
        assertFalse(ProductSelectionPanel.getInstance().getNextButton().isEnabled());
    }

    @Test
    @Order(5)
    void productWhoseDependencyIsNotChosenIsReported() throws Exception {
        choose(true, 1, 9); // the communications toolbox needs the signal toolbox
        next(ProductSelectionPanel.getInstance().getNextButton(), null);
        JDialog deps = dialog("deps.error.title");
        assertEquals(MessageFormat.format(res("deps.error.text"), "<br>Signal Processing Toolbox 6.9"), message(deps));
        answer(deps, "button.yes"); // go back and choose it
        assertTrue(ProductSelectionPanel.getInstance().isShowing());
    }

    @Test
    @Order(6)
    void archiveWhoseFilesCannotBeReadIsReported() throws Exception {
        choose(false, 9);
        next(ProductSelectionPanel.getInstance().getNextButton(), OptionsPanel.getInstance());
        next(OptionsPanel.getInstance().getNextButton(), ConfirmationPanel.getInstance());
        next(ConfirmationPanel.getInstance().getNextButton(), StatusPanelImpl.getInstance());
        // Answered, the install ends with a fatal error and the program with status 1: left open.
        assertEquals(MessageFormat.format(res("extract.error1"), "MATLAB", new File(source.root, "archives/matlab.zip").getAbsolutePath()),
            message(dialog("extract.title")));
    }

    /** Ticks or unticks the check boxes of the products (by number) in the product table. */
    static void choose(boolean chosen, int... products) throws Exception {
        JTable table = (JTable) find(ProductSelectionPanel.getInstance(), JTable.class, null);
        for (int product : products) {
            int row = Installer.getProductContainer().getProductsByProductNumber(product).get(0).getDisplayTableRow();
            onEdt(() -> table.setValueAt(chosen, row, 0));
        }
    }
}
