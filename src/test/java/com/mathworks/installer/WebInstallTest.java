package com.mathworks.installer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web install: sign-in through the real panels, refused by the stand-ins; behind the sign-in and licence
 * checks, product data, archives and the update check from a local download service (-dws) the test makes.
 */
class WebInstallTest {
    @TempDir
    static Path dir;
    static Installer installer;
    static WIResourceBundle res;

    @BeforeAll
    static void startInstaller() throws Exception {
        InstallSource src = new InstallSource(dir.resolve("src").toFile());
        System.setProperty("mwinstall.state", dir.resolve("state").toString());
        installer = Installer.getInstance();
        res = new WIResourceBundle("com.mathworks.installer.resources.RES_Installer", installer, installer.getArchGui());
        res.addResource("com.mathworks.installer.resources.RES_Installer_notranslation");
        installer.setResources(res);
        util.setSourcePath(src.root.getPath() + File.separator);
        util.cleanAndSetDestinationPath(dir.resolve("dest").toString());
        installer.setupGUI();
        installer.showGUI();
        ActivationServiceWrapper.getInstance(); // made at the program's start, with the download service
    }

    @Test
    void madeUpLoginIsRefusedWithTheProgramsMessageAndTheUserGoesBackToInstallWithoutTheInternet() throws Exception {
        DownloadServiceWrapper.setServiceLocation(null);
        SwingUtilities.invokeAndWait(() -> WelcomePanel.getInstance().flipForwardTo(null));
        click(WelcomePanel.getInstance().getNextButton()); // "Install using the Internet" is selected
        click(button(LicenseAgreementPanel.getInstance(), JRadioButton.class, res.getString("button.yes")));
        click(LicenseAgreementPanel.getInstance().getNextButton());
        InstallerLoginPanel login = assertInstanceOf(InstallerLoginPanel.class, current());

        SwingUtilities.invokeAndWait(() -> {
            find(login, JTextField.class, f -> !(f instanceof JPasswordField)).setText("someone@example.com");
            find(login, JPasswordField.class, f -> true).setText("made-up-password");
        });
        CompletableFuture<Object> next = onEventThread(() -> { login.getNextButton().doClick(); return null; });
        assertEquals(res.getString("webservice.refused.login"), messageShown());
        next.get(30, TimeUnit.SECONDS);
        assertEquals(login, current());
        assertEquals("", installer.getAccount().getSecurityToken());

        click(button(login, AbstractButton.class, res.getString("button.back")));
        click(button(LicenseAgreementPanel.getInstance(), AbstractButton.class, res.getString("button.back")));
        assertEquals(WelcomePanel.getInstance(), current());
        click(find(WelcomePanel.getInstance(), JRadioButton.class,
            b -> InstallerComponentName.WELCOME_OFFLINE_RADIOBUTTON.toString().equals(b.getName())));
        click(WelcomePanel.getInstance().getNextButton());
        click(LicenseAgreementPanel.getInstance().getNextButton());
        assertEquals(FikPanel.getInstance(), current());
        assertFalse(Installer.webServicesEnabled());
    }

    @Test
    void productDataAndArchiveComeFromTheLocalDownloadService() throws Exception {
        Path service = Files.createDirectories(dir.resolve("dws-products"));
        Path archive = zip(service.resolve("archives/matlab.zip"), "bin/matlab.txt", "MATLAB");
        Files.writeString(service.resolve("dws.properties"), String.join("\n",
            "product.ml.number=1", "product.ml.name=MATLAB", "product.ml.version=7.6", "product.ml.components=ml",
            "component.ml.file=archives/matlab.zip", ""));
        DownloadServiceWrapper.setServiceLocation(service.toString()); // what -dws does

        // Behind the licence check: the download that accepting a key would start (licenseUtil.processFIK)
        assertTrue(onEventThread(DownloadServiceWrapper::getWebData).get(30, TimeUnit.SECONDS));
        List<MWProduct> products = Installer.getProductContainer().getProductsByProductNumber(1);
        MWProduct matlab = products.stream().filter(p -> p.getDiskNumber() == 0).findFirst().orElseThrow(); // from the web
        assertEquals("MATLAB", matlab.getLegalName());
        assertEquals("7.6", matlab.getVersionNumber());
        assertTrue(licenseUtil.isInPLP(1));

        assertTrue(matlab.download(installer, StatusPanelImpl.getInstance()));
        InstallerComponent component = Installer.getComponentContainer().getComponentById("DWS::ml");
        assertTrue(component.isLocal());
        assertArrayEquals(Files.readAllBytes(archive), Files.readAllBytes(dir.resolve("dest/archives/matlab.zip")));
    }

