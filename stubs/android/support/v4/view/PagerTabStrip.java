// Stand-in for the support-library v4 PagerTabStrip: a TextView that shows the pager's current
// page title and keeps the indicator settings.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PagerTabStrip extends TextView {
    boolean drawFullUnderline;
    int tabIndicatorColor;
    float nonPrimaryAlpha;

    public PagerTabStrip(Context context) { super(context); }
    public PagerTabStrip(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDrawFullUnderline(boolean full) { drawFullUnderline = full; }
    public void setTabIndicatorColor(int color) { tabIndicatorColor = color; }
    public void setNonPrimaryAlpha(float alpha) { nonPrimaryAlpha = alpha; }
}
