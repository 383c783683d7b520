/*
 * Builds a scrolling vertical page of checkboxes and text fields in code, each tied by list index
 * to one business parameter. onCreateView clears the lists and calls the subclass's addFields,
 * which fills them. onActivityCreated then fills the views from the stored business or from saved
 * state. onSaveInstanceState writes the views out as two arrays, and saveToEntity copies them into
 * the business params. The parallel lists are the shared state, so addFields must add fields in
 * the same order every time.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.activity.BusinessEditActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A business edit page made of switches and texts, each bound to one business parameter. Subclasses
 * list their parameters in {@link #addFields()}; the page builds its views in code.
 */
public abstract class BusinessParamsFragment extends Fragment implements EntityEditor2 {

    public Integer entityId;
    /**
     * checkParams and checkBoxes are parallel: the box at index i shows the parameter at index i.
     * textParams and texts pair up the same way.
     */
    public final List<BusinessParamsDTO.ParamType> checkParams = new ArrayList<>();
    public final List<CheckBox> checkBoxes = new ArrayList<>();
    public final List<BusinessParamsDTO.ParamType> textParams = new ArrayList<>();
    public final List<EditText> texts = new ArrayList<>();
    /**
     * Set in onCreateView; addCheck and addText need it, so they only work from addFields or
     * later.
     */
    public LinearLayout content;

    /** Adds the page's fields with {@link #addCheck} and {@link #addText}. */
    public abstract void addFields();

    /**
     * Adds the box to the page and records it at the same index as its parameter, so the call
     * order sets both the layout and the saved array order.
     */
    public final void addCheck(BusinessParamsDTO.ParamType param, int labelRes) {
        CheckBox box = new CheckBox(getActivity());
        box.setText(labelRes);
        content.addView(box);
        checkParams.add(param);
        checkBoxes.add(box);
    }

    public final void addText(BusinessParamsDTO.ParamType param, int hintRes) {
        EditText text = new EditText(getActivity());
        text.setHint(hintRes);
        content.addView(text);
        textParams.add(param);
        texts.add(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2.0 this gives 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        scroll.addView(content);
        // The lists are cleared before addFields, so a recreated view does not append a second set
        // of entries after those of the old views.
        checkParams.clear();
        checkBoxes.clear();
        textParams.clear();
        texts.clear();
        addFields();
        return scroll;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the page loads the business with id 0.
        entityId = args == null ? Integer.valueOf(0) : Integer.valueOf(args.getInt("ENTITY_ID"));
        // Views are filled from the business the first time and from the saved state after recreation.
        if (savedInstanceState == null) {
            BusinessParamsDTO params = BusinessEditActivity.loadBusiness(entityId).getBusinessParams();
            for (int i = 0; i < checkParams.size(); i++) {
                checkBoxes.get(i).setChecked(params.getBoolean(checkParams.get(i)));
            }
            for (int i = 0; i < textParams.size(); i++) {
                texts.get(i).setText(params.getString(textParams.get(i)));
            }
        } else {
            // These arrays were written by onSaveInstanceState in field order, so index i still
            // maps to the same parameter.
            boolean[] checks = savedInstanceState.getBooleanArray("PARAM_CHECKS");
            ArrayList<String> values = savedInstanceState.getStringArrayList("PARAM_TEXTS");
            for (int i = 0; i < checkParams.size(); i++) {
                checkBoxes.get(i).setChecked(checks[i]);
            }
            for (int i = 0; i < textParams.size(); i++) {
                texts.get(i).setText(values.get(i));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean[] checks = new boolean[checkBoxes.size()];
        for (int i = 0; i < checks.length; i++) {
            checks[i] = checkBoxes.get(i).isChecked();
        }
        ArrayList<String> values = new ArrayList<>();
        for (EditText text : texts) {
            values.add(text.getText().toString());
        }
        outState.putBooleanArray("PARAM_CHECKS", checks);
        outState.putStringArrayList("PARAM_TEXTS", values);
    }

    @Override
    public void saveToEntity(FragmentActivity activity, BaseEntity entity) throws Exception {
        Business business = (Business) entity;
        BusinessParamsDTO params = business.getBusinessParams();
        // Only this page's parameters are set on the params object, which is then set back on the
        // business.
        for (int i = 0; i < checkParams.size(); i++) {
            params.setValue(checkParams.get(i), checkBoxes.get(i).isChecked());
        }
        for (int i = 0; i < textParams.size(); i++) {
            params.setValue(textParams.get(i), texts.get(i).getText().toString());
        }
        business.setBusinessParams(params);
    }

    /**
     * No field here has a rule, so the page always passes.
     */
    @Override
    public boolean validate() {
        return true;
    }

    /**
     * This page starts no activity for a result, so there is nothing to handle.
     */
    @Override
    public void handleResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
    }
}
