package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.productversions.SoftwareProductComponent;

import java.io.File;
import java.text.MessageFormat;

/**
 * Used by the downloader to execute the download of an installable component.
 *
 */
public class InstallerComponent extends SoftwareProductComponent {
    // Boolean flag indicating whether a component is local to a media or a
    // downloadable ProductComponent from the web
    private boolean local = false;
    private boolean installed= false;
    private boolean downloaded= false;

    /**
     * A component created without a source is treated as coming from local media.
     */
    public InstallerComponent() {
        super();
        local = true;
    }
    
    /**
     * Copies a web-service component. local stays false, so the copy counts as downloadable.
     * setKey also fills keyBuffer.
     */
    InstallerComponent(SoftwareProductComponent component) {
    	super();
    	String type;
    	setArchitectureIds(component.getArchitectureIds());
    	type = component.getFilePath();
    	setFileName(component.getFileName());
    	setFilePath(type); 
    	setMd5CheckSum(component.getMd5CheckSum());
    	setName(component.getName());
    	setSize(component.getSize());
    	setSizeOnDisk(component.getSizeOnDisk());
    	setType(component.getType());
    	setUniqueId(component.getUniqueId());
    	setComponentPath(component.getComponentPath());
    	setKey(component.getKey());
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean b) {
        local = b;
    }

    /*
     * Overridden to set the array buffer for the key.
     */
    @Override
    public void setKey(int key) {
        // keyBuffer is initialized before any constructor body runs, so it is non-null even when
        // this is called from the copy constructor.
        mwinstall.getKey(key, keyBuffer);
        super.setKey(key);
    }

    public File getArchiveFile() {
        // The path is rebuilt while the current file is missing, so later changes to the archive
        // path take effect.
        if (archiveFile == null || !archiveFile.isFile()) {
            archiveFile = new File(util.getArchivePath() + getFileName()
                    + ".zip");
        }
        return archiveFile;
    }

    public void setArchiveFile(File archiveFile) {
        this.archiveFile = archiveFile;
    }

    public boolean download() {
        int error = 1; // RETRY
        boolean retval;

        // Local files?
        if (archiveFile != null && archiveFile.exists()) {
            // An existing archive is used as is without setting downloaded, so wasDownloaded stays
            // false for it.
            return true;
        }
        
        // Each attempt uses a fresh DownloadThread. A return of 1 means retry, 2 means success,
        // and anything else means failure.
        while (error == 1) {
            DownloadThread dt = new DownloadThread(this);
            dt.start();
            error = dt.getReturnValue();
        }
        retval = (error == 2); // SUCCESS
        downloaded = retval;
        return retval;
    }

    public boolean installZipFile(MWProduct product) {

        
        // Once installed, later calls return true without unpacking again.
        boolean retval= installed;
        if (!installed) { 
            final WIResourceBundle resourceBundle = Installer.getInstance()
                    .getResources();

            try {
                {

                    final File zf = getArchiveFile();

                    if (!zf.isFile()) {
                        final MessageFormat msgForm = new MessageFormat(
                                resourceBundle.getString("extract.message"));

                        final Object[] args = { getFileName(), zf.getAbsolutePath() };

                        WIOptionPane.show(Installer.getInstance(), msgForm
                                .format(args), resourceBundle
                                .getString("extract.title"), 0,
                                -1);

                        // installed stays false here, so a later call tries again.
                        return false;
                    }

                    long spool = util.getFreeSpace(util.getDestinationPath())
                            ;

                    // The needed space is divided by 1024 before it is compared with getFreeSpace.
                    // Equal values also count as no space left.
                    if (getSpace() / 1024 >= spool) {
                        final MessageFormat msg = new MessageFormat(
                                resourceBundle.getString("extract.nospaceleft"));

                        final Object[] args = { getFileName() };

                        WIOptionPane.show(Installer.getInstance(), msg
                                .format(args), resourceBundle
                                .getString("extract.title"), 0,
                                -1);

                        return false;
                    }

                    retval= unzip(product);
                }

            } catch (Throwable t) {
                // Any Throwable is reported and returns false before installed is updated.
                Installer.getInstance().exception(t, false);
                return false; // use this path as fatal error if
                              // exception is thrown
            }
        }
        installed= retval;
        return retval;
    }

    /*
     * Unzip this component for the given product, retrying as long as the
     * unzip thread asks for it.
     */
    private boolean unzip(final MWProduct product) {
        boolean done = false;
        int val = 1; // RETRY

        // Same retry convention as download(): 1 retries with a new thread, and 2 is success.
        while (val == 1) {
            UnzipThread unzipThread = new UnzipThread(product, this);

            unzipThread.start();

            val = unzipThread.getReturnValue();
        }

        done = (val == 2); // SUCCESS
        
        return done;
    }

    StringBuffer getKeyBuffer() {
        return keyBuffer;
    }

    int getBytes() {
        // Entry 0 of the size-on-disk array. getSpace uses entries 1 to 8.
        return getSizeOnDisk()[0];
    }

    /**
     * Gets the space required by this component. Uses the fixed cluster size
     * to compute this value. If there is no cluster information, uses the
     * 4096 byte cluster size to compute the space.
     */
    public int getSpace() {
        // Maps the cluster size to an index: 512 gives 1, each doubling adds 1, up to 65536 giving
        // 8. A size of 0 or an unlisted size uses 4, the index for 4096.
        int clusterIndex = 4;

        switch (util.getClusterSize()) {
        case 0:
            clusterIndex = 4;
            break; // No cluster information

        case 512:
            clusterIndex = 1;
            break; // Lowest cluster size

        case 1024:
            clusterIndex = 2;
            break;

        case 2048:
            clusterIndex = 3;
            break;

        case 4096:
            clusterIndex = 4;
            break;

        case 8192:
            clusterIndex = 5;
            break;

        case 16384:
            clusterIndex = 6;
            break;

        case 32768:
            clusterIndex = 7;
            break;
        case 65536:
            clusterIndex = 8;
            break;

        default:
            clusterIndex = 4;
            break; // Default to the 4096 cluster size
        }// default

        final int[] outSize = getSizeOnDisk();

        if (outSize == null) {
            return 0;
        }

        final int space = outSize[clusterIndex];

        // A zero entry is reported as 1. Only a missing size array yields 0.
        return space == 0 ? 1 : space;
    }

    /**
     * Method which returns whether this component was actually downloaded.
     * 
     * @return Download state.
     */
    boolean wasDownloaded() {
    	return downloaded;
    }
    
    /*************************************************************************
     * Private members
     ************************************************************************/
    private final StringBuffer keyBuffer = new StringBuffer(16);
    private static final boolean MULTI_THREADED = false;
    private File archiveFile;
}
