/*
 * Lays out an entry's detail page as a list of WordDrawInfo items, each with a position, text or
 * image, paints and a measured size. A static initializer scales the spacing by display density
 * and creates the shared paints. buildItems recolors those paints from the theme and stacks
 * headword, pronunciation, tags, an image, a phrases heading and each phrase with its senses,
 * advancing a running y. The zoom methods move a text-size offset and resize the six text paints,
 * which also affects items already built.
 */
package com.mibetia.dict.detail;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.AttrStyleables;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.util.ScreenUtils;
import com.mibetia.dict.util.TextMeasure;

import java.util.ArrayList;
import java.util.List;

public class TextLayoutManager {
	/**
	 * Distances start in dp and are multiplied by the display density once in the static
	 * initializer, so they hold pixels afterwards; e.g. padding 7 at density 2.0 on a large screen
	 * becomes 7 * 2.6 = 18.2.
	 */
	private static float padding=7;
	private static float innerPadding=5;
	private static float indent=10;
	private static float spacing=4;
	/**
	 * Width kept free to the right of the headword; buildItems subtracts it rather than using it
	 * as a cap.
	 */
	private static float maxWidth=100;
	/**
	 * Lets the phonetic font asset be loaded into the shared phoneticPaint only on the first
	 * buildItems call.
	 */
	private boolean fontLoaded;
	/**
	 * Zoom steps added to every base text size before scaling; starts from the saved preference.
	 */
	private static int textSizeOffset;
	
	public static final TextLayoutManager INSTANCE;

	/**
	 * Shared by all returned items; buildItems overwrites their colors and the zoom methods their
	 * sizes.
	 */
	private static Paint primaryPaint;
	private static Paint darkPaint;
	private static Paint secondaryPaint;
	private static Paint phoneticPaint;
	private static Paint italicPaint;
	private static Paint boldSecondaryPaint;
	private static Paint accentPaint;
	private static float scaledDensity;
	
	/**
	 * Densities and paints must exist before applyTextSizes sizes them, so that call comes near
	 * the end.
	 */
	static
	{
		float density=Resources.getSystem().getDisplayMetrics().density;
		
		if (ScreenUtils.isLargeScreen())
		{
			// Large screens get 30% more spacing; e.g. density 1.5 becomes 1.95.
			density*=1.3f;
		}
		
		textSizeOffset=AppPreferences.getInstance().getZoomModeOnDetail();
		
		padding*=density;
		innerPadding*=density;
		indent*=density;
		spacing*=density;
		maxWidth*=density;
		
		primaryPaint	=	new TextPaint();
		// System colors are only defaults; buildItems replaces every one except accentPaint's with
		// theme colors.
		primaryPaint.setColor(Resources.getSystem().getColor(android.R.color.primary_text_light));
		primaryPaint.setAntiAlias(true);
		primaryPaint.setFakeBoldText(true);
		
		darkPaint		=	new TextPaint();
		darkPaint.setColor(Resources.getSystem().getColor(android.R.color.primary_text_dark));
		darkPaint.setAntiAlias(true);
		darkPaint.setFakeBoldText(true);
		
		secondaryPaint	=	new TextPaint();
		secondaryPaint.setColor(Resources.getSystem().getColor(android.R.color.secondary_text_dark));
		secondaryPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		secondaryPaint.setAntiAlias(true);
		
		phoneticPaint	=	new TextPaint();
		phoneticPaint.setColor(Resources.getSystem().getColor(android.R.color.tertiary_text_dark));
		phoneticPaint.setAntiAlias(true);
		
		italicPaint		=	new TextPaint();
		italicPaint.setColor(Resources.getSystem().getColor(android.R.color.secondary_text_dark));
		italicPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
		italicPaint.setAntiAlias(true);
		
		boldSecondaryPaint = new TextPaint();
		boldSecondaryPaint.setColor(Resources.getSystem().getColor(android.R.color.secondary_text_dark));
		boldSecondaryPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		boldSecondaryPaint.setAntiAlias(true);
		
		accentPaint		=	new Paint();
		accentPaint.setColor(Resources.getSystem().getColor(android.R.color.holo_purple));
		accentPaint.setAntiAlias(true);
		
		scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
		
		if (ScreenUtils.isLargeScreen())
		{
			scaledDensity*=1.3f;
		}
		
		applyTextSizes();
		
		INSTANCE		=	new TextLayoutManager();
	}
	
