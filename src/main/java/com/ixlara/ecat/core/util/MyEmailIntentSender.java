/*
 * Sends ACRA crash reports by offering them in an email app. The nested factory is registered
 * through AutoService, so ACRA's service lookup can create the sender. send skips silent reports
 * and devices without a mail handler. Otherwise it flattens the report with buildReportText and
 * starts a send intent addressed to the company email resource.
 */
package com.ixlara.ecat.core.util;

import android.content.Context;
import android.content.Intent;

import com.ixlara.ecatmanager.R;
import com.google.auto.service.AutoService;

import java.util.Map;

import org.acra.ReportField;
import org.acra.config.CoreConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;

import unnamed.AppContext;
import unnamed.IntentUtils;
import unnamed.Logger;

public class MyEmailIntentSender implements ReportSender {
    /**
     * AutoService writes the service entry that lets ACRA find this factory without manual
     * registration.
     */
    @AutoService(ReportSenderFactory.class)
    public static class MySenderFactory implements ReportSenderFactory {
        @Override
        public ReportSender create(Context context, CoreConfiguration config) {
            return new MyEmailIntentSender();
        }

        @Override
        public boolean enabled(CoreConfiguration config) {
            // Keeps ACRA's default enabled rule, so this sender follows the core configuration.
            return ReportSenderFactory.super.enabled(config);
        }
    }

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
        // The cast unboxes the value, so a report without IS_SILENT throws NullPointerException
        // here, outside the try block.
        boolean isSilent = (Boolean) report.get(ReportField.IS_SILENT.name());
        // only offer the e-mail when a mail app can handle it
        if (!isSilent && //
                IntentUtils.canResolve(AppContext.context,//
                        Intent.ACTION_SEND, "message/rfc822")) {

            try {
                String asString = buildReportText(report);
                // The subject uses the app's label resource, for example "MyApp crash report".
                String appName = context.getString(context.getApplicationInfo().labelRes);
                String subject = appName + " crash report";

                // FLAG_ACTIVITY_NEW_TASK is required because the context ACRA passes may not be an
                // Activity.
                Intent intent = new Intent(Intent.ACTION_SEND)//
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)//
                        .setType("message/rfc822")//
                        .putExtra(Intent.EXTRA_SUBJECT, subject)//
                        .putExtra(Intent.EXTRA_TEXT, asString)//
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{//
                                context.getString(R.string.company_email)});//
                context.startActivity(intent);
            } catch (Exception e) {
                // A failure to build or start the intent is only logged, so reporting never throws
                // from this point.
                Logger.debug(MyEmailIntentSender.class.getSimpleName(), e);
            }
        }
    }

    @Override
    public boolean requiresForeground() {
        // Uses the interface default for whether sending needs the app in the foreground.
        return ReportSender.super.requiresForeground();
    }

    public final String buildReportText(CrashReportData report){
        Map<String, Object> map = report.toMap();
        StringBuilder builder = new StringBuilder();
        // Each entry becomes "KEY=value" followed by a blank line, in the map's iteration order.
        // Example: STACK_TRACE gives "STACK_TRACE=...\n\n".
        for (Map.Entry<String, Object> entry : map
                .entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("\n\n");
        }
        return builder.toString();
    }
}
