/*
 * Creates one Windows handler when the class loads and returns that same instance to every caller.
 */
package com.mathworks.installer.extensions;

public class FileExtensionHandlerFactory {
    private static FileExtensionHandler handler = new FileExtensionHandlerWin();

    private FileExtensionHandlerFactory() {
    }

    public static FileExtensionHandler getFileExtensionHandler() {
        return handler;
    }
}
