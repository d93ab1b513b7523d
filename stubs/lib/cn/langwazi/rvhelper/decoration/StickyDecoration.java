/* Stand-in for the rvhelper library (not served): group headers above the first item of each group, the current one pinned on top. */
package cn.langwazi.rvhelper.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class StickyDecoration<T extends Sticky> extends RecyclerView.ItemDecoration {

    private final int stickyHeight;
    private final int dividerHeight;

    public StickyDecoration(int stickyHeight, int dividerHeight) {
        this.stickyHeight = stickyHeight;
        this.dividerHeight = dividerHeight;
    }

    protected abstract void onDrawSticky(Canvas canvas, T data, float left, float top, float right, float bottom);

    protected abstract void onDrawDivider(Canvas canvas, T data, float left, float top, float right, float bottom);

    @SuppressWarnings("unchecked")
    private T sticky(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter instanceof StickyAdapter ? (T) ((StickyAdapter) adapter).getSticky(position) : null;
    }

    /** true when the item at position starts a group */
    protected boolean isFirstInGroup(RecyclerView parent, int position) {
        T data = sticky(parent, position);
        if (data == null) return false;
        T previous = position > 0 ? sticky(parent, position - 1) : null;
        return previous == null || !data.getGroupTag().equals(previous.getGroupTag());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (sticky(parent, position) == null) return;
        outRect.top = isFirstInGroup(parent, position) ? stickyHeight : dividerHeight;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            T data = sticky(parent, position);
            if (data == null) continue;
            float top = child.getTop();
            if (isFirstInGroup(parent, position)) {
                onDrawSticky(c, data, parent.getPaddingLeft(), top - stickyHeight, parent.getWidth() - parent.getPaddingRight(), top);
            } else {
                onDrawDivider(c, data, parent.getPaddingLeft(), top - dividerHeight, parent.getWidth() - parent.getPaddingRight(), top);
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) return;
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        T data = sticky(parent, position);
        if (data == null) return;
        float bottom = stickyHeight;
        // the next group's header pushes the pinned one up
        if (parent.getChildCount() > 1 && isFirstInGroup(parent, position + 1)) {
            bottom = Math.min(bottom, parent.getChildAt(1).getTop() - stickyHeight);
        }
        onDrawSticky(c, data, parent.getPaddingLeft(), bottom - stickyHeight, parent.getWidth() - parent.getPaddingRight(), bottom);
    }
}
