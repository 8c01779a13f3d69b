package com.mg.gamesdk.ui.view.csstextview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可为指定文字设置颜色和点击事件的 TextView
 */
public class CSSTextView extends TextView {

    public interface OnClickSpan {
        void onClick(String str);
    }

    public CSSTextView(Context context) {
        super(context);
    }

    public CSSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 把当前文字中每处 text 设为 color 颜色（无下划线），点击时回调 l.onClick(text)；保留之前设置的样式
     */
    public void setTextArrColor(final String text, final int color, final OnClickSpan l) {
        if (text == null || text.length() == 0) {
            return;
        }
        SpannableString span = new SpannableString(getText());
        String content = span.toString();
        int start = content.indexOf(text);
        while (start >= 0) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (l != null) {
                        l.onClick(text);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = content.indexOf(text, start + text.length());
        }
        setText(span);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
