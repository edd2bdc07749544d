/*
 * A process-wide singleton that caches PauseAction values by key and saves the whole map to the
 * app-private file PushInfo.txt with Java serialization. writeFile adds an entry and rewrites the
 * file. readFile replaces the in-memory map with the file's contents, and a read/write lock wraps
 * both methods.
 */
package com.velbedor;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PushDataCache {
    /**
     * Static, so there is one map for the whole process whatever the instance.
     */
    private static Map<String, PauseAction> mAllPushMap = new HashMap<>();
    private static volatile PushDataCache instance = null;
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();
    private PushDataCache(){}

    /**
     * Double-checked locking. The volatile field stops another thread from seeing a partly built
     * instance.
     */
    public static PushDataCache getSingleton() {
        if (instance == null) {
            synchronized ( PushDataCache.class ) {
                if (instance == null) {
                    instance = new PushDataCache();
                }
            }
        }
        return instance;
    }

    /**
     * Rewrites the whole file on every call, so the file always mirrors the full map. PauseAction
     * values must be Serializable for writeObject to succeed. Errors are printed and thrown on.
     * The map is copied before the change, so a map that readFile handed out never changes.
     */
    public  void writeFile(Context context,String _key,PauseAction _value) throws IOException {
        try {
            writeLock.lock();
            try {
                mAllPushMap = new HashMap<>(mAllPushMap);
                mAllPushMap.put(_key,_value);
                FileOutputStream fout = context.openFileOutput("PushInfo.txt",
                        Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fout);
                    objectOutputStream.writeObject(mAllPushMap);
                    objectOutputStream.flush();
                } finally {
                    fout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * If the file is missing or cannot be read, the error is printed and the current in-memory map
     * is returned. A successful read replaces the static map itself.
     */
    public  Map readFile(Context context) throws IOException {
        try {
            readLock.lock();
            try {
                FileInputStream fin = context.openFileInput("PushInfo.txt");
                try {
                    ObjectInputStream objectInputStream = new ObjectInputStream(fin);
                    mAllPushMap = (HashMap)objectInputStream.readObject();
                } finally {
                    fin.close();
                }
                return mAllPushMap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }finally {
            readLock.unlock();
        }
        return mAllPushMap;
    }
}
