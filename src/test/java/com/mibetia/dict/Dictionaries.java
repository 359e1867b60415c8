package com.mibetia.dict;

import android.os.Environment;

import com.mibetia.dict.engslo.free.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import standin.DictionaryBuilder;

/** Test helper: installs the stand-in dictionary where the app looks for it. */
final class Dictionaries {

    static final File WORDS = new File("stubs/words.txt");

    static File folder() {
        String end = RuntimeEnvironment.getApplication().getString(R.string.db_path_end);
        return new File(Environment.getExternalStorageDirectory() + end);
    }

    static File install() throws IOException {
        DictionaryBuilder.build(WORDS, folder());
        return folder();
    }
}
