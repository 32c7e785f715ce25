/*
 * Stand-in for the maker's com.mathworks.util.ResLoader (not served by any registry):
 * loads resources from the classpath, by names taken relative to a given class (or absolute, "/...").
 */
package com.mathworks.util;

import java.awt.Image;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class ResLoader {
    private final Class<?> fClass;

    public ResLoader(Class<?> relativeTo) {
        fClass = relativeTo;
    }

    /**
     * Reads the image resource <code>name</code>, resolved as Class.getResource does.
     * @throws IllegalArgumentException if there is no such resource
     */
    public Image loadImage(String name) {
        URL url = fClass.getResource(name);
        if (url == null) {
            throw new IllegalArgumentException("Image resource not found: " + name
                    + " (relative to " + fClass.getName() + ")");
        }
        try {
            Image image = ImageIO.read(url);
            if (image == null) {
                throw new IllegalArgumentException("Not a readable image: " + url);
            }
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read image " + url, e);
        }
    }
}
