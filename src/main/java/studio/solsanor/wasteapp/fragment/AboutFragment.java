/*
 * Shows the about screen: it formats the description with the app name and makes the
 * privacy-policy line a styled text that opens the privacy PDF reader when tapped. Each time the
 * fragment resumes, it sets the action bar title and clears the subtitle.
 */
package studio.solsanor.wasteapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.activity.PDFReaderActivityKt;
import studio.solsanor.wasteapp.utils.StringUtils;

public class AboutFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        setPrivacyPolicyTextView(rootView);

        TextView description = rootView.findViewById(R.id.description);
        description.setText(getString(R.string.about_description, getString(R.string.app_name)));
        return rootView;
    }

    private void setPrivacyPolicyTextView(View rootView) {
        TextView tv = rootView.findViewById(R.id.privacy_policy_text_view);
        // The styling comes from two string resources through StringUtils; the click listener on
        // the whole TextView is what opens the PDF.
        StringUtils.clickableStyleFormattedString(getContext(), tv, R.string.privacy_policy, R.string.privacy_privacy_policies_text);
        tv.setOnClickListener(v -> PDFReaderActivityKt.startPdfActivityForPrivacy(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // getString needs an attached fragment, so the title is updated only while a context
        // exists; clearing the subtitle keeps one set by another screen from staying visible.
        if (getContext() != null) {
            String name = getString(R.string.app_name);
            setTitle(getString(R.string.about_title, name));
            setSubTitle(null);
        }
    }
}
