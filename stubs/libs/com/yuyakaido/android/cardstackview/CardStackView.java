/*
 * Rebuilds its children from the adapter on every data change, swipe and setAdapter, adding them
 * back to front so the top card is the last child and takes the touches. Cards behind the top one
 * shrink by five percent per place. A swipe drops the top card at once, with no fly-out animation,
 * before onCardSwiped is heard, and onCardReversed is never called, as there is no reverse(). Once
 * the last card is swiped no children remain, so touches are no longer intercepted.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

/**
 * Stand-in for CardStackView 1.x: shows the adapter's cards from the top index on (up to three,
 * the top one in front). The top card follows a drag; released past a quarter of the view it
 * leaves in that direction, the top index moves on and the listener hears of the swipe; else it
 * goes back. A tap reports a click. A data change starts again at the first card until
 * setPaginationReserved() is called; from then on data changes keep the top index.
 */
public class CardStackView extends FrameLayout {

    private static final int VISIBLE_COUNT = 3;

    private ArrayAdapter<?> adapter;
    private CardEventListener listener;
    private int topIndex = 0;
    private boolean paginationReserved = false;
    private float downX, downY;
    private boolean dragged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (!paginationReserved) {
                topIndex = 0;
            }
            showCards();
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface CardEventListener {
        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        topIndex = 0;
        showCards();
    }

    public void setPaginationReserved() {
        paginationReserved = true;
    }

    public int getTopIndex() {
        return topIndex;
    }

    private void showCards() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int last = Math.min(adapter.getCount(), topIndex + VISIBLE_COUNT) - 1;
        for (int i = last; i >= topIndex; i--) {
            View card = adapter.getView(i, null, this);
            card.setScaleX(1f - 0.05f * (i - topIndex));
            card.setScaleY(1f - 0.05f * (i - topIndex));
            addView(card);
        }
    }

    private View topCard() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return topCard() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View card = topCard();
        if (card == null) {
            return false;
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.hypot(dx, dy) > 10;
                card.setTranslationX(dx);
                card.setTranslationY(dy);
                card.setRotation(20f * dx / Math.max(1, getWidth()));
                if (listener != null) {
                    listener.onCardDragging(dx / Math.max(1, getWidth()), dy / Math.max(1, getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    if (listener != null) {
                        listener.onCardClicked(topIndex);
                    }
                } else if (Math.abs(dx) > getWidth() / 4f || Math.abs(dy) > getHeight() / 4f) {
                    SwipeDirection direction = Math.abs(dx) >= Math.abs(dy)
                            ? (dx > 0 ? SwipeDirection.Right : SwipeDirection.Left)
                            : (dy > 0 ? SwipeDirection.Bottom : SwipeDirection.Top);
                    topIndex++;
                    showCards();
                    if (listener != null) {
                        listener.onCardSwiped(direction);
                    }
                } else {
                    resetCard(card);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetCard(card);
                return true;
            default:
                return true;
        }
    }

    private void resetCard(View card) {
        card.setTranslationX(0);
        card.setTranslationY(0);
        card.setRotation(0);
        if (listener != null) {
            listener.onCardMovedToOrigin();
        }
    }
}
