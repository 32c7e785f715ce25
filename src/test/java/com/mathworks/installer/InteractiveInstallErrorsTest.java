package com.mathworks.installer;

import static com.mathworks.installer.InteractiveInstallTest.acceptKeyFor;
import static com.mathworks.installer.InteractiveInstallTest.answer;
import static com.mathworks.installer.InteractiveInstallTest.archive;
import static com.mathworks.installer.InteractiveInstallTest.await;
import static com.mathworks.installer.InteractiveInstallTest.click;
import static com.mathworks.installer.InteractiveInstallTest.destination;
import static com.mathworks.installer.InteractiveInstallTest.dialog;
import static com.mathworks.installer.InteractiveInstallTest.find;
import static com.mathworks.installer.InteractiveInstallTest.message;
import static com.mathworks.installer.InteractiveInstallTest.next;
import static com.mathworks.installer.InteractiveInstallTest.onEdt;
import static com.mathworks.installer.InteractiveInstallTest.product;
import static com.mathworks.installer.InteractiveInstallTest.res;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.installer.product.MWProduct;

import java.io.File;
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
 * a made-up key refused; then, behind the key check, a destination that can't be written, no product
 * chosen, a product whose dependency is not chosen, a damaged archive.
 */
@TestMethodOrder(OrderAnnotation.class)
class InteractiveInstallErrorsTest {
    @TempDir
    static Path dir;

    static MWProduct matlab;
    static MWProduct signal;
    static MWProduct comms;

    @BeforeAll
    static void startWizard() throws Exception {
        InteractiveInstallTest.start(dir, dir.resolve("dest").toFile());
    }

    @Test
    @Order(1)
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
    @Order(2)
    void destinationThatCannotBeMadeIsRefused() throws Exception {
        matlab = product(1, "MATLAB", 1, Files.writeString(dir.resolve("matlab.zip"),
            "This archive is damaged: it is not a zip file.").toFile());
        signal = product(8, "Signal Processing Toolbox", 1, archive(dir.resolve("signal.zip").toFile(),
            "1 8 1 Signal_Processing_Toolbox Signal_Toolbox 1.0 -1 4 0 signal.zip 2 R2008a 1:MATLAB:1.0"), matlab);
        comms = product(9, "Communications Toolbox", 1, archive(dir.resolve("comm.zip").toFile(),
            "1 9 1 Communications_Toolbox Communication_Toolbox 1.0 -1 4 0 comm.zip 3 R2008a 8:Signal_Processing_Toolbox:1.0"), signal);
        acceptKeyFor(matlab, signal, comms);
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
    @Order(3)
    void noProductChosenLeavesNextDisabled() throws Exception {
        destination(dir.resolve("dest").toFile());
        answer(dialog("directory.title"), "button.yes");
        await(ProductSelectionPanel.getInstance());
        assertTrue(ProductSelectionPanel.getInstance().getNextButton().isEnabled());
        choose(false, matlab, signal, comms);
        assertFalse(ProductSelectionPanel.getInstance().getNextButton().isEnabled());
    }

    @Test
    @Order(4)
    void productWhoseDependencyIsNotChosenIsReported() throws Exception {
        choose(true, matlab, comms); // the communications toolbox needs the signal toolbox
        next(ProductSelectionPanel.getInstance().getNextButton(), null);
        JDialog deps = dialog("deps.error.title");
        assertEquals(MessageFormat.format(res("deps.error.text"), "<br>Signal Processing Toolbox 1.0"), message(deps));
        answer(deps, "button.yes"); // go back and choose it
        assertTrue(ProductSelectionPanel.getInstance().isShowing());
    }

    @Test
    @Order(5)
    void damagedArchiveIsReported() throws Exception {
        choose(false, comms);
        next(ProductSelectionPanel.getInstance().getNextButton(), OptionsPanel.getInstance());
        next(OptionsPanel.getInstance().getNextButton(), ConfirmationPanel.getInstance());
        next(ConfirmationPanel.getInstance().getNextButton(), StatusPanelImpl.getInstance());
        // Answered, the install ends with a fatal error and the program with status 1: left open.
        assertEquals(MessageFormat.format(res("extract.error1"), "MATLAB", dir.resolve("matlab.zip").toString()),
            message(dialog("extract.title")));
    }

    /** Ticks or unticks the products' check boxes in the product table. */
    static void choose(boolean chosen, MWProduct... products) throws Exception {
        JTable table = (JTable) find(ProductSelectionPanel.getInstance(), JTable.class, null);
        for (MWProduct product : products) {
            onEdt(() -> table.setValueAt(chosen, product.getDisplayTableRow(), 0));
        }
    }
}
