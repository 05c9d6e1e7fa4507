/*
 * EditText that shows a delete icon as its right compound drawable and clears the text when the
 * icon is tapped. Focus changes and text changes both call updateClearIcon, so the icon follows
 * the rule in the class comment. Clearing the text fires onTextChanged, which hides the icon
 * again.
 */
package com.lansabex.sdk.view.EditText;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

// 有焦点且有内容时在末尾显示清除图标，点击清空
public class ClearEditText extends EditText {

    private final Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = context.getDrawable(android.R.drawable.ic_delete);
        // Compound drawables need their bounds set before use; the intrinsic size keeps the icon
        // at its natural size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    }

    private void updateClearIcon() {
        setCompoundDrawables(null, null, hasFocus() && length() > 0 ? clearIcon : null, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable. A tap counts only if it is released inside the right
        // padding, which holds the icon, and that tap is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
