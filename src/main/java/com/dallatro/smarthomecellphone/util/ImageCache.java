/*
 * Works directly on the universal image loader's disk and memory caches. It removes entries by
 * file name or by the id embedded in a cache key, and decodes a cached file back into a bitmap.
 * The instance keeps no state of its own; every method re-reads the loader's current caches.
 */
package com.dallatro.smarthomecellphone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

public class ImageCache {

    private static volatile ImageCache instance;

    public static ImageCache getInstance() {
        if (instance == null) {
            synchronized (com.nostra13.universalimageloader.core.ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    /**
     * Scans only the top level of the disk cache directory and deletes each regular file whose
     * name equals imageName exactly.
     */
    public void deleteDiskCache(String imageName) {//删除文件磁盘缓存
        File[] imageFileList = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
        for (File file : imageFileList) {
            if (file.isFile()) {
                String filePath = file.getAbsolutePath();//原始路径
                String fileName = file.getName();//文件

                if (fileName.equals(imageName)) {
                    file.delete();
                }

            }
        }
    }

    public void removeMemoryCacheById(int eid) {
        for (String key : com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().keys()) {
            Logger.logError("内存缓存==", "key=" + key);
            // Takes the text between the last '-' and the last '.', so a key like icon-12.png
            // yields 12. A key with no '.' after its last '-' makes substring throw.
            String eidText = key.substring(key.lastIndexOf("-") + 1, key.lastIndexOf("."));//取到原始URL对应的EID
            Logger.logError("原始key对应缓存图片==", com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().get(key) + "");
            if (eidText != null) {
                if (eidText.equals(String.valueOf(eid))) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().remove(key);//移除之
                }
            }
        }
    }

    /**
     * Compares url with bare file names, not full paths, and returns null when no file matches.
     */
    public Bitmap loadDiskCacheBitmap(String url) {
        File[] imageFileList = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
        File targetFile = null;
        Bitmap bitmap = null;
        for (File file : imageFileList) {
            Logger.logError("SD卡缓存==", file + "");
            if (file.isFile()) {
                String filePath = file.getAbsolutePath();//原始路径
                String fileName = file.getName();//文件
                if (fileName.equals(url)) {
                    targetFile = file;
                    Log.e("目标文件==", "targetFile=" + targetFile.getName() + "/" + targetFile.getAbsolutePath());
                    bitmap = BitmapFactory.decodeFile(filePath);
                }

            }
        }
        return bitmap;
    }
}
