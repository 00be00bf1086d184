// Stand-in for the drag-sort list library: a ListView whose rows are dragged to a new place (DropListener) or removed (RemoveListener).
package com.tordalix.sincroguia.custom.dragsort;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    // Supplies the view drawn under the finger while a row is dragged.
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;
    private int dragFrom = INVALID_POSITION;
    private View floatView;
    private int startX, floatX, floatY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    boolean isDragEnabled() {
        return dragEnabled;
    }

    boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    void startDrag(int position, int x, int y) {
        dragFrom = position;
        startX = x;
        floatView = floatViewManager == null ? null : floatViewManager.onCreateFloatView(position);
        if (floatView != null) {
            floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        }
        moveDrag(x, y);
    }

    /**
     * Only records the finger's position and redraws. Unlike the library's DragSortListView, the
     * list does not scroll when the drag nears its top or bottom edge, and rows do not shift aside
     * to open a gap. A drop can therefore only target a row that is visible when the finger is let
     * go.
     */
    void moveDrag(int x, int y) {
        floatX = x;
        floatY = y;
        invalidate();
    }

    // Ends the drag and returns the dragged row's position.
    int endDrag() {
        int from = dragFrom;
        dragFrom = INVALID_POSITION;
        if (floatView != null) {
            floatViewManager.onDestroyFloatView(floatView);
            floatView = null;
            invalidate();
        }
        return from;
    }

    // Drops row from at the row under y (above the first row: the first; below the last: the last).
    void drop(int from, int y) {
        int to = getLastVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                to = getFirstVisiblePosition() + i;
                break;
            }
        }
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatX - startX, floatY - floatView.getHeight() / 2);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
