package com.ralnevel.tools.toolbox;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Keeps Serializable objects as files in the app's files dir. */
public class FilesManager {

    public static void saveObject(Context context, Object object, String name) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The saved object, or null when there is none. */
    public static Object readObject(Context context, String name) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