    @Test
    void updateCheckReportsANewerVersionThatTheServiceLists() throws Exception {
        Path service = Files.createDirectories(dir.resolve("dws-updates"));
        zip(service.resolve("simulink.zip"), "simulink/readme.txt", "Simulink 7.1");
        Files.writeString(service.resolve("dws.properties"), String.join("\n",
            "product.sl.number=2", "product.sl.name=Simulink", "product.sl.version=7.1", "product.sl.components=sl",
            "component.sl.file=simulink.zip", ""));
        DownloadServiceWrapper.setServiceLocation(service.toString());

        // Behind the licence check: the key names product 2, whose version 7.0 the source holds
        licenseUtil.addToPLPArray(2);
        MWProduct simulink = MWProductFactory.createProduct(2);
        simulink.setLegalName("Simulink");
        simulink.setVersionNumber("7.0");
        simulink.setDiskNumber(1);
        simulink.setUniqueIdDefault();
        Installer.getProductContainer().addProduct(simulink);
        simulink.setSelection(true);

        onEventThread(() -> { DownloadServiceWrapper.checkForUpdates(); return null; }).get(30, TimeUnit.SECONDS);
        assertTrue(DownloadServiceWrapper.newOrUpdatedProductsAvailable());
        assertTrue(util.getUpdatedProds().contains("Simulink"), util.getUpdatedProds());
        assertFalse(DownloadServiceWrapper.couldNotConnect());
    }

    @Test
    void noServiceAtTheAddressShowsTheProgramsMessage() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        DownloadServiceWrapper.setServiceLocation("http://127.0.0.1:" + closedPort + "/");
        CompletableFuture<Boolean> refused = onEventThread(DownloadServiceWrapper::getWebData);
        assertEquals(res.getString("dws.error.connect"), messageShown());
        assertFalse(refused.get(30, TimeUnit.SECONDS));
        DownloadServiceWrapper.setServiceLocation(null);
    }

    // ---- helpers ----

    static Path zip(Path file, String... entries) throws Exception {
        Files.createDirectories(file.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes());
                out.closeEntry();
            }
        }
        return file;
    }

    static Component current() {
        for (Component c : installer.getCardPanel().getComponents()) {
            if (c.isVisible()) return c;
        }
        return null;
    }

    static void click(AbstractButton b) throws Exception {
        onEventThread(() -> { b.doClick(); return null; }).get(30, TimeUnit.SECONDS);
    }

    static <T> CompletableFuture<T> onEventThread(Callable<T> call) {
        CompletableFuture<T> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result;
    }

    /** Waits for a message dialog, closes it with its first button and answers its message. */
    static String messageShown() throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, p -> true) : null;
                if (pane != null) {
                    AbstractButton ok = find(pane, AbstractButton.class, b -> true);
                    SwingUtilities.invokeLater(ok::doClick);
                    return String.valueOf(pane.getMessage());
                }
            }
        }
        return "no message was shown";
    }

    static <T extends AbstractButton> T button(Container in, Class<T> type, String text) {
        return find(in, type, b -> text.equals(b.getText()));
    }

    static <T> T find(Container in, Class<T> type, Predicate<T> test) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
