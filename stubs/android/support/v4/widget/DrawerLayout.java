// Stand-in for the support-library v4 DrawerLayout: a FrameLayout whose children with a
// start/left/right layout_gravity are drawers, shown while open. Keeps the open state per side,
// the lock mode and the listener.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Opening and closing are immediate with no slide animation, and the listener is called at once,
 * where the support class calls it when the slide settles.
 */
public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);
        void onDrawerClosed(View drawerView);
    }

    private final SparseBooleanArray open = new SparseBooleanArray();
    private int lockMode = LOCK_MODE_UNLOCKED;
    private DrawerListener listener;

    public DrawerLayout(Context context) { super(context); }
    public DrawerLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++)
            if (side(getChildAt(i)) != 0) getChildAt(i).setVisibility(INVISIBLE);
    }

    public void setDrawerListener(DrawerListener l) { listener = l; }

    public void setDrawerLockMode(int mode) {
        lockMode = mode;
        if (mode == LOCK_MODE_LOCKED_CLOSED) closeDrawers();
    }

    public void openDrawer(int gravity) { set(side(gravity), true); }
    public void closeDrawer(int gravity) { set(side(gravity), false); }
    public boolean isDrawerOpen(int gravity) { return open.get(side(gravity)); }

    public void closeDrawers() {
        set(Gravity.LEFT, false);
        set(Gravity.RIGHT, false);
    }

    private void set(int side, boolean o) {
        // A gravity naming no drawer is ignored here, where the support class's openDrawer and
        // closeDrawer throw.
        if (side == 0 || open.get(side) == o) return;
        open.put(side, o);
        View drawer = null;
        for (int i = 0; i < getChildCount(); i++)
            if (side(getChildAt(i)) == side) drawer = getChildAt(i);
        if (drawer != null) drawer.setVisibility(o ? VISIBLE : INVISIBLE);
        if (listener != null) {
            if (o) listener.onDrawerOpened(drawer);
            else listener.onDrawerClosed(drawer);
        }
    }

    private int side(View child) {
        return child.getLayoutParams() instanceof LayoutParams ? side(((LayoutParams) child.getLayoutParams()).gravity) : 0;
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer gravity, else 0. */
    private int side(int gravity) {
        if (gravity == -1) return 0;
        int h = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return h == Gravity.LEFT || h == Gravity.RIGHT ? h : 0;
    }
}
