/*
 * A SpannableStringBuilder whose replace never merges with existing content. Any insertion clears
 * the buffer before writing the new text, and removing a range clears the buffer too.
 */
package com.lanmebex.android.utils;

import android.text.SpannableStringBuilder;

public class EditableAccomodatingLatinIMETypeNullIssues extends SpannableStringBuilder
{
    /**
     * Static and not final, so one value is shared by every instance and can be reassigned at run
     * time.
     */
    public static CharSequence ONE_UNPROCESSED_CHARACTER = "";
    public EditableAccomodatingLatinIMETypeNullIssues(CharSequence source)
    {
        super(source);
    }

    @Override
    public SpannableStringBuilder replace(int spannableStringStart, int spannableStringEnd,
            CharSequence replacementSequence, int replacementStart, int replacementEnd)
    {
        SpannableStringBuilder ret;
        // Example: typing "a" after "xy" arrives as replace(2, 2, "a", 0, 1), and the content
        // becomes "a", not "xya".
        if (replacementEnd > replacementStart)
        { // new text replaces the whole content
            super.replace(0, length(), "", 0, 0);
            ret = super.replace(0, 0, replacementSequence, replacementStart, replacementEnd);
        }
        else if (spannableStringEnd > spannableStringStart)
        { // a deletion clears the content and leaves the placeholder
            super.replace(0, length(), "", 0, 0);
            ret = super.replace(0, 0, ONE_UNPROCESSED_CHARACTER, 0, 0);
        }
        else
        {
            ret = super.replace(spannableStringStart, spannableStringEnd, replacementSequence, replacementStart,
                    replacementEnd);
        }
        return ret;
    }


}
