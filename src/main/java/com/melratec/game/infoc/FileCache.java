/*
 * Writes and reads small cache files. saveFile replaces a file under the app cache directory while
 * holding a non-blocking file lock, and the static readFile loads a whole file into memory. The
 * two methods share no state, and only saveFile uses the stored Context, to find the cache
 * directory.
 */
package com.melratec.game.infoc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import ks.cm.antivirus.common.util.IoUtils;
import ks.cm.antivirus.common.util.PathUtil;

//通用缓存工具
public final class FileCache
{
    private Context context = null;

    public FileCache(Context context) {
        this.context = context;
    }

    //缓存文件写入的文件夹
    public final boolean saveFile(String dirName, String name, byte[] data) throws IOException
    {
        boolean res = false;;
        FileLock fileLock;

        //定义输出流
        FileOutputStream fop = null;
        //写入或关闭时的异常，关闭后再抛出
        IOException error = null;

        String cacheDir = PathUtil.getCacheDirPath(context);
        if (TextUtils.isEmpty(cacheDir)) {
            return false;
        }
        // The subdirectory dirName is not created here, so opening the stream throws an
        // IOException if it does not exist.
        File file = new File(cacheDir + File.separatorChar + dirName, name);
        try
        {
            //文件输出流
            fop = new FileOutputStream(file, true);

            // When tryLock returns null, nothing is written and saveFile returns false without
            // throwing.
            fileLock = fop.getChannel().tryLock();
            if (fileLock != null)
            {
                //写入数据
                fop.getChannel().truncate(0);
                fop.write(data);
                try {
                    fileLock.release();
                } catch (Throwable e){
                    Log.w("KFile", "saveCacheFile: " + e.getMessage());
                }
                res = true;
            }
        }
        catch (IOException e)
        {
            error = e;
        }
        finally
        {
            if (fop != null)
            {
                try {
                    fop.close();
                } catch (IOException e)
                {
                    // A close failure overwrites any earlier write error, so only the last
                    // exception is rethrown.
                    error = e;
                }
            }

        }
        // Errors are rethrown only after the stream is closed.
        if (error != null) {
            throw error;
        }
        return res;
    }

    // 读取文件
    public static byte[] readFile(File file) throws IOException
    {
        FileInputStream fis = null;
        ByteArrayOutputStream bao = null;
        byte[] data = null;
        try {
            fis = new FileInputStream(file);
            // available() only sizes the read buffer, capped at 1024; the loop still reads to end
            // of stream, so a 3000-byte file is read as 1024, 1024 and 952 bytes.
            int availableBytes = fis.available();
            if (availableBytes > 1024) {
                availableBytes = 1024;
            }
            // When available() reports 0, for example for an empty file, nothing is read and null
            // is returned rather than an empty array.
            if (availableBytes > 0) {
                byte[] tempBytes = new byte[availableBytes];
                bao = new ByteArrayOutputStream();
                int n;
                while ((n = fis.read(tempBytes)) != (-1)) {
                    bao.write(tempBytes, 0, n);
                }
                data = bao.toByteArray();
            }
        }finally{
            IoUtils.closeQuietly(bao);
            IoUtils.closeQuietly((Closeable) fis);
        }
        return data;
    }
}
