/*
 * Deletes a file or a whole directory tree. delete empties a directory through deleteContents and
 * then removes the path itself, while deleteContents deletes plain files and, for subdirectories,
 * calls itself and then delete. Exceptions are caught and printed, so callers get no sign of
 * failure.
 */
package com.melratec.game.infoc;

import java.io.File;

//删除文件及目录
public final class FileDeleter
{
    //删除指定的文件
    public static void delete(String path)
    {
        try
        {
            deleteContents(path);//删除文件下的所有目录文件
            File file = new File(path);
            file.delete();//删除空目录
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //删除指定目录下的所有文件
    private static boolean deleteContents(String path)
    {
        File dir = new File(path);
        if (!dir.exists())
        {
            return false;
        }

        if (!dir.isDirectory())
        {
            return false;
        }
        // flag only reports whether at least one subdirectory was met, not whether any deletion
        // succeeded.
        boolean flag = false;
        String[] tempList = dir.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++)
        {
            if (path.endsWith(File.separator))
            {
                temp = new File(path + tempList[i]);
            } else
            {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile())
            {
                temp.delete();//删除文件
            }
            if (temp.isDirectory())
            {
                deleteContents(path + File.separatorChar + tempList[i]);//先删除子目录文件
                delete(path + File.separatorChar + tempList[i]);//删除子目录
                flag = true;
            }
        }
        return flag;
    }
}
