/*
 * Resolves, reads, writes and deletes files in the app's internal files directory, its cache
 * directory or shared external storage, using the Activity held by DarkMatter to find the app
 * directories. getFile and getCacheFile build the File objects and return null when the name,
 * directory or Activity is missing; every read, write and delete method goes through one of them.
 * Reads and writes are capped by a size limit of 10 MB by default. Any IOException becomes a null
 * array or a false result after its stack trace is printed, instead of being thrown. Most methods
 * log their start through DarkMatter.Log.
 */
package com.ralvidor.darkmatter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidFileUtilities
{
    /**
     * 10 * 1024 * 1024 = 10485760 bytes; the checks use strict less-than, so a file of exactly
     * this size is rejected.
     */
    private static final int DEFAULT_MAX_FILE_SIZE = 10 * 1024 * 1024;// 10 MB max file size
 
    /**
     * Reports writable unconditionally, checking neither permission nor mount state.
     */
    public static boolean isExternalStorageWritable() 
    {
        return true;
    }
    public static boolean isExternalStorageReadable() 
    {
    	DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.isExternalStorageReadable", "", null);

    	// Read permission is checked first; without it the method returns false whatever the mount
    	// state.
    	int permissionCheck = ContextCompat.checkSelfPermission(DarkMatter.getInstance().getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
    	if(permissionCheck == PackageManager.PERMISSION_GRANTED)
    	{
	    	String state = Environment.getExternalStorageState();
	        // Both mounted states count, since only reading is asked about.
	        if (Environment.MEDIA_MOUNTED.equals(state) ||
	            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	        {
	        	
	            return true;
	        }
    	}
        return false;
    }



 
    public static String getExternalDirectory(String directory)
    {
        // The storage root is turned into a string by concatenation with no separator added, so
        // directory must begin with one: "/saves/" gives "<root>/saves/".
        File d = android.os.Environment.getExternalStorageDirectory();
        return d+directory;
    }

    public static File getFile(String fileName, String directory, boolean isExternal)
    {
    	DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getFile", "", null);

        File file = null;
        
        File fileDir = null;
        
        // All four conditions must hold; otherwise file and fileDir stay null, and the method
        // returns null without creating anything.
        if(fileName != null && !fileName.isEmpty() && directory != null && !directory.isEmpty()) {

            if (isExternal == true) {
                //external directory
                directory = getExternalDirectory(directory);
                fileDir = new File(directory);
                // The name is appended by plain string concatenation, so the directory needs a
                // trailing separator: "/saves/" and "a.bin" give "<root>/saves/a.bin", while
                // "/saves" gives "<root>/savesa.bin".
                file = new File(directory + fileName);

            } else {
                //internal directory
                Activity holder = DarkMatter.getInstance().getActivity();
                if(holder != null)
                {

                    // For internal storage, directory is resolved under the Activity's private
                    // files directory, and the name is joined with File's own separator, so no
                    // trailing slash is needed; with no Activity both stay null.
                    fileDir = new File(holder.getFilesDir(), directory);
                    file = new File(fileDir, fileName);


                }


            }
        }
        //Create directory if it doesn't exist
        if(fileDir != null && !fileDir.exists())
        {
            // The directory is created as a side effect of every lookup, reads included. A failed
            // mkdirs is only logged and the File is still returned, so opening it fails later.
            if (!fileDir.mkdirs()) {
                DarkMatter.Log(Log.ERROR, "DarkMatter.AndFileUtilities", "Directory not created", null);
            }
        }
        return file;
    }

    public static File getCacheFile(String fileName)
    {
    	DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getCacheFile", "", null);

        File file = null;
        Activity holder = DarkMatter.getInstance().getActivity();
        if (fileName != null && !fileName.isEmpty() && holder != null) {
            // Cache files sit directly in the Activity's cache directory; unlike getFile there is
            // no subdirectory and no mkdirs.
            file = new File(holder.getCacheDir(), fileName);
        }
        // A null file here means a null or empty name, or no Activity.
        if(file == null)
        {
            DarkMatter.Log(Log.ERROR, "DarkMatter.AndFileUtilities", "Error retrieving cache file", null);
        }
        return file;
    }
    
    
    public static byte[] getBytesFromFile(String fileName, String directory, boolean isExternal)
    {
    	DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile", "", null);

    	// Delegates with the default cap, so this overload rejects files of 10485760 bytes or
    	// more.
    	return getBytesFromFile(fileName, directory, isExternal, DEFAULT_MAX_FILE_SIZE);
    }

    public static byte[] getBytesFromFile(String fileName, String directory, boolean isExternal, int fileSizeMax)
    {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.start", "", null);

        byte[] bytesArray = null;

        File file = getFile(fileName, directory, isExternal);
        // A file that is missing or cannot be resolved gives null without any exception, the same
        // result as a failed read.
        if (file != null && file.exists())
        {
             FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);

                //Set the size of the read opperation
                //If the length of the file is larger than fileSizeMax, throw an exception
                int len = (int) file.length();
                // The length is cast to int before the comparison. With the default cap, a
                // 4096-byte file passes and gets a 4096-byte array, while a 10485760-byte file
                // goes to the else branch.
                if(len < fileSizeMax) {
                    //len should be less than fileSizeMax, otherwise we just throw an exception.
                    bytesArray = new byte[len];

                    //read file into bytes[]
                    fis.read(bytesArray);
                }
                else {
                    // The exception exists only to reach the catch below, which prints it and
                    // leaves the result null.
                    throw new IOException("File size >= 10 MB");
                }
             } catch (IOException e) {
                e.printStackTrace();
                // Resetting drops any allocated array, so a failed read always returns null.
                bytesArray = null;
             } finally {
                 // Closing in finally releases the stream on success and failure alike; a close
                 // error is printed and does not change the returned array.
                 if (fis != null) {
                     try {
                         fis.close();
                     } catch (IOException ex) {
                         ex.printStackTrace();
                     }
                 }
             }

        }

        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.end", "", null);
        return bytesArray;
    }

    public static byte[] getBytesFromCacheFile(String fileName)
    {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.getBytesFromCacheFile", "",  null);
        // Delegates with the default cap of 10485760 bytes.
        return getBytesFromCacheFile(fileName, DEFAULT_MAX_FILE_SIZE);
    }

    /**
     * Same flow and size rule as getBytesFromFile, but the File comes from getCacheFile, so no
     * directory is created.
     */
    public static byte[] getBytesFromCacheFile(String fileName, int fileSizeMax)
    {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.getBytesFromCacheFile.start", "", null);

        byte[] bytesArray = null;

        File file = getCacheFile(fileName);
        if (file != null && file.exists())
        {
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);

                //Set the size of the read opperation
                //If the length of the file is larger than fileSizeMax, throw an exception
                int len = (int) file.length();
                if(len < fileSizeMax) {
                    //len should be less than fileSizeMax, otherwise we just throw an exception.
                    bytesArray = new byte[len];

                    //read file into bytes[]
                    fis.read(bytesArray);
                }
                else {
                    // Jumps to the catch, which prints the exception and returns null.
                    throw new IOException("File size >= 10 MB");
                }
            } catch (IOException e) {
                e.printStackTrace();
                bytesArray = null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }

        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.getBytesFromCacheFile.end",  "", null);
        return bytesArray;
    }


    /**
     * fileData must be non-null: a NullPointerException from its length is not an IOException and
     * escapes the catch.
     */
    public static boolean writeBytesToFile(String fileName, String directory, boolean isExternal, byte[] fileData)
    {
    	DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToFile.start", "",  null);

        boolean success = false;
        FileOutputStream fos = null;
        int fileSizeMax = DEFAULT_MAX_FILE_SIZE;
        try {

             //If the length of the file is larger than fileSizeMax, throw an exception
            int len = fileData.length;
            // The size is checked before the path is built, so an oversized array neither creates
            // the directory nor touches the file.
            if(len < fileSizeMax) {
                File file = getFile(fileName, directory, isExternal);
                // No File means no path could be built (no name, directory or Activity).
                if (file == null) throw new IOException("File not available");
                // FileOutputStream truncates an existing file, so the write replaces any earlier
                // contents.
                fos = new FileOutputStream(file);
                fos.write(fileData);
                // success is set only after write returns; an IOException while opening or writing
                // leaves it false.
                success = true;

            }
            else {
                throw new IOException("File size >= 10 MB");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToFile.end", "",  null);
        return success;
    }

    public static boolean writeBytesToCacheFile(String fileName, byte[] fileData)
    {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToCacheFile.start", "",  null);

        boolean success = false;

        FileOutputStream fos = null;
        int fileSizeMax = DEFAULT_MAX_FILE_SIZE;

        // A null or empty name skips all work and returns false, logging only the end message.
        if(fileName != null && !fileName.isEmpty()) {
            try {
                //If the length of the file is larger than fileSizeMax, throw an exception
                int len = fileData.length;
                if (len < fileSizeMax) {
                    File file = getCacheFile(fileName);
                    // The name was checked above, so a null here means no Activity is held.
                    if (file != null) {
                        fos = new FileOutputStream(file);
                        fos.write(fileData);
                        success = true;
                    } else {
                        DarkMatter.Log(Log.ERROR, "DarkMatter.AndFileUtilities", "Cache file not created", null);
                    }
                } else {
                    throw new IOException("File size >= 10 MB");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToCacheFile.end", "",  null);
        return success;
    }


    public static boolean deleteCacheFile(String fileName)
    {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.deleteFile : " + fileName, "",  null);

        boolean success = false;
        if(fileName != null && !fileName.isEmpty()) {
            File file = getCacheFile(fileName);
            if(file != null)
            {
                // The result comes from File.delete, which also returns false when the file is not
                // there.
                success = file.delete();
            }
            else
            {
                // The name was already checked, so this branch runs only when no Activity is held.
                DarkMatter.Log(Log.WARN, "AndroidFileUtilities.deleteFile - file:" + fileName + " does not exist.", "",  null);
            }
        }
        else
        {
            DarkMatter.Log(Log.ERROR, "AndroidFileUtilities.deleteFile error - filename is null or empty.", "",  null);
            success = false;
        }

        return success;
    }
}
