/*
 * Represents one downloadable archive of a product and handles getting it and extracting it onto
 * disk. Three flags track its state: whether it is local, downloaded and installed. A component
 * copied from a web-service description starts as not local, and the default constructor makes a
 * local one. The archive file is found lazily and can be replaced. Before extracting, the size on
 * disk chosen for the disk's cluster size is compared with the destination's free space.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareProductComponent;

import java.io.File;
import java.text.MessageFormat;

public class InstallerComponent extends SoftwareProductComponent {
    /**
     * Filled by setKey, so it always matches the last key that was set; the copy constructor calls
     * setKey last, so copied components get it too.
     */
    private final StringBuffer keyBuffer = new StringBuffer(16);
    private File archiveFile;
    private boolean installed;
    private boolean downloaded;
    private boolean local;
    // True if we want to use multiple threads to download/unzip packages.
    private static final boolean MULTI_THREADED = false;

    public InstallerComponent() {
        super();
        installed = false;
        downloaded = false;
        local = true;
    }

    InstallerComponent(SoftwareProductComponent spc) {
        super();
        installed = false;
        downloaded = false;
        local = false;
        setArchitectureIds(spc.getArchitectureIds());
        String fileName = spc.getFilePath();
        setFileName(spc.getFileName());
        setFilePath(fileName);
        setMd5CheckSum(spc.getMd5CheckSum());
        setName(spc.getName());
        setSize(spc.getSize());
        setSizeOnDisk(spc.getSizeOnDisk());
        setType(spc.getType());
        setUniqueId(spc.getUniqueId());
        setComponentPath(spc.getComponentPath());
        setKey(spc.getKey());
    }
    public boolean isLocal() {
        return local;
    }
    public void setLocal(boolean new_local) {
        local = new_local;
    }
    
    public void setKey(int key) {
        mwinstall.getKey(key, keyBuffer);
        super.setKey(key);
    }

	public File getArchiveFile() {
		if (archiveFile == null)
			archiveFile = new File(util.getArchivePath()+getFileName());
		return archiveFile;
	}

	public void setArchiveFile(File af) {
		archiveFile = af;
	}
    
    // Return values of the worker threads: 1 = interrupted, 2 = finished
    public boolean download(Installer installer, StatusPanelImpl status) {
        // An archive that already exists returns true without downloading, and the downloaded flag
        // stays false, so wasDownloaded reports only real downloads.
        if (archiveFile != null && archiveFile.exists())
            return true;
        ProgressUpdater progressUpdater = status.getProgressUpdater();
        
        downloaded = new DownloadThread().download(installer, this, status);
        progressUpdater.confirm();
        return downloaded;
    }

    public boolean installZipFile(MWProduct m_parent) {
        boolean value = installed;
        // A component that is already installed returns true at once and is not extracted again.
        if (!installed) {
            Installer instl = Installer.getInstance();
            WIResourceBundle resources = instl.getResources();
            try {
                File file = getArchiveFile();
                if (file.isFile()) {
                    //check sufficient size
                    long space = util.getFreeSpace(util.getDestinationPath());
                    // The chosen size is divided by 1024 and compared with the free space; if it
                    // is as large or larger, a dialog is shown and false is returned with
                    // installed left unchanged.
                    if (getSpace() / 1024 >= space) {                 
                        MessageFormat format = new MessageFormat(resources
                                .getString("extract.nospaceleft"));
                        Object[] args = { getFileName() };
                        WIOptionPane.show(Installer.getInstance(), format
                                .format(args), resources
                                .getString("extract.title"),
                                0,
                                -1);
                        return false;
                    }
                    //unzip
                    value = unzip(m_parent);
                } else {
                    Object[] args = { getFileName(), file.getAbsolutePath() };
                    MessageFormat format = new MessageFormat(resources
                            .getString("extract.message"));
                    WIOptionPane.show(Installer.getInstance(), format
                            .format(args), resources.getString("extract.title"),
                            0,
                            -1);
                    return false;
                }
            } catch (Throwable t) {
                instl.exception(t,false);
                return false;
            }
        }
        installed = value;
        return value;
    }

    public int getSpace() {
        int mBlockSize = util.getClusterSize();
        int index = 0;
        // Maps the cluster size to an index into the size-on-disk array, from 1 for 512 bytes up
        // to 8 for 64 KB; for example, 4096 gives index 4, and 0 or any unlisted size also uses 4.
        switch (mBlockSize) {
        case 0:
            index = 4;
            break;
        case 512:
            index = 1;
            break;
        case 1 << 10:
            index = 2;
            break;
        case 1 << 11:
            index = 3;
            break;
        case 1 << 12:
            index = 4;
            break;
        case 1 << 13:
            index = 5;
            break;
        case 1 << 14:
            index = 6;
            break;
        case 1 << 15:
            index = 7;
            break;
        case 1 << 16:
            index = 8;
            break;
        default:
            index = 4;
        }
        int[] sod = getSizeOnDisk();
        if (sod == null)
            return 0;
        int sz = sod[index];
        // A zero size is raised to 1, so a component with size data never reports needing no
        // space; only a missing array gives 0.
        if (sz == 0) sz = 1;
        return sz;
    }

    private boolean unzip(MWProduct m_parent) {
        // unzip
        ProgressUpdater progressUpdater = StatusPanelImpl.getInstance().getProgressUpdater();
        int value;
        do {
            ChannelUnzipThread unzipThread = new ChannelUnzipThread(m_parent, this);
            unzipThread.start();
            value = unzipThread.getReturnValue();
            // An interrupted extraction is retried with a new thread after the progress is moved
            // back to the last confirmed point, so a retry does not count the progress twice.
            if (value == 1)
                progressUpdater.goBackToConfirmed();
        } while (value == 1);
        progressUpdater.confirm();
        
        return (value == 2);
    }

    StringBuffer getKeyBuffer() {
        return keyBuffer;
    }

    int getBytes() {
        // Index 0 of the size-on-disk array is used here; getSpace only reads indices 1 to 8.
        return getSizeOnDisk()[0];
    }

    boolean wasDownloaded() {
        return downloaded;
    }
}
