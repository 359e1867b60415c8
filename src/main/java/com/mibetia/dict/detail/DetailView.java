package com.mibetia.dict.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.util.TextMeasure;

import java.util.List;

/**
 * Provides a view to a word. All the metadata about the word is shown along
 * with all the translations.
 */
public class DetailView extends View
{
	/** The fully qualified java class name. */
	public static final String                CLASS_NAME     = DetailView.class.getName();
	
	/** Size of the corner radius used for backgrounds presented here. */
	private static float                      cornerRadius   = 2.5f;
	
	/** Characters which should be stripped from ends of words when preparing searches */
	private static final char[]               trailingPunctuation = {
			'.', ',', ';', ':', '!', '?', ')', '('
	};
	
	/**
	 * This converts the value from dip to pixels once per process, using the system display
	 * metrics.
	 */
	static
	{
		// convert the corner radius from dip to pixels
		cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius,
				Resources.getSystem().getDisplayMetrics());
	}
	

	/** Draw entities for various sections of the view */
	private List<WordDrawInfo>                drawInfos;
	/** The word to be displayed within this viewer */
	private DictionaryEntry                   word;
	/** Stores whether or not this word is in the user's favorite list */
	private boolean                           favorited;
	/** Whether or not the results should be displayed in compact format */
	private boolean                           compact;
	/** Results from the word lookup */
	private List                              spans;
	
	/** handler for when a word is tapped */
	WordTapListener                           wordTapListener;
	/** A temporary rectangle used for drawing backgrounds and highlights */
	private RectF                             tmpRect        = new RectF();
	/** A temporary clipping rect used for optimizing rendering */
	private Rect                              clipRect       = new Rect();
	/** mode in which the view is operating */
	private InteractionMode                   mode;
	/** currently pressed word */
	WordCell                                  pressState;
	/** current word selection */
	WordSelection                             selection;
	/** the long press runnable */
	Runnable                                  longPressRunnable;

	
	/** Clears the press state of the given view */
	static WordCell clearPressState(DetailView view)
	{
		view.pressState = null;
		return null;
	}
	
	/** Clears the long press runnable of the given view */
	static Runnable clearLongPressRunnable(DetailView view)
	{
		view.longPressRunnable = null;
		return null;
	}
	
	/** Clears the word selection of the given view */
	static WordSelection clearSelection(DetailView view)
	{
		view.selection = null;
		return null;
	}
	
	/**
	 * @param context  the context within which this view should be created.
	 */
	public DetailView(Context context)
	{
		super(context);
		// This keeps onDraw running for this view.
		setWillNotDraw(false);
	}
	
	/**
	 * @param context  the context within which this view should be created.
	 * @param attrs    the attribute set containing parameters for this view.
	 */
	public DetailView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	/**
	 * @param context  the context within which this view should be created.
	 * @param attrs    the attribute set containing parameters for this view.
	 * @param defStyle additional style parameters for this view. 
	 */
	public DetailView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		// fill in with the background, if set
		Drawable background = getBackground();
		if(background != null)
		{
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		
		int x = 0 + getPaddingLeft();
		int y = 0 + getPaddingTop();
		
		// get the entities to be drawn
		canvas.getClipBounds(this.clipRect);
		// Despite the x prefix, these are the vertical clip edges used to skip items that can't be
		// seen.
		final int xTop = clipRect.top;
		final int xBottom = clipRect.bottom; 
		
		
		// the draw infos will be null if this view is not yet properly initialized (no word)
		if(drawInfos != null)
		{
			// draw the body
			for(final WordDrawInfo item : drawInfos)
			{
				// basic bound-checking optimization
				if(item.top + item.size.y + y <= xTop || //
				   item.top + y >= xBottom)
				{
					if(item.top + y > xBottom)
						break;
					continue;
				}
				
				if(item.image != null)
				{
					item.image.setBounds((int)(x+item.left), (int)(y+item.top), //
							(getWidth()-getPaddingRight()), (int)(y+item.top+item.size.y));
					item.image.draw(canvas);
				}
				else
				{
					// draw the background
					if(item.backgroundPaint != null)
					{
						tmpRect.set(x, y + item.top, //
						 (getWidth()-getPaddingRight()), y + item.top + item.size.y + cornerRadius);
						canvas.drawRoundRect(tmpRect, cornerRadius, cornerRadius, //
								item.backgroundPaint);
					}
					
					// handle press-states
					if(this.pressState != null && this.pressState.copied && //
					   !this.pressState.visible && item == this.pressState.item)
					{
						tmpRect.set(x, y + item.top, //
						 (getWidth()-getPaddingRight()), y + item.top + item.size.y + cornerRadius);
						canvas.drawRoundRect(tmpRect, cornerRadius, cornerRadius, //
								item.highlightPaint);
					}
					else if(this.selection != null && item == this.selection.item)
					{
						// Selection coordinates already include padding, unlike item positions,
						// which need x and y added.
						tmpRect.set(this.selection.left, this.selection.top, //
							this.selection.left+this.selection.size.x, this.selection.top+this.selection.size.y);
						canvas.drawRoundRect(tmpRect, cornerRadius, cornerRadius, item.highlightPaint);
					}
					 
					TextMeasure.drawText(item.text, item.textPaint, //
								 canvas, x + item.left, y + item.top, item.maxWidth);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Only the width comes from the spec. The layout is built once and cached until setWord,
		// setSpans or clearDrawInfos clears it.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		
		// measures the view and caches measured view data
		if(drawInfos == null)
		{
			Log.d(CLASS_NAME, "============ Starting drawinfo generation...");
			drawInfos = TextLayoutManager.getInstance().buildItems(getContext(), //
					word, spans, (float) width - this.getPaddingLeft() - this.getPaddingRight(), compact);
			Log.d(CLASS_NAME, "============ Drawinfo generation finished");
		}
		
		// if there are elements to display, then set the measurement according
		// to the bottom-most element according to size
		if(drawInfos == null || drawInfos.isEmpty())
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
		{
			// Height comes from the last item, which is treated as the bottom-most. Example: top
			// 480, height 30, 20 extra, padding 8 + 8 gives 554.
			WordDrawInfo item = drawInfos.get(drawInfos.size() - 1);
			float endPoint = item.top;
			endPoint += item.size.y + 20;
			endPoint += this.getPaddingBottom();
			endPoint += this.getPaddingTop();
			
			// Masking with 0xffffff keeps only the size bits and drops the measured-state flags.
			setMeasuredDimension(width & 0xffffff, Math.round(endPoint) & 0xffffff);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			this.cancelPendingLongPress();
			
			// make sure there is an interesting part of the page chosen
			WordDrawInfo targetedItem = findWordAt(event.getX(), event.getY());
			// A negative spanIndex marks an item that doesn't react to touch. Returning true still
			// claims the gesture, so the matching UP is delivered.
			if(targetedItem == null || targetedItem.spanIndex < 0)
				return true;
			
			// save the current press state
			synchronized (this)
			{
				this.pressState = new WordCell(this, targetedItem);
				this.pressState.offsetX = event.getX();
				this.pressState.offsetY = event.getY();
				this.longPressRunnable = new ClipboardCopier(this);
				// Holding for 1500 ms runs the clipboard copy.
				this.postDelayed(this.longPressRunnable, 1500);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// After a long-press copy, the release is swallowed so it doesn't also count as a tap.
			if(this.pressState != null && this.pressState.copied)
				return true;
			
			this.cancelPendingLongPress();
			if(this.wordTapListener == null)
				return true;
			
			// get the part of the word clicked or tapped
			targetedItem = findWordAt(event.getX(), event.getY());
			if(targetedItem == null || targetedItem.spanIndex < 0)
				return false;
			
			float left = event.getX();
			float top = event.getY();
			
			this.selection = null;
			if(targetedItem != null && targetedItem.spanIndex >= 0)
			{
				int xLeft = this.getPaddingLeft();
				int xTop = this.getPaddingTop();
				
				String tmpWord = targetedItem.text;
				// The text is split on spaces and slashes. The part under the finger is estimated
				// by walking the parts and wrapping whenever the running width reaches maxWidth.
				String[] parts = tmpWord.split("[ /]");
				float itemLeft = xLeft + targetedItem.left;
				float itemTop = xTop+targetedItem.top;
				
				float maxWidth = targetedItem.maxWidth;
				float cumulativeWidth = 0;
				float spaceSize = targetedItem.textPaint.measureText(" ");
				for(String part : parts)
				{
					
					// get font metrics so we can draw and calc text sizes
					Paint textPaint = targetedItem.textPaint;
					Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
					
					// calculate text dimensions
					float textWidth = textPaint.measureText(part);
					float textHeight = fontMetrics.bottom-fontMetrics.top;
					textHeight += fontMetrics.leading;
					PointF size = new PointF(textWidth, textHeight);
					
					// The first part whose right and bottom edges lie past the touch point is
					// taken as the hit.
					if(size.x+itemLeft > left && size.y+itemTop > top)
					{
						// A lone "-" is never selected. The loop still stops, and the whole item
						// text is used.
						if(!part.equals("-"))
							this.selection = new WordSelection(this, stripTrailingPunctuation(part), itemLeft, itemTop, size, targetedItem);
						break;
					}
					cumulativeWidth += size.x;
					itemLeft += size.x;
					if(cumulativeWidth >= maxWidth)
					{
						// the part wraps onto the next line
						itemTop += size.y;
						itemLeft = size.x + (xLeft + targetedItem.left);
						cumulativeWidth = size.x;
						if(itemLeft > left && size.y+itemTop > top)
						{
							// if we're here, then we have a match
							this.selection = new WordSelection(this, stripTrailingPunctuation(part), itemLeft - size.x, itemTop, size, targetedItem);
							break;
						}
					}
					cumulativeWidth += spaceSize;
					itemLeft += spaceSize;
				}
			}
			
			
			if(this.selection != null)
				this.invalidate();
			
			String word = targetedItem.text;
			// In word-tap mode only the selected part is sent; in speech mode, or when nothing was
			// selected, the whole item text is used.
			if(this.mode == InteractionMode.WordTap && this.selection != null)
				word = this.selection.word;
			
			if(word != null && this.wordTapListener != null)
			{
				// hack to make sure the highlighting effect is visible before tap
				this.postDelayed(new DelayedLoadTask(this, word, targetedItem), 100);
				return true;
			}
			break;
		default:
			// if the mouse moves too far from the start position, cancel the long-press
			if(this.pressState != null)
				if(Math.abs(this.pressState.offsetX - event.getX()) > 5 || //
				   Math.abs(this.pressState.offsetY - event.getY()) > 5)
					this.cancelPendingLongPress();
		}
		return false;
	}

	/** This code attempts to strip any trailing punctuation */
	private static String stripTrailingPunctuation(String tmp)
	{
		boolean keepChecking = true;
		// Stripping repeats until no listed character ends the string. Example: "word)." becomes
		// "word", and an empty string is returned unchanged.
		while(keepChecking && tmp.length() > 0)
		{
			keepChecking = false;
			for(char punctuation : trailingPunctuation)
			{
				int len = tmp.length()-1;
				if(tmp.charAt(len) == punctuation)
				{
					tmp = tmp.substring(0, len);
					keepChecking = true;
					break;
				}
			}
		}
		return tmp;
	}	
	
	/** attempts to find a word based on pixel location */
	private WordDrawInfo findWordAt(float x, float y)
	{
		if(this.drawInfos == null)
			return null;
		
		int xLeft = this.getPaddingLeft();
		for(final WordDrawInfo item : drawInfos)
		{
			// The first item containing the point wins, using the same padding offset as onDraw.
			int xTop = this.getPaddingTop();
			
			// if this is the corresponding word, update the click status of the word
			if(xLeft+item.left <= x && xTop+item.top <= y && //
			   xLeft+item.left+item.size.x > x && xTop+item.top+item.size.y > y)
			{
				return item;
			}
		}
		return null;
	}
	
	
	//              Begin setters and getters               //
	//////////////////////////////////////////////////////////
	
	/** @return the word being viewed */
	public final DictionaryEntry getWord()
	{
		return word;
	}

	/** @param word the word being viewed */
	public final void setWord(DictionaryEntry word)
	{
		this.word = word;
		// Clearing spans makes the next showPage start a fresh lookup for this word.
		this.drawInfos = null;
		this.spans = null;
		this.cancelPendingLongPress();
		
		this.requestLayout();
		this.invalidate();
	}

	/** @return whether or not this word has been favorited */
	public final boolean isFavorited()
	{
		return favorited;
	}

	/** @param favorited whether or not this word has been favorited */
	public final void setFavorited(boolean favorited)
	{
		this.favorited = favorited;
	}

	/** Sets the handler for when a word is tapped */
	public final void setWordTapListener(WordTapListener wordTapListener)
	{
		this.wordTapListener = wordTapListener;
	}

	/** @return the spans from the word lookup */
	public final List getSpans()
	{
		return spans;
	}

	/** @param spans sets the word lookup results spans */
	public final void setSpans(List spans)
	{
		this.spans = spans;
		this.drawInfos = null;
		
		this.requestLayout();
		this.invalidate();
	}

	/** @param compact whether or not this view should be displayed compactly */
	public final void setCompact(boolean compact)
	{
		this.compact = compact;
	}

	
	/** @return the mode this view is set to */
	public final InteractionMode getMode()
	{
		return this.mode;
	}
	
	/** @param mode the mode this view should use */
	public final void setMode(InteractionMode mode)
	{
		this.mode = mode;
	}
	
	/** Cancels a pending long-press */
	public final void cancelPendingLongPress()
	{
		// This takes the same lock as ACTION_DOWN, so the runnable and the press state are cleared
		// together.
		synchronized (this)
		{
			if(this.longPressRunnable != null)
				try
				{
					this.removeCallbacks(this.longPressRunnable);
				}
				catch (Exception ex) {}
			if(this.pressState != null)
				this.pressState = null;
		}
	}
	
	/** Drops the press state, the pending long-press and the word selection */
	public final void reset()
	{
		this.cancelPendingLongPress();
		if(this.selection != null)
		{
			this.selection = null;
			this.invalidate();
		}
	}
	
	/** clears the draw infos */
	public final void clearDrawInfos()
	{
		if(this.drawInfos != null)
		{
			drawInfos.clear();
			drawInfos = null;
		}
		requestLayout();
	}
}
