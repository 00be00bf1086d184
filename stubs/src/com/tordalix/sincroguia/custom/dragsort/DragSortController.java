// Stand-in for the drag-sort list library's controller: a touch down on a row's drag handle drags the row; let go, it is dropped or removed.
package com.tordalix.sincroguia.custom.dragsort;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    private final DragSortListView listView;
    private int dragHandleId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode;
    private int hitPosition = AdapterView.INVALID_POSITION;
    private int downX, downY;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    // A removal is a drag let go more than half the list's width to the side.
    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    // 0: the drag starts when the touch goes down on the handle; otherwise once it moves past the touch slop.
    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    // Removal is the same sideways drag in every mode.
    public void setRemoveMode(int mode) {
    }

    @Override
    public View onCreateFloatView(int position) {
        return null;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
    }

    // The row to drag for a touch going down, or INVALID_POSITION for none.
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        View handle = listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(dragHandleId);
        if (handle == null) {
            return AdapterView.INVALID_POSITION;
        }
        Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        listView.offsetDescendantRectToMyCoords(handle, rect);
        return rect.contains(x, y) ? position : AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                hitPosition = listView.isDragEnabled() && (sortEnabled || removeEnabled)
                        ? startDragPosition(ev) : AdapterView.INVALID_POSITION;
                if (hitPosition != AdapterView.INVALID_POSITION && dragInitMode == 0) {
                    listView.startDrag(hitPosition, x, y);
                }
                return listView.isDragging();
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
                if (!listView.isDragging() && hitPosition != AdapterView.INVALID_POSITION
                        && Math.abs(x - downX) + Math.abs(y - downY) > slop) {
                    listView.startDrag(hitPosition, downX, downY);
                }
                if (listView.isDragging()) {
                    listView.moveDrag(x, y);
                }
                return listView.isDragging();
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hitPosition = AdapterView.INVALID_POSITION;
                if (!listView.isDragging()) {
                    return false;
                }
                int from = listView.endDrag();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (removeEnabled && Math.abs(x - downX) > listView.getWidth() / 2) {
                        listView.removeItem(from);
                    } else if (sortEnabled) {
                        listView.drop(from, y);
                    }
                }
                return true;
        }
        return false;
    }
}
