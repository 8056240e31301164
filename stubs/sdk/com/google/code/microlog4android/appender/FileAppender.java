// Stand-in for microlog4android (not served): appends formatted lines to a file under external
// storage.
package com.google.code.microlog4android.appender;

import android.os.Environment;

import com.google.code.microlog4android.Level;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileAppender extends Appender {
    private boolean append;
    private String fileName = "microlog.txt";
    private boolean opened;

    public void setAppend(boolean append) {
        this.append = append;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public synchronized void doLog(String name, Level level, Object msg) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try (FileWriter w = new FileWriter(file, append || opened)) {
            w.write(formatter.format(name, level, msg) + "\n");
            opened = true;
        } catch (IOException e) {
            // the log file is best effort
        }
    }
}