	public static TextLayoutManager getInstance()
	{
		return INSTANCE;
	}
	
	private TextLayoutManager()
	{
		
	}

	/**
	 * Returns the items from top to bottom for word, or an empty list when word is null. width is
	 * in pixels; phrases and phrasesFetched decide between a phrase list and a status line. The
	 * theme must supply a drawable at pagerAttrs index 4, because its size is read directly.
	 */
	public final List<WordDrawInfo> buildItems(Context context, DictionaryEntry word, List<DictionaryEntry> phrases, float width, boolean phrasesFetched)
	{
		// Loading the typeface needs the context's assets, so it happens here rather than in the
		// static initializer.
		if (!fontLoaded)
		{
			final AssetManager am=context.getResources().getAssets();
			phoneticPaint.setTypeface(Typeface.createFromAsset(am, "fonts/phonetic.ttf"));
			fontLoaded=true;
		}
		
		// Indices 0 to 3 give the dark, primary, secondary and phonetic colors. Each falls back to
		// the paint's current color, which may be the previous build's theme color; index 4 is the
		// image.
		final TypedArray arr=context.obtainStyledAttributes(AttrStyleables.pagerAttrs);
		final int darkColor=arr.getColor(0, darkPaint.getColor());
		final int phoneticColor=arr.getColor(3, phoneticPaint.getColor());
		final int secondaryColor=arr.getColor(2, secondaryPaint.getColor());
		final int primaryColor=arr.getColor(1, primaryPaint.getColor());
		
		primaryPaint.setColor(primaryColor);
		darkPaint.setColor(darkColor);
		phoneticPaint.setColor(phoneticColor);
		secondaryPaint.setColor(secondaryColor);
		// Italic text reuses the secondary color, and bold secondary text uses the dark color.
		italicPaint.setColor(secondaryColor);
		boldSecondaryPaint.setColor(darkColor);
		
		final List<WordDrawInfo> result=new ArrayList<WordDrawInfo>();
		
		if (word!=null)
		{
			final float topPadding=0;
			
			// Running top edge of the next item; each block adds its measured height plus spacing
			// or padding.
			float currenty=0;
			currenty+=topPadding;
			
			{
				final WordDrawInfo headToDraw=new WordDrawInfo();
				
				headToDraw.left=innerPadding;
				headToDraw.top=currenty;
				
				headToDraw.text=word.getFullName();
				headToDraw.textPaint=primaryPaint;
				headToDraw.highlightPaint=accentPaint;
				headToDraw.backgroundPaint=darkPaint;
				headToDraw.spanIndex=word.getRank();
				// E.g. width 720 at density 2 leaves 720 - 200 - 10 = 510 px for the headword.
				headToDraw.maxWidth=width-maxWidth-headToDraw.left;
				
				// Per-kind measuring times in ms; they are logged only when phrases exist.
				long fullMeasureTime=0;
				long pronMeasureTime=0;
				long tagsMeasureTime=0;
				long phraMeasureTime=0;
				long phrsMeasureTime=0;
				
				long b4=System.currentTimeMillis();
				{
					headToDraw.size=TextMeasure.measureSize(headToDraw.text, headToDraw.textPaint, headToDraw.maxWidth);
					
					final long after=System.currentTimeMillis();
					fullMeasureTime+=(after-b4);
				}
				
				result.add(headToDraw);
				
				// y moves past the pronunciation only when it is non-empty; spacing is added only
				// between headword and pronunciation.
				if (word.getPronunciation() != null && word.getPronunciation().length() > 0)
				{
					currenty+=(headToDraw.size.y + spacing);
					final WordDrawInfo pronToDraw=new WordDrawInfo();
					
					pronToDraw.left=indent;
					pronToDraw.top=currenty;
					
					pronToDraw.text=word.getPronunciation();
					pronToDraw.textPaint=phoneticPaint;
					pronToDraw.highlightPaint=accentPaint;
					pronToDraw.spanIndex=-1;
					// left equals indent, so the line gets width minus two indents, e.g. 720 - 2 *
					// 20 = 680.
					pronToDraw.maxWidth=width-indent-pronToDraw.left;
					
					b4=System.currentTimeMillis();
					{
						pronToDraw.size=TextMeasure.measureSize(pronToDraw.text, pronToDraw.textPaint, pronToDraw.maxWidth);
						
						final long after=System.currentTimeMillis();
						pronMeasureTime+=(after-b4);
					}
					
					result.add(pronToDraw);
					
					currenty+=pronToDraw.size.y;
				}
				else
					currenty+=headToDraw.size.y;
					
				
				currenty+=padding;
				
				final List<String> keywords=word.getTags();
				
				// Each tag becomes its own " - " line, followed by full spacing.
				for (final String keyword : keywords)
				{
					final WordDrawInfo tagToDraw=new WordDrawInfo();
					
					tagToDraw.left=indent;
					tagToDraw.top=currenty;
					tagToDraw.textPaint=secondaryPaint;
					tagToDraw.highlightPaint=accentPaint;
					tagToDraw.text=" - "+keyword;
					// Tags carry 1 - rank instead of rank, e.g. rank 0 gives 1.
					tagToDraw.spanIndex=1-word.getRank();
					tagToDraw.maxWidth=width-indent-tagToDraw.left;
					
					b4=System.currentTimeMillis();
					{
						tagToDraw.size=TextMeasure.measureSize(tagToDraw.text, tagToDraw.textPaint, tagToDraw.maxWidth);
						
						final long after=System.currentTimeMillis();
						tagsMeasureTime+=(after-b4);
					}
					
					result.add(tagToDraw);
					
					currenty+=tagToDraw.size.y;
					currenty+=spacing;
				}
				
				currenty+=padding;
				
				final WordDrawInfo imageToDraw=new WordDrawInfo();
				imageToDraw.left=0;
				imageToDraw.top=currenty;
				
				
				// The image keeps its intrinsic size and starts at the left edge; only maxWidth is
				// set to the full width.
				imageToDraw.image=arr.getDrawable(4);
				imageToDraw.maxWidth=width;
				imageToDraw.spanIndex=-1;
				
				imageToDraw.size=new PointF(imageToDraw.image.getIntrinsicWidth(), imageToDraw.image.getIntrinsicHeight());
				result.add(imageToDraw);
				
				currenty+=(imageToDraw.size.y);
				
				currenty+=padding;
				
				// The heading is added whether or not phrases exist.
				final WordDrawInfo phrsToDraw=new WordDrawInfo();
				
				phrsToDraw.left=indent;
				phrsToDraw.top=currenty;
				
				phrsToDraw.textPaint=italicPaint;
				phrsToDraw.highlightPaint=accentPaint;
				phrsToDraw.text="Phrases";
				phrsToDraw.spanIndex=-1;
				phrsToDraw.maxWidth=width-indent-phrsToDraw.left;
				
				b4=System.currentTimeMillis();
				{
					phrsToDraw.size=TextMeasure.measureSize(phrsToDraw.text, phrsToDraw.textPaint, phrsToDraw.maxWidth);
					
					final long after=System.currentTimeMillis();
					phrsMeasureTime+=(after-b4);
				}
				
				result.add(phrsToDraw);
				
				currenty+=(phrsToDraw.size.y);
				currenty+=spacing;
				
				if (phrases != null && !phrases.isEmpty())
				{
					for (final DictionaryEntry phrase : phrases)
					{
						final WordDrawInfo phraToDraw=new WordDrawInfo();
						
						phraToDraw.left=indent;
						phraToDraw.top=currenty;
						
						phraToDraw.textPaint=boldSecondaryPaint;
						phraToDraw.highlightPaint=accentPaint;
						phraToDraw.text=phrase.getFullName();
						phraToDraw.spanIndex=phrase.getRank();
						phraToDraw.maxWidth=width-indent-phraToDraw.left;
						
						b4=System.currentTimeMillis();
						{
							phraToDraw.size=TextMeasure.measureSize(phraToDraw.text, phraToDraw.textPaint, phraToDraw.maxWidth);
							
							final long after=System.currentTimeMillis();
							phraMeasureTime+=(after-b4);
						}
						
						result.add(phraToDraw);
						
						currenty+=(phraToDraw.size.y);
						// Phrases and their senses use half spacing, packing each group tighter
						// than the headword's tags.
						currenty+=spacing / 2;
						
						final List<String> senses=phrase.getTags();
						
						for (final String sense : senses)
						{
							final WordDrawInfo senseToDraw=new WordDrawInfo();
							
							senseToDraw.left=indent;
							senseToDraw.top=currenty;
							senseToDraw.textPaint=secondaryPaint;
							senseToDraw.highlightPaint=accentPaint;
							senseToDraw.text=" - "+sense;
							// Same 1 - rank rule as tags, using the phrase's rank.
							senseToDraw.spanIndex=1-phrase.getRank();
							senseToDraw.maxWidth=width-indent-senseToDraw.left;
							
							b4=System.currentTimeMillis();
							{
								senseToDraw.size=TextMeasure.measureSize(senseToDraw.text, senseToDraw.textPaint, senseToDraw.maxWidth);
								
								final long after=System.currentTimeMillis();
								final long diff=after-b4;
								
								tagsMeasureTime+=diff;
							}
							
							result.add(senseToDraw);
							
							currenty+=(senseToDraw.size.y);
							currenty+=spacing / 2;
						}
					}
					
					final long totalMillis=fullMeasureTime+pronMeasureTime+tagsMeasureTime+phraMeasureTime+phrsMeasureTime;
					
					Log.d(TextLayoutManager.class.getName(), "+++++ The time taken to measure text size is:"+totalMillis+" millis.");
				}
				else
				{
					// With no phrases, one status line replaces the list: phrasesFetched true
					// selects the searching text, false the not-found text.
					final WordDrawInfo infoToDraw=new WordDrawInfo();
					
					infoToDraw.left=indent;
					infoToDraw.top=currenty;
					
					if (phrasesFetched)
					{
						infoToDraw.text="Searching for phrases...";
					}
					else
					{
						infoToDraw.text="No phrases found!";
					}
					
					infoToDraw.textPaint=phoneticPaint;
					infoToDraw.highlightPaint=accentPaint;
					infoToDraw.spanIndex=-1;
					infoToDraw.maxWidth=width-indent-infoToDraw.left;
					
					infoToDraw.size=TextMeasure.measureSize(infoToDraw.text, infoToDraw.textPaint, infoToDraw.maxWidth);
					
					result.add(infoToDraw);
				}
			}
		}
		
		// Recycled after the image has been read from it, and on the null-word path too.
		arr.recycle();
		return result;
	}
	
