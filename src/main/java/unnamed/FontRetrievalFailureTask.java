/*
 * Reports a font retrieval failure. run casts the stored request to TypefaceCompat.a, takes its
 * FontCallback and, when one is set, passes errorCode to onFontRetrievalFailed.
 */
package unnamed;

public class FontRetrievalFailureTask implements Runnable {
	public final ColorBlender requestHolder;
	public final int errorCode;
	public FontRetrievalFailureTask(TypefaceResultDispatcher resultDispatcher, ColorBlender request, int errorCode) {
		this.requestHolder = request;
		this.errorCode = errorCode;
	}
	@Override
	public void run() {
		TypefaceCompat.a holder = ((TypefaceCompat.a) requestHolder);
		ResourceUtils2.FontCallback cb = holder.t;
		if (cb != null) {
			cb.onFontRetrievalFailed(errorCode);
		}
	}
}
