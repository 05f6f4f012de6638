/*
 * Shows a rating as a horizontal row of ImageView stars, one child view per star. setNumStars
 * rebuilds the children and gives each star a click listener that sets the rating to that star's
 * 1-based position. setRating clamps the value and calls updateStars, which picks the filled or
 * empty drawable for each child. Setting either drawable or the star count refreshes the images
 * straight away.
 */
package evvetix.voicescreenshot.ratting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import evvetix.voicescreenshot.R;

/**
 * A row of star images: the filled drawable up to the rating, the empty one after it. Tapping
 * star n sets the rating to n.
 */
public class BaseRatingBar extends LinearLayout implements SimpleRatingBar {
    private float rating;
    private int numStars;
    private int starPadding;
    private Drawable filledDrawable;
    private Drawable emptyDrawable;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filledDrawable = context.getDrawable(R.drawable.star_filled);
        emptyDrawable = context.getDrawable(R.drawable.star_empty);
        // Runs after both drawables are loaded, because it ends in updateStars, which reads them.
        // Five stars is the default count; starPadding is still 0 here.
        setNumStars(5);
    }

    @Override
    public float getRating() {
        return rating;
    }

    @Override
    public void setRating(float rating) {
        // Clamped to 0..numStars: 7 with five stars becomes 5, and -1 becomes 0.
        this.rating = Math.max(0, Math.min(rating, numStars));
        updateStars();
    }

    @Override
    public void setFilledDrawableRes(@DrawableRes int res) {
        setFilledDrawable(getContext().getDrawable(res));
    }

    @Override
    public void setFilledDrawable(Drawable drawable) {
        filledDrawable = drawable;
        updateStars();
    }

    @Override
    public void setEmptyDrawableRes(@DrawableRes int res) {
        setEmptyDrawable(getContext().getDrawable(res));
    }

    @Override
    public void setEmptyDrawable(Drawable drawable) {
        emptyDrawable = drawable;
        updateStars();
    }

    @Override
    public int getNumStars() {
        return numStars;
    }

    @Override
    public void setNumStars(int numStars) {
        this.numStars = numStars;
        removeAllViews();
        // Each star is numbered from 1. Tapping the third child (index 2) sets the rating to 3,
        // which fills indices 0 to 2.
        for (int i = 1; i <= numStars; i++) {
            final int starRating = i;
            ImageView star = new ImageView(getContext());
            star.setPadding(starPadding, starPadding, starPadding, starPadding);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(starRating);
                }
            });
            addView(star);
        }
        // Reapplies the stored rating, clamped to the new count and drawn on the new children.
        // Going from 5 stars at rating 5 to 3 stars leaves the rating at 3.
        setRating(rating);
    }

    @Override
    public int getStarPadding() {
        return starPadding;
    }

    @Override
    public void setStarPadding(int padding) {
        // Stored for stars built later by setNumStars and applied to the existing ones now.
        starPadding = padding;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPadding(padding, padding, padding, padding);
        }
    }

    private void updateStars() {
        // A child is filled while its index is below the rating, so a rating of 2.5 fills indices
        // 0, 1 and 2.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < rating ? filledDrawable : emptyDrawable);
        }
    }
}
