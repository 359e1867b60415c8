/*
 * Takes the text from a share intent, or otherwise from the clipboard, and passes it to the main
 * screen as EXTRA_QUERY before closing itself.
 */
package com.mibetia.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibetia.dict.detail.HelperFactory;

/**
 * Looks up shared text, or from the ongoing notification the clipboard's text, on the main
 * screen.
 */
public class ShareTranslateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String text = Intent.ACTION_SEND.equals(intent.getAction())
                ? intent.getStringExtra(Intent.EXTRA_TEXT)
                : HelperFactory.getHelper().getClipboardText(this);

        Intent main = new Intent(this, ReferenceActivity.class);
        // CLEAR_TOP with SINGLE_TOP hands the text through onNewIntent to a main screen already in
        // the task, closing anything above it, instead of stacking a second one.
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        main.putExtra(ReferenceActivity.EXTRA_QUERY, text);
        startActivity(main);
        finish();
    }
}
