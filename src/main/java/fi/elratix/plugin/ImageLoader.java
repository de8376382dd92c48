/*
 * Gets plugin images from plain HTTP streams, from byte arrays returned by SoapHandler, from files
 * SoapHandler downloads, and from PNG files cached on disk, and saves bitmaps back as PNG. The
 * show methods first decode the cached file. On a miss, while PluginController reports online,
 * they start a worker thread with a result handler; otherwise they update the view at once. Item
 * files live in a subfolder named after the plugin item id, under the app folder's plugins folder.
 * Web and developer images go under the plugins folder on external storage.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import fi.elratix.plugin.view.ShopGridAdapter;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.UserRole;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private final static boolean DEBUG = false;

    /**
     * Returns null for a malformed URL, for any IOException, or for data BitmapFactory cannot
     * decode. The cast assumes an http or https URL; other schemes throw an uncaught
     * ClassCastException. The nested finally blocks close the stream before the connection is
     * disconnected.
     */
    public static Bitmap downloadBitmap(String url) {
        URL server = null;


        try {
            server = new URL(url);
        } catch (MalformedURLException e) {

            return null;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) server.openConnection();
            try {
                conn.setDoInput(true);

                conn.connect();


                InputStream input = conn.getInputStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);


                    return bitmap;
                } finally {
                    input.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {

            return null;
        }
    }

    /**
     * Delegates to fetchByteArrayBitmap with ImageType.Icon, so it gives null when SoapHandler
     * returns no data or the data cannot be decoded.
     */
    public static Bitmap downloadIcon(int pluginItemId) {
        Logger.log(DEBUG, TAG, "downloadDisposableBitmapIcon PluginListItem, new thread fetch icon for PluginListItem");
        Bitmap bitmap = fetchByteArrayBitmap(pluginItemId,
                "downloadDisposableBitmapIcon PluginListItem" , ImageType.Icon);

        return bitmap;
    }

    /**
     * This method and the next two start one new thread per call and return at once; the result
     * goes to the handler paired with that thread.
     */
    public static void loadItemIcon(final ImageView iv, final PluginListItem item) {
        final ListItemIconHandler imageLoadHandler = new ListItemIconHandler(item, iv);

        new ImageViewIconThread(item, imageLoadHandler).start();

    }

    public static void loadItemImage(final ImageView iv, final PluginListItem item) {
        final ListItemIconSaveHandler imageLoadHandler = new ListItemIconSaveHandler(item, iv);

        new IconDownloadThread(item, imageLoadHandler).start();
    }

    public static void loadViewIcon(ImageHolder viewHolder, ShopGridAdapter shopAdapter) {
        ShopItemImageHandler siImgHandler = new ShopItemImageHandler(viewHolder, shopAdapter);

        new ShopIconDownloadThread(viewHolder, siImgHandler).start();
    }

    /**
     * A null or empty array gives null, and so do bytes that cannot be decoded. The logged time
     * covers both the download and the decode.
     */
    protected static Bitmap fetchByteArrayBitmap(int pluginItemId, String tag, ImageType imageType) {
            Logger.log(DEBUG, TAG, "fetchByteArray, caller: " + tag);
            Bitmap bm = null;
            byte[] data = null;
            Long start = System.currentTimeMillis();
            data = SoapHandler.getPluginByteArrayDefault(pluginItemId, imageType);
            if (data != null && data.length > 0)
                bm = BitmapFactory.decodeByteArray(data, 0, data.length);


            else {
                Logger.log(DEBUG, TAG, "fetchIcon, got null or length 0");
            }
        long stop = System.currentTimeMillis();

        Logger.log(DEBUG, TAG, "it took " + (stop - start) + " ms to download bytarray and then decode it to bitmap");

            return bm;
    }


    /**
     * Same steps as fetchByteArrayBitmap, but with ImageType.LogoutItemIcon and without timing.
     */
    protected static Bitmap fetchLogoutItemIcon(int pluginItemId) {
        Logger.log(DEBUG, TAG, "fetchLogOutItemOnlineIcon pluginItemId: " + pluginItemId);
        byte[] icon = SoapHandler.getPluginByteArrayDefault(pluginItemId, ImageType.LogoutItemIcon);

        Bitmap bm = null;
        if (icon != null && icon.length > 0)
            bm = BitmapFactory.decodeByteArray(icon, 0, icon.length);

        return bm;
    }

    /**
     * Catches an OutOfMemoryError from the download, decode or save, and returns whatever bm
     * holds: null if decoding had not finished, or the bitmap if only the save failed. For
     * developer and sales roles a decoded icon is also saved; plugin 12 with menu item 3 gives
     * menuitemonlineicon12_3.png.
     */
    protected static Bitmap fetchMenuItemIcon(int pluginItemId, long menuItemId) {
        byte[] icon = null;
        Bitmap bm = null;
        try {
            Logger.log(DEBUG, TAG, "fetchMenuItemOnlineIcon pluginItemId: " + pluginItemId + " menuitemId: " + menuItemId);
            icon = SoapHandler.getPluginByteArray(pluginItemId, menuItemId, ImageType.MenuItemIcon);
            if (icon != null && icon.length > 0) {
                bm = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                saveDeveloperBitmap(bm, "menuitemonlineicon" + pluginItemId + "_" + menuItemId);
            }
        } catch (OutOfMemoryError error) {
            Logger.log(DEBUG, TAG, "Out Of Memory error" + error.getMessage());
        }
        return bm;
    }



    /**
     * A null or empty path from SoapHandler.downloadFile gives null without any decode attempt.
     */
    protected static Bitmap loadCachedBitmap(WebService service, String url, int pluginItemId) {
        String fileName = SoapHandler.downloadFile(service, url, pluginItemId);
        Bitmap bitmap = null;

        // if there was successful download with given url, get bitmap from cache


        if (fileName != null && fileName.length() >0) {
            bitmap = BitmapFactory.decodeFile(fileName);

        }

        return bitmap;
    }

    /**
     * Unlike downloadBitmap, this catches every Exception, including the ClassCastException from a
     * non-HTTP URL, prints it and returns null. The Options are defaults, so the image is decoded
     * at full size.
     */
    protected static Bitmap downloadStreamBitmap(final String url) {
        Bitmap bitmap = null;

        try {
            URL mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)mUrl.openConnection();
            try {
                conn.setDoInput(true);

                conn.connect();

                InputStream input = conn.getInputStream();
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeStream(input, null, options);
                } finally {
                    input.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The file name is built from imageId: 5 gives image5.png in the item's subfolder. When the
     * file is missing and the device is offline, neither branch runs and the ImageView keeps its
     * current content.
     */
    public static void showItemImage(ImageView icon, int pluginItemId, long imageId, Context context) {
        String fileName = "image" + imageId + ".png";
        Bitmap bitmap = BitmapFactory.decodeFile(AppUtils.getAppFolder()
                + "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId + "/" + fileName);
        if (bitmap == null && PluginController.checkOnline("ImageLoader, getImage")) {

            final ImageSaveHandler imageHandler = new ImageSaveHandler(icon, pluginItemId, fileName);
            new BitmapLoadThread(pluginItemId, imageId, imageHandler).start();
        } else if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        }
    }

    /**
     * Unlike showItemImage, the else branch also covers a miss while offline: textBlock.bitmap is
     * then set to null and the icon is left unchanged.
     */
    public static void showLogoutImage(ImageView icon, int pluginItemId, TextBlock textBlock, Context context) {

        Bitmap bitmap = BitmapFactory.decodeFile(AppUtils.getAppFolder()
                + "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId + "/logout.png");
        if (bitmap == null && PluginController.checkOnline("ImageLoader, getLogOutImage")) {
            final LogoutImageHandler imageHandler = new LogoutImageHandler(textBlock,
                    icon, pluginItemId);
            new LogoutImageThread(pluginItemId, imageHandler).start();
        } else {
            textBlock.bitmap = bitmap;
            if (bitmap != null)
                icon.setImageBitmap(textBlock.bitmap);
        }
    }

    public static void showMenuItemImage(ImageView icon, int pluginItemId,
                                                        PluginMenuItem menuItem, Context context) {

        // showMenuItemDrawable uses the same name, and MenuItemImageHandler writes its download to
        // this path, so an image fetched here is found by both methods later.
        String fileName = "MenuItemImage" + menuItem.getItemId() + ".png";
        Bitmap bitmap = BitmapFactory.decodeFile(AppUtils.getAppFolder()
                + "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId + "/" + fileName);
        if (bitmap == null && PluginController.checkOnline("ImageLoader, getMenuItemImage 2")) {
            final MenuItemImageHandler imageHandler = new MenuItemImageHandler(menuItem,
                    icon, pluginItemId, fileName);
            new ImageLoaderThread(pluginItemId, menuItem, imageHandler).start();
        } else {
            menuItem.bitmap = bitmap;
            if (bitmap != null)
                icon.setImageBitmap(menuItem.bitmap);
        }
    }

    public static void showMenuItemDrawable(TextView textView, int pluginItemId, final PluginMenuItem menuItem, final Context context) {

            Logger.log(DEBUG, TAG, "getMenuItemImage for textview");
            String fileName = "MenuItemImage" + menuItem.getItemId() + ".png";
            Bitmap bitmap = BitmapFactory.decodeFile(AppUtils.getAppFolder()
                    + "/" + PluginHelper.getPluginsFolder() +"/" + pluginItemId + "/" + fileName);
            if (bitmap == null && PluginController.checkOnline("ImageLoader, getMenuItemImage")) {
                IconCacheHandler imgHandler = new IconCacheHandler(menuItem, textView, context, pluginItemId, fileName);
                new ImageLoaderThread(pluginItemId, menuItem, imgHandler).start();
            } else {
                menuItem.bitmap = bitmap;
                if (bitmap != null) {
                    // The bitmap goes in the second slot of left, top, right, bottom, so it sits
                    // above the text at its intrinsic size.
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), menuItem.bitmap) , null, null);
                }
            }
    }

    public static void showWebImage(ImageView icon, WebService uriString, Context context, boolean shouldNotBeSavedToSDCard, int pluginItemId, String tmpName, int shopItemId) {
        // The cache path uses shopItemId rather than pluginItemId, and external storage rather
        // than the app folder; pluginItemId only goes to the download thread.
        String newFileName = PluginHelper.getPluginsFolder()+ "/" + shopItemId + "/" + tmpName;

        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/" + newFileName);
        // The else branch is also taken on a miss while offline, where setImageBitmap(null) clears
        // the view.
        if (bitmap == null && PluginController.checkOnline("ImageLoader, getWebImage")) {
            ImageLoadHandler ilHandler = new ImageLoadHandler(icon);
            new BitmapSaveThread(uriString, tmpName , shopItemId, pluginItemId, shouldNotBeSavedToSDCard, ilHandler).start();
        } else
            icon.setImageBitmap(bitmap);
    }

    public static void showWebImageByName(ImageView icon, String imageName, Context context, boolean shouldNotBeSavedToSDCard, int pluginItemId, String tmpName) {

        // use the given file name, or else the last part of the image path
        String tmpFile;
        // With tmpName empty, imageName "shop/icons/cat.png" gives cat.png. A name without "/" is
        // used whole, because lastIndexOf returns -1. imageName must be non-null when tmpName is
        // empty.
        if (tmpName != null && tmpName.length() > 0)
            tmpFile = Environment.getExternalStorageDirectory().toString() + "/" + PluginHelper.getPluginsFolder() + "/" + tmpName;
        else
            tmpFile = Environment.getExternalStorageDirectory().toString() + "/" + PluginHelper.getPluginsFolder() + "/"
                    + imageName.substring(imageName.lastIndexOf("/") + 1, imageName.length());


        Bitmap bitmap = BitmapFactory.decodeFile(tmpFile);
        // As in showWebImage, an offline miss falls to the else branch and clears the view.
        if (bitmap == null && PluginController.checkOnline("ImageLoader, getWebImage 2")) {

            ImageHandler ilHandler = new ImageHandler(icon);
            new BitmapScaleThread(imageName, pluginItemId, shouldNotBeSavedToSDCard, tmpFile, ilHandler).start();
        } else
            icon.setImageBitmap(bitmap);
    }

    /**
     * This method, getLoginImage and getSplashLogo return null when the file is missing or cannot
     * be decoded. They read the fixed names that the matching save methods write.
     */
    public static Bitmap getItemImage(int pluginItemId) {
        String fileName = AppUtils.getAppFolder() + "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId + "/image.png";
        File file = new File(fileName);
        if (file.exists()) {
            return BitmapFactory.decodeFile(fileName);
        }
        return null;
    }

    public static Bitmap getLoginImage(int pluginItemId) {
        String fileName = AppUtils.getAppFolder() + "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId + "/loginimage.png";
        File file = new File(fileName);
        return file.exists() ?  BitmapFactory.decodeFile(fileName) : null;

    }

    public static Bitmap getSplashLogo(int pluginItemId) {
        String fileName = AppUtils.getAppFolder() + "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId + "/splashlogo.png";
        File file = new File(fileName);
        return file.exists() ?  BitmapFactory.decodeFile(fileName) : null;

    }



    /**
     * A null bitmap does nothing. mkdirs creates the item subfolder on the first save, and the
     * leading slash in the child path still resolves beneath the app folder. An existing image.png
     * is overwritten. A FileNotFoundException is swallowed silently and other IOExceptions are
     * only printed, so the caller never learns that a save failed. PNG is lossless, so the quality
     * value 90 is ignored.
     */
    public static void saveItemImage(Bitmap bitmap, int pluginItemId) {

        if (bitmap != null) {
            try {

                File folder = new File(AppUtils.getAppFolder(),
                        "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                FileOutputStream out = new FileOutputStream(AppUtils.getAppFolder()
                        + "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId + "/image.png");
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Writes only when the user role is Developer or Sales. The file goes into the shared plugins
     * folder on external storage rather than a per-item folder, so two calls with the same
     * fileName overwrite each other. The .png suffix is added here.
     */
    public static void saveDeveloperBitmap(Bitmap bitmap, String fileName) {

        UserRole role = AppUtils.getUserRole();
        if (
                (role == UserRole.Developer || role == UserRole.Sales)
                        && bitmap != null) {
            try {

                File folder = new File(Environment.getExternalStorageDirectory().toString(),
                        "/" + PluginHelper.getPluginsFolder());
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                FileOutputStream out = new FileOutputStream(
                        Environment.getExternalStorageDirectory().toString()
                                + "/" + PluginHelper.getPluginsFolder() + "/" + fileName + ".png");
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Same steps as saveItemImage, but writes loginimage.png, which getLoginImage reads.
     */
    public static void saveLoginImage(Bitmap bitmap, int pluginItemId) {


        if (bitmap != null) {
            try {

                File folder = new File(AppUtils.getAppFolder(),
                        "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(AppUtils.getAppFolder()
                        + "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId + "/loginimage.png");
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same steps as saveItemImage, but writes splashlogo.png, which getSplashLogo reads.
     */
    public static void saveSplashLogo(Bitmap bitmap, int pluginItemId) {


        if (bitmap != null) {
            try {

                File folder = new File(AppUtils.getAppFolder(),
                        "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(AppUtils.getAppFolder()
                        + "/" + PluginHelper.getPluginsFolder() + "/" + pluginItemId + "/splashlogo.png");
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
