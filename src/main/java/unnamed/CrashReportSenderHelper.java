/*
 * Static helpers around an ACRA ReportSender. isEnabled answers false for every sender, and
 * validateReport only checks that its arguments are non-null. sendReport checks its arguments and
 * hands the report to the sender's two-argument send, without passing the extras bundle on.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public final class CrashReportSenderHelper {
	public static boolean isEnabled(ReportSender reportSender) {
		return false;
	}
	
	public static void validateReport(ReportSender reportSender, Context context, CrashReportData errorContent) throws ReportSenderException {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(errorContent, "errorContent");
	}
	
	public static void sendReport(ReportSender reportSender, final Context context, final CrashReportData errorContent, Bundle extras) throws ReportSenderException {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(errorContent, "errorContent");
		Intrinsics.checkNotNullParameter(extras, "extras");
		reportSender.send(context, errorContent);
	}
}
