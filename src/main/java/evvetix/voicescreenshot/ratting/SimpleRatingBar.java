/*
 * Contract for a star rating view: a float rating, how many stars it draws, the padding between
 * them, and filled and empty star images given as resource ids or drawables.
 */
package evvetix.voicescreenshot.ratting;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

interface SimpleRatingBar {
    float getRating();

    void setRating(float rating);

    void setFilledDrawableRes(@DrawableRes int res);

    void setFilledDrawable(Drawable drawable);

    void setEmptyDrawableRes(@DrawableRes int res);

    void setEmptyDrawable(Drawable drawable);

    int getNumStars();

    void setNumStars(int numStars);

    int getStarPadding();

    void setStarPadding(int padding);

}
