/*
 * Builds the About page in code: a vertical, horizontally centered LinearLayout with 24dp padding,
 * holding the application label in large text and the installed version name below it. The version
 * comes from the package manager; when it is null or the package is not found, the line is left
 * empty.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The "About" page: the application's name and version.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // For example, 24dp becomes 72 px at density 3.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView name = new TextView(getActivity());
        // This setTextSize overload takes scaled pixels (sp).
        name.setTextSize(22);
        name.setText(getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
        layout.addView(name);

        TextView version = new TextView(getActivity());
        version.setText(getVersionName());
        layout.addView(version);
        return layout;
    }

    /** Version name of the installed package, or an empty text when unknown. */
    public final String getVersionName() {
        try {
            // The flags are 0, so only basic package info is fetched. This relies on the fragment
            // being attached, since the activity supplies the package manager.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
