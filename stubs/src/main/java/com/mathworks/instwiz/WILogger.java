/*
 * Stand-in for the maker's com.mathworks.instwiz.WILogger (not served by any registry):
 * the wizard's log. Each message is written as a line to the log file (the -of file) once start() has
 * opened it, or to the standard error stream while no log file is open.
 */
package com.mathworks.instwiz;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class WILogger extends Logger
{
    private String fLogPath = "";
    private PrintWriter fOut;

    public WILogger(String name)
    {
        super(name, null);
        setUseParentHandlers(false);
        setLevel(Level.INFO);
        addHandler(new LineHandler());
    }

    /** @return the log file's path, "" if there is none */
    public synchronized String getLogPath()
    {
        return fLogPath;
    }

    /** Sets the log file that start() opens; "" or null for none. */
    public synchronized void setLogPath(String path)
    {
        fLogPath = path == null ? "" : path;
    }

    /**
     * Opens the log file, if one is set, for appending and writes header as its first line.
     *
     * @throws IOException if the log file cannot be opened
     */
    public void start(String header) throws IOException
    {
        synchronized (this)
        {
            close();
            if (!"".equals(fLogPath))
            {
                fOut = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(fLogPath, true), StandardCharsets.UTF_8), true);
            }
        }
        log(Level.INFO, header);
    }

    /**
     * Sets the level from the -debug option: 0 (or less) logs INFO, 1 FINE, 2 (or more) FINER;
     * a level name such as "FINEST" is taken as it is. Anything else leaves the level as it was.
     */
    public void setLevel(String level)
    {
        try
        {
            int n = Integer.parseInt(level.trim());
            setLevel(n <= 0 ? Level.INFO : n == 1 ? Level.FINE : Level.FINER);
        }
        catch (NumberFormatException e)
        {
            try
            {
                setLevel(Level.parse(level.trim().toUpperCase()));
            }
            catch (IllegalArgumentException notALevel)
            {
                log(Level.WARNING, "Unknown debug level: " + level);
            }
        }
    }

    /** Closes the log file; later messages go to the standard error stream. */
    public synchronized void close()
    {
        if (fOut != null)
        {
            fOut.close();
            fOut = null;
        }
    }

    private synchronized void writeLine(String line)
    {
        if (fOut != null)
        {
            fOut.println(line);
        }
        else
        {
            System.err.println(line);
        }
    }

    private final class LineHandler extends Handler
    {
        public void publish(LogRecord record)
        {
            String message = record.getMessage();
            writeLine(message == null ? "" : message);
        }

        public void flush()
        {
        }

        public void close()
        {
        }
    }
}
