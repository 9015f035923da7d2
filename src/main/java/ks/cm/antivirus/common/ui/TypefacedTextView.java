/*
 * Text view that picks its typeface from XML attributes and also acts as a Checkable whose checked
 * state feeds the drawable state. At construction it reads an asset font name, a Roboto variant
 * number, and bold and all-caps flags, then applies the typeface once. A custom asset font and
 * all-caps are applied only for English locales. Without a custom font, API 16 and later get a
 * FontUtil typeface with the bold style, while older versions fall back to fake bold. It also
 * records the values passed to setSingleLine and setMaxLines.
 */
package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.Locale;

import com.alterel.security.res.R;
import ks.cm.antivirus.common.util.FontUtil;

public class TypefacedTextView extends TextView implements Checkable {

	/**
	 * Null when the attribute is missing or empty, which sends applyTypeface down the
	 * platform-font path.
	 */
	private String fontName;
	
	/**
	 * Passed to FontUtil.createTypeface, 0 by default; setRobotoTypeFace stores a new value
	 * without applying the typeface again.
	 */
	private int robotoFontType = 0;
	private boolean bold;
	private boolean checked;
	private static final String defaultFont = null;
	/**
	 * Added to the drawable state while checked, so selectors using state_checked respond.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private OnLayoutListener onLayoutListener = null;
	
	private boolean singleLine;
	/**
	 * Last value passed to setMaxLines, 0 until it is called; getMaxLinesInternal returns it.
	 */
	private int maxLines;
	
	public TypefacedTextView(Context context) {
		this(context, null);
	}

	public TypefacedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView, defStyle, 0);

		fontName = a.getString(R.styleable.TypefacedTextView_text_font);
		if (TextUtils.isEmpty(fontName)) {
			fontName = defaultFont;
		}

		robotoFontType = a.getInt(R.styleable.TypefacedTextView_roboto_font, 0);

		bold = a.getBoolean(R.styleable.TypefacedTextView_text_bold, false);

		boolean allCaps = a.getBoolean(R.styleable.TypefacedTextView_all_caps, false);
		// The all-caps attribute takes effect only when the current locale's language is English.
		if (isEnglishLocale(context) && allCaps) {
			setTransformationMethod(new AllCapsTransformation(context));
		}

		applyTypeface();
		a.recycle();
	}

	/**
	 * Order of choice: a named asset font, then on API 16 and later a FontUtil typeface built from
	 * robotoFontType and bold, else fake bold. With an asset font, bold is not used, and outside
	 * English the typeface stays as it was. Load failures are only logged.
	 */
	private void applyTypeface() {
    	if (!TextUtils.isEmpty(fontName)) {
            // if specified a custom font, use it
            try {
            	Typeface typeface = FontUtil.loadAssetFont(getContext(), fontName);
                if (null != typeface && isEnglishLocale(getContext())) {
                    setTypeface(typeface);
                }
            } catch (Exception e) {
                Log.w("TypefacedTextView", "setTypeface: " + e.getMessage());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // use the default font provided by the platform
            try {
            	setTypeface(FontUtil.createTypeface(robotoFontType, bold ? Typeface.BOLD : Typeface.NORMAL));
            } catch(Exception e) {
                Log.w("TypefacedTextView", "setTypeface: " + e.getMessage());
            }
        } else {
        	// simply use fake bold for platform prior to Android 4.1
        	getPaint().setFakeBoldText(bold);
        }
	}
    
    public void setRobotoTypeFace(int robotoFontType) {
    	this.robotoFontType = robotoFontType;
	}
	
	public void setBold(boolean bold) {
		// Applies again only when no asset font is set, because the asset-font path ignores bold;
		// an unchanged value returns early.
		if (this.bold == bold) {
			return;
		}
		
		this.bold = bold;
		if (TextUtils.isEmpty(fontName)) {
			applyTypeface();
		}
	}
	
	/**
	 * Only the language code is compared, so en_US and en_GB both count as English; a null locale
	 * counts as not English.
	 */
	private static boolean isEnglishLocale(Context context) {
		boolean result = false;
		
		Configuration configuration = context.getResources().getConfiguration();
		Locale locale = configuration.locale;
		if (null != locale) {
			result = Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setOnLayoutListener(OnLayoutListener l) {
		onLayoutListener = l;
	}
	
	public interface OnLayoutListener {
	}
	
	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
        // Makes onCreateDrawableState run again, so the new checked state reaches the drawables.
        refreshDrawableState();
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}
	
	@Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, which mergeDrawableStates writes into it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

	@Override
	public void setSingleLine(boolean singleLine) {
		super.setSingleLine(singleLine);
		this.singleLine = singleLine;
	}
	
	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		this.maxLines = maxlines;
	}

	public int getMaxLinesInternal() {
		return maxLines;
	}}
