/*
 * A RecyclerView item animator that animates only additions. A new item starts 3000 px below its
 * place and fully transparent, then slides up while fading in. Remove, move and change return
 * false, so no animation runs for them. animateAdd queues holders in pendingAdditions.
 * runPendingAnimations moves that queue into a batch held in pendingAdditionLists and starts each
 * holder, which stays in runningAdditions until its animation ends. The "all finished" signal is
 * sent only once the three collections are empty, and endAnimation and endAnimations jump items
 * straight to their final state.
 */
package com.zennetra.picamera.newcamera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

public class FlyAnimator extends SimpleItemAnimator {
    private static final String LOG_TAG = "FlyAnimator";

    /**
     * Shared by every instance and created lazily from the default interpolator of a new
     * ValueAnimator. It is reapplied on each add because a view's ViewPropertyAnimator keeps the
     * settings from its last use.
     */
    private static TimeInterpolator interpolator;

    private ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    ArrayList<ArrayList<RecyclerView.ViewHolder>> pendingAdditionLists = new ArrayList<>();
    ArrayList<RecyclerView.ViewHolder> runningAdditions = new ArrayList<>();

    private void resetAnimation(RecyclerView.ViewHolder holder) {
        if (interpolator == null) {
            interpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(interpolator);
        // Cancels any animation in progress on this view and takes the holder out of any queue.
        // This means a holder added again is never queued twice.
        endAnimation(holder);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        resetAnimation(holder);
        holder.itemView.setTranslationY(3000);
        holder.itemView.setAlpha(0);
        pendingAdditions.add(holder);
        // Returning true tells RecyclerView to call runPendingAnimations later.
        return true;
    }

    void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        runningAdditions.add(holder);
        animation.translationY(0).alpha(1).setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // A cancelled item is made fully visible here. Its translation is not
                        // reset at this point, and onAnimationEnd still runs after a cancel, so
                        // the bookkeeping below still happens.
                        view.setAlpha(1);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The view's ViewPropertyAnimator is reused. Clearing the listener stops
                        // this bookkeeping from running again for a later animation on the same
                        // view.
                        animation.setListener(null);
                        dispatchAddFinished(holder);
                        runningAdditions.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        return false;
    }

    void cancelAll(List<RecyclerView.ViewHolder> viewHolders) {
        // Cancelling fires onAnimationEnd, which removes the holder from runningAdditions. Walking
        // backward keeps the remaining indices valid while that happens.
        for (int i = viewHolders.size() - 1; i >= 0; i--) {
            viewHolders.get(i).itemView.animate().cancel();
        }
    }

    void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder item) {
        final View view = item.itemView;
        view.animate().cancel();
        if (pendingAdditions.remove(item)) {
            view.setTranslationY(0);
            view.setAlpha(1);
            dispatchAddFinished(item);
        }
        // The holder may already have moved into a batch. Dropping a batch once it is empty lets
        // isRunning become false.
        for (int i = pendingAdditionLists.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> viewHolders = pendingAdditionLists.get(i);
            if (viewHolders.remove(item)) {
                view.setTranslationY(0);
                view.setAlpha(1);
                dispatchAddFinished(item);
                if (viewHolders.isEmpty()) {
                    pendingAdditionLists.remove(i);
                }
            }
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // pending add
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = pendingAdditions.get(i);
            item.itemView.setTranslationY(0);
            item.itemView.setAlpha(1);
            dispatchAddFinished(item);
            pendingAdditions.remove(i);
        }
        for (int i = pendingAdditionLists.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> viewHolders = pendingAdditionLists.get(i);
            for (int j = viewHolders.size() - 1; j >= 0; j--) {
                RecyclerView.ViewHolder item = viewHolders.get(j);
                item.itemView.setTranslationY(0);
                item.itemView.setAlpha(1);
                dispatchAddFinished(item);
                viewHolders.remove(j);
                // Removes the emptied batch by identity.
                if (viewHolders.isEmpty()) {
                    pendingAdditionLists.remove(viewHolders);
                }
            }
        }
        // The end listeners of the cancelled animations report add-finished and empty
        // runningAdditions.
        cancelAll(runningAdditions);
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdditions.isEmpty() ||
                !runningAdditions.isEmpty() ||
                !pendingAdditionLists.isEmpty();
    }

    @Override
    public void runPendingAnimations() {
        // The double negation equals isEmpty(), so nothing happens when no additions are queued.
        if (!!pendingAdditions.isEmpty()) {
            return;
        }

        final ArrayList<RecyclerView.ViewHolder> pending = new ArrayList<>();
        pending.addAll(pendingAdditions);
        pendingAdditionLists.add(pending);
        pendingAdditions.clear();
        // run() is called directly rather than posted, so the batch starts on the current thread
        // at once. When the call returns, the batch has already been dropped from
        // pendingAdditionLists and its holders are in runningAdditions.
        new Runnable() {
            @Override
            public void run() {
                for (RecyclerView.ViewHolder holder : pending) {
                    animateAddImpl(holder);
                }
                pending.clear();
                pendingAdditionLists.remove(pending);
            }
        }.run();
    }
}
