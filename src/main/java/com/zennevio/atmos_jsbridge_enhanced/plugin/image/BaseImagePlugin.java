/*
 * Shared image handling for the JS bridge picture plugins. A subclass hands a picked or captured
 * BaseMedia and the caller's Param to compressMedia, which decodes it sampled to the requested
 * size. saveCompressed then scales and compresses it, writes a copy beside the original and also
 * encodes it as Base64. The two-string array that comes back goes to sendResult together with the
 * original path, and the JavaScript caller gets success only when all three values are present.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_util.FileUtils;
import com.zennevio.atmos_util.ImageUtils;
import com.zennevio.atmos_util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片插件
 */
public abstract class BaseImagePlugin extends BasePlugin {

    public BaseImagePlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    /**
     * 获取图片类型
     */
    private String getMimeType(String path) {
        // Only the header is read (inJustDecodeBounds), so no pixel memory is allocated;
        // outMimeType can be null when BitmapFactory cannot recognise the file.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        return opt.outMimeType;
    }

    /**
     * 对图片进行压缩并保存
     *
     * @param bitmap 原始位图
     * @param param  指定参数
     * @return String[0]: Base64 编码值, String[1]: 截图存放地址
     */
    private String[] saveCompressed(Bitmap bitmap, String imageMimeType, Param param, String originPath) {
        if (bitmap == null) {
            return null;
        }

        String compressPath = null;

        // These defaults apply when param is null or a field is blank: quality 20 and size 0 are
        // passed on to ImageUtils.compressBitmapToBaos as they are.
        int quality = 20, size = 0;
        if (param != null) {
            // Scaling happens only when both width and height are given; one side alone is ignored
            // here. Values go through Integer.parseInt, so text that is not a whole number throws
            // NumberFormatException.
            if (!StringUtils.isBlank(param.getWidth()) && !StringUtils.isBlank(param.getHeight())) {//截取指定大小的图片
                bitmap = ImageUtils.scaleImageTo(bitmap, Integer.parseInt(param.getWidth()), Integer.parseInt(param.getHeight()), true);
            }

            if (!StringUtils.isBlank(param.getQuality())) {//设置图片压缩率
                quality = Integer.parseInt(param.getQuality());
            }

            if (!StringUtils.isBlank(param.getSize())) {//设置图片文件最大尺寸
                size = Integer.parseInt(param.getSize());
            }
        }

        //压缩图片存储地址，设置为与原图相同目录
        File newFile = new File(FileUtils.getDirectoryName(originPath), "c" + FileUtils.getFileName(originPath));

        // JPEG is chosen only when the mime type is exactly image/jpeg; any other type, including
        // null from an unreadable header, is compressed as PNG.
        ByteArrayOutputStream baos = ImageUtils.compressBitmapToBaos(bitmap, "image/jpeg".equals(imageMimeType) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, size);
        boolean saveFile = ImageUtils.saveBaosToFile(baos, newFile);
        // The Base64 text is encoded from the same compressed buffer, and it is produced even when
        // the file save failed.
        final String base64 = ImageUtils.saveBaosToBase64(baos);

        // compressPath stays null, so a failed save leaves String[1] null and sendResult then
        // reports "path|" as missing.
        return new String[]{base64, saveFile ? newFile.getAbsolutePath() : compressPath};
    }

    /**
     * 压缩相册图片
     *
     * @param media 相册对象
     * @param param 指定参数
     * @return String[0]: Base64 编码值, String[1]: 截图存放地址
     */
    protected String[] compressMedia(BaseMedia media, Param param) {
        // param must be non-null; without it nothing is decoded and null is returned, which the
        // callers turn into a failure report.
        if (media != null && media.getPath() != null && param != null) {
            // The bitmap is decoded sampled to width and height and then scaled again in
            // saveCompressed. A blank side asks for no sampling, so the image is decoded whole.
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(media.getPath(),
                    StringUtils.isBlank(param.getWidth()) ? Integer.MAX_VALUE : Integer.parseInt(param.getWidth()),
                    StringUtils.isBlank(param.getHeight()) ? Integer.MAX_VALUE : Integer.parseInt(param.getHeight()));
            if (bitmap == null) {
                return null;
            }
            // The output format is judged from the original file's header, not from its file name.
            return saveCompressed(bitmap, getMimeType(media.getPath()), param, media.getPath());
        }
        return null;
    }

    /**
     * 发送结果
     *
     * @param base64       Base64 编码
     * @param pathCompress 截图存放地址
     * @param path         原 截图存放地址
     */
    public void sendResult(String base64, String pathCompress, String path) {
        // Success is sent with errNo "0". Result takes the original path before the compressed
        // one, so its argument order differs from this method's.
        if (base64 != null && pathCompress != null && path != null) {
            callBackSuccess(new Gson().toJson(new Result("0", base64, path, pathCompress)));
        } else {
            // The message names each missing part in a fixed order; for example, with base64 and
            // path null and pathCompress set it reads "base64|original|为空".
            callBackFailed((base64 == null ? "base64|" : "") + (pathCompress == null ? "path|" : "")
                    + (path == null ? "original|" : "") + "为空");
        }
    }

    /**
     * 入参
     */
    public static class Param {
        /**
         * All sizes arrive from JSON as strings and are parsed to int only when used; needCrop is
         * read by the subclasses to choose a cropping flow.
         */
        private String width;
        private String height;
        private String quality;
        private String size;
        private boolean needCrop;

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getQuality() {
            return quality;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public boolean isNeedCrop() {
            return needCrop;
        }

        public void setNeedCrop(boolean needCrop) {
            this.needCrop = needCrop;
        }

    }


    /**
     * 结果
     */
    public static class Result extends BaseResult {

        /**
         * Gson serialises these under their field names; path holds the original file and
         * pathCompress the compressed copy.
         */
        private String base64;
        private String path;
        private String pathCompress;

        public Result(String errNo) {
            super(errNo);
        }

        public Result(String errNo, String base64, String path, String pathCompress) {
            super(errNo);
            this.base64 = base64;
            this.path = path;
            this.pathCompress = pathCompress;
        }

        public String getBase64() {
            return base64;
        }

        public String getPath() {
            return path;
        }

        public String getPathCompress() {
            return pathCompress;
        }

        public void setBase64(String base64) {
            this.base64 = base64;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPathCompress(String pathCompress) {
            this.pathCompress = pathCompress;
        }
    }
}
