/*
 * Declares what a card implementation does to a CardViewHost: one initializeCard call that takes
 * background colour, corner radius, elevation and maximum elevation; getters and setters for those
 * values; minimum-size queries; and hooks that recompute padding, overlap and shape. clearCache is
 * the one member that takes no host.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

public interface CardDelegate {

    void initializeCard(CardViewHost cardView, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation);

    ColorStateList getBackgroundColor(CardViewHost cardView);

    float getRadius(CardViewHost cardView);

    float getElevation(CardViewHost cardView);

    float getMaxElevation(CardViewHost cardView);

    float getMinWidth(CardViewHost cardView);

    float getMinHeight(CardViewHost cardView);

    void updateOverlap(CardViewHost cardView);

    void setMaxElevation(CardViewHost cardView, float maxElevation);

    void setElevation(CardViewHost cardView, float elevation);

    void setBackgroundColor(CardViewHost cardView, ColorStateList color);

    void setRadius(CardViewHost cardView, float radius);

    void updatePadding(CardViewHost cardView);

    void clearCache();

    void updateCardShape(CardViewHost cardView);

}
