/*
 * Saves and loads a single PNG file named fileName. It lives in the app's internal files
 * directory, or in an iCrushiFlush folder under the public Pictures directory when external
 * storage is chosen. The setters return this so they can be chained before saveBitmap or
 * loadBitmap. Both methods resolve the file through getImageFile, so the external-storage flag and
 * file name must match between a save and a later load. Errors are printed rather than thrown.
 */
package com.app.icrushiflushapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
    private Context context;
    private String folderName = "/iCrushiFlush/";
    private String fileName = "image.png";
    private boolean useExternalStorage;

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
        return this;
    }


    /**
     * Overwrites any existing file. The stream is closed in finally even when compress or opening
     * fails.
     */
    public void saveBitmap(Bitmap bitmap){
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(getImageFile());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            Log.e("ImageSaver", "Saved successfully ");
        }
        catch(Exception e){
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks only in the internal files directory, whatever useExternalStorage says.
     */
    public void deleteImage() {

        File fileRoot = context.getFilesDir();
        File imageFile = new File(fileRoot, fileName);

        if (imageFile.exists())
            imageFile.delete();
    }

    private File getImageFile(){
        File directory = useExternalStorage ?
                getExternalDirectory(folderName) :
                context.getFilesDir();

        File file = new File(directory, fileName);
        Log.e("ImageSaver File" , "" + file.getAbsolutePath());
        return file;
    }

    private File getExternalDirectory(String folderName){
        File directory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folderName);

        // mkdirs also returns false when the directory already exists, so this message appears on
        // every call after the first. The directory is returned either way.
        if(!directory.mkdirs())
            Log.e("ImageSaver" , "Directory not created");

        return directory;
    }


    public Bitmap loadBitmap(){
        FileInputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            // A missing file throws FileNotFoundException, which is caught, leaving null.
            // decodeStream also returns null for data it cannot decode.
            inputStream = new FileInputStream(getImageFile());
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                }
                catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }
}
