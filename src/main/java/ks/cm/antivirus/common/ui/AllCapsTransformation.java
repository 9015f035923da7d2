package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Shows the text of a TextView in upper case, using the locale of the context.
 */
public final class AllCapsTransformation
        implements TransformationMethod
{
    /**
     * Captured at construction; later configuration changes do not affect it.
     */
    private Locale locale; 

    public AllCapsTransformation(Context context)
    {
        locale = context.getResources().getConfiguration().locale;
    }

    /**
     * Transform from input to displayed text.
     */
    @Override
    public final CharSequence getTransformation(CharSequence source, View view)
    {
        if (source != null)
        {
            // Converting to a String drops any spans in the source.
            source = source.toString().toUpperCase(locale);
        }

        return source;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence source, boolean focused, int direction, Rect previouslyFocused)
    {
        return; // do nothing here
    };
}
