package com.elvalia.beautylib;

import android.content.Context;
import android.os.Environment;

import com.tool.beauty.plus.beautycamplus.R;

import java.io.File;

/**
 * Prepares the editor library: makes its working folder under external storage, where the
 * editor's background tasks write their .tmp files.
 */
public class TempFolder {

    public TempFolder(Context context) {
        new File(Environment.getExternalStorageDirectory() + context.getString(R.string.directory)).mkdirs();
    }
}
