/*
 * Runs one of three tasks on a target object chosen by taskType: 0 makes a
 * ContentLoadingProgressBar visible, and 1 fetches an emoji font, builds a metadata repository
 * from its typeface and file bytes, and reports the repository or any failure to the loader's
 * callback. Any other value passes the target to CrashReportDialogHelper.a. The callback field is
 * read only while holding the lock object loader.d, and loader.b() is called after both the
 * success and the failure paths.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;

import java.nio.ByteBuffer;

import org.acra.dialog.CrashReportDialogHelper;

public final class DispatchRunnable implements Runnable {
	public final int taskType;
	public final Object target;
	
	@Override
	public final void run() {
		switch(taskType) {
			case 0: {
				ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) this.target;
				System.currentTimeMillis();
				progressBar.setVisibility(View.VISIBLE);
				return;
			}
			case 1: {
				androidx.emoji2.text.e.b loader = (androidx.emoji2.text.e.b) this.target;
				synchronized (loader.d) {
					// If the callback field is already null, no font is fetched and the task ends.
					if (loader.h == null) {
						return;
					}
				}
				
				try {
					FontResponse font = loader.d();
					int resultCode = font.resultCode;
					if (resultCode == 2) {
						synchronized (loader.d) {
						}
					}
					
					if (resultCode != 0) {
						// Any result code other than 0 throws here and lands in the catch below,
						// which passes the exception to the callback.
						throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
					}
					
					androidx.emoji2.text.f metadataRepo;
					try {
						uk0.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
						FontResponse[] fonts = new FontResponse[]{font};
						Typeface typeface = rl0.a.b(loader.a, null, fonts, 0);
						ByteBuffer buffer = FontFileUtils.readFontFile(loader.a, null, font.uri);
						// A missing typeface or unreadable font file counts as a failure and is
						// reported through the same catch.
						if (buffer == null || typeface == null) {
							throw new RuntimeException("Unable to open file.");
						}
						
						// Each uk0.a call is paired with a uk0.b in a finally block, so both pairs
						// stay balanced even when building the repository throws.
						try {
							uk0.a("EmojiCompat.MetadataRepo.create");
							metadataRepo = new androidx.emoji2.text.f(typeface, ih.i(buffer));
						} finally {
							uk0.b();
						}
					} finally {
						uk0.b();
					}
					
					synchronized (loader.d) {
						// The callback is read again under the lock because the lock was released
						// after the first check; a null callback here means the result is dropped.
						androidx.emoji2.text.b.h callback = loader.h;
						if (callback != null) {
							callback.b(metadataRepo);
						}
					}
					loader.b();
				} catch (Throwable error) {
					synchronized (loader.d) {
						androidx.emoji2.text.b.h callback = loader.h;
						if (callback != null) {
							callback.a(error);
						}
					}
					loader.b();
				}
				return;
			}
			default:
				CrashReportDialogHelper.a((CrashReportDialogHelper) this.target);
				return;
		}
	}
	
	/**
	 * The target comes first and the type second, the reverse of the field order.
	 */
	public DispatchRunnable(Object target, int taskType) {
		this.taskType = taskType;
		this.target = target;
	}
}
