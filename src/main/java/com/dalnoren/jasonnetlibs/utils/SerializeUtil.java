/*
 * Both methods lock on the class, so reads and writes made in this process never interleave.
 * Errors are printed and swallowed, so callers only ever see null or nothing.
 */
package com.dalnoren.jasonnetlibs.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以key为文件名，把对象序列化到应用的files目录
 */
public class SerializeUtil {
    public static synchronized void serializeData(Context context, Object obj, String key) {
        File file = new File(context.getFilesDir(), key);
        // A null object deletes the file, so a later read returns null.
        if (obj == null) {
            file.delete();
            return;
        }
        // Opening the stream truncates the old file, so a failed write, for example of a
        // non-Serializable object, leaves a partial file that reads back as null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized Object readSerializeData(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
