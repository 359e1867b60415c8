/*
 * Click handler that starts speech recognition in a language chosen from the active source. It
 * picks one of two language string resources from the active source's selection. It turns that
 * string into a language tag, adding a country when one can be found. It then starts the
 * recognizer intent for a result.
 */
package com.mibetia.dict;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import com.mibetia.dict.datasource.SourceBase;
import com.mibetia.dict.engslo.free.R;

import java.util.Locale;

final class SpeechClickListener implements View.OnClickListener
{
	final ReferenceActivity activity;
	final Intent intent;
	
	SpeechClickListener(ReferenceActivity activity, Intent intent)
	{
		this.activity = activity;
		this.intent = intent;
	}
	
	@Override
	public final void onClick(View view)
	{
		int resId = R.string.lang0;
        this.intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        
        // The default lang0 changes only when the active source is a SourceBase whose selection is
        // an Integer; selection 0 keeps lang0 and any other integer picks lang1.
        if(activity.activeSource instanceof SourceBase)
        {
        	Object key = ((SourceBase)this.activity.activeSource).getSelection();
        	if(key instanceof Integer)
        	{
        		if(((Integer)key).intValue() == 0)
        			resId = R.string.lang0;
        		else
        			resId = R.string.lang1;
        	}
        		
        }
        
        Locale locale = new Locale(this.activity.getString(resId));
        String localeVal = locale.getLanguage();
        
        if(locale.getCountry() != null && locale.getCountry().length() != 0)
        {
        	localeVal += "-" + locale.getCountry();
        }
        else
        {
	        // The device's default country is appended only when an available locale pairs this
	        // language with that country; e.g. language "de" with default country "AT" gives
	        // "de-AT" if such a locale exists, otherwise the bare language is sent.
	        Locale[] locales = Locale.getAvailableLocales();
	        String defaultCountry = Locale.getDefault().getCountry();
	        
	        for(Locale l : locales)
	        {
	        	if(localeVal.equalsIgnoreCase(l.getLanguage()) && defaultCountry.equalsIgnoreCase(l.getCountry()))
	        	{
	        		localeVal += "-" + defaultCountry;
	        		break;
	        	}
	        }
        }
        
        this.intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, localeVal);
        // The recognizer's answer comes back to the activity's result callback under this request
        // code.
        this.activity.startActivityForResult(this.intent, 789045123);
	}
}
