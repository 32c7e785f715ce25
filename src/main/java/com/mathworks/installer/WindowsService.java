/*
 * Wraps one named Windows service around mwinstall's native service calls. A native return of 1
 * counts as success, and error text is collected in a per-instance buffer.
 */
package com.mathworks.installer;

public final class WindowsService {
    private final String Name;
    /**
     * The buffer is replaced when FindandRemoveService finds no service, so callers should fetch
     * it after the call rather than keep an earlier reference.
     */
    private StringBuffer ErrMsg = new StringBuffer(8);

    public WindowsService(String Name){
        this.Name = Name;
    }

    public String getName(){
        return Name;
    }

    public StringBuffer getServiceErrMsg(){
        return ErrMsg;
    }

    public boolean exists(){
        String path = util.getDestinationPath();
        return mwinstall.ServiceExists(Name, path, ErrMsg) == 1;
    }
    public boolean stop(){
        return mwinstall.StopService(Name, ErrMsg) == 1;
    }
    public boolean remove(){
        return mwinstall.DeleteNamedService(Name, ErrMsg) == 1;
    }
    /**
     * Runs exists, then stop, then remove. If stop fails, remove is skipped and false is returned.
     * When the service is not found, the result is true and the error buffer is replaced with an
     * empty one.
     */
    public boolean FindandRemoveService(){
        // a service that does not exist counts as removed
        boolean retVal = true;
        if (exists()) {
            if ((retVal = stop())) {
                retVal = remove();
            }
        }
        else {
            ErrMsg = new StringBuffer(32);
        }
        return retVal;
    }

}
