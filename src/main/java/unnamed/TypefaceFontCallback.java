/*
 * Adapts Material's text appearance font callback to a single TypefaceCallback. A retrieved font
 * is forwarded as is, while a failed retrieval forwards the fallback typeface given at
 * construction instead.
 */
package unnamed;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class TypefaceFontCallback extends TextAppearanceFontCallback {
	
	public final TypefaceCallback callback;

	/**
	 * Once set to true, neither outcome reaches the callback, whichever arrives later.
	 */
	public boolean cancelled;
	public final Typeface typeface;

	public TypefaceFontCallback(TypefaceCallback callback, Typeface typeface) {
		this.typeface = typeface;
		this.callback = callback;
	}

	@Override
	public void onFontRetrieved(Typeface typeface, boolean fontRequestCopy) {
        if (!cancelled) {
            callback.onTypefaceLoaded(typeface);
        }
	}

	@Override
	public void onFontRetrievalFailed(int reason) {
        Typeface finalTypeface = this.typeface;
        if (!cancelled) {
            callback.onTypefaceLoaded(finalTypeface);
        }
	}
	
	public interface TypefaceCallback {
		void onTypefaceLoaded(Typeface tf);
	}

}
