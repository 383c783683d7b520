package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ixlara.ecat.core.data.domainentities.ParamsContainerBase;

import java.io.Serializable;

/**
 * Gives the app-wide item (slide) parameters and the intents of notifications.
 */
public interface ItemSettingsProvider extends SettingsProvider {
    /** The default item parameters, keyed by ItemParamsDTO.ParamType. */
    ParamsContainerBase getItemParams();

    /** Intent that a tap on a notification of the given type opens. */
    Intent buildNotificationIntent(Context context, ErrorNotifier.NotificationType type, String title, String message, Serializable data);
}