	/**
	 * Pixel size is (offset + base) * scaledDensity, e.g. offset 2, base 18 and scaledDensity 2
	 * give 40.
	 */
	private static void setPaintTextSize(final Paint p, final float size)
	{
		p.setTextSize((textSizeOffset + size) * scaledDensity);
	}

	/**
	 * Each successful step resizes all six text paints at once; the new offset is not saved to
	 * preferences here.
	 */
	public static void increaseTextSize() {
		if (canIncreaseTextSize())
		{
			textSizeOffset++;
			applyTextSizes();
		}
	}

	public static void decreaseTextSize() {
		if (canDecreaseTextSize())
		{
			textSizeOffset--;
			applyTextSizes();
		}
	}
	
	/**
	 * Only the bound is checked, so an offset outside -5..5 from preferences can still move back
	 * toward the range in one direction.
	 */
	public static boolean canIncreaseTextSize() {
		return textSizeOffset < 5;
	}

	public static boolean canDecreaseTextSize() {
		return textSizeOffset > -5;
	}
	
	/**
	 * Base sizes are 20 for primary and dark, 19 for italic, and 18 for secondary, phonetic and
	 * bold secondary; accentPaint keeps its default size.
	 */
	private static void applyTextSizes() {
		
		setPaintTextSize(primaryPaint, 20.0f);
		setPaintTextSize(darkPaint, 20.0f);
		setPaintTextSize(secondaryPaint, 18.0f);
		setPaintTextSize(phoneticPaint, 18.0f);
		setPaintTextSize(italicPaint, 19.0f);
		setPaintTextSize(boldSecondaryPaint, 18.0f);
	}

	public static int getTextSizeOffset() {
		return textSizeOffset;
	}
}
