/*
 * Opens the control file kctrl.dat through ConfigFile, in preDir when it is given or else in the
 * app files directory from PathUtil. ready records whether that open succeeded.
 */
package com.melratec.game.infoc;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import com.melratec.game.config.ConfigFile;
import ks.cm.antivirus.common.util.PathUtil;

//控制文件 kctrl.dat
public final class ControlFile
{
    public final int mode = 0;
    ConfigFile file;
    boolean ready = false;
    private final String fileName = "kctrl.dat";

    public ControlFile(final Context context, String preDir)
    {
        try
        {
            String dir = null;
            if (TextUtils.isEmpty(preDir)) {
                dir = PathUtil.getFilesDirPath(context);
                if (TextUtils.isEmpty(dir)) {
                    // With no files directory, file stays null and ready stays false without any
                    // exception.
                    return;
                }
                file = new ConfigFile(dir + File.separatorChar + fileName);
            } else {
                file = new ConfigFile(preDir + File.separatorChar + fileName);
            }
            ready = true;
        }
        catch (IOException e)
        {
            ready = false;
            e.printStackTrace();
        }
    }

}
