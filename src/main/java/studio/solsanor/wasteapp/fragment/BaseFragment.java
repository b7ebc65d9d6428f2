/*
 * Base for the app's fragments. It holds the host activity from onAttach to onDetach, but only
 * when that activity is a BaseActivity. The protected helpers forward title, loading, error and
 * snackbar calls to that activity and do nothing when none is held, so subclasses can call them at
 * any point in the lifecycle. Every resume also reports the fragment's simple class name to
 * Firebase Analytics as the current screen.
 */
package studio.solsanor.wasteapp.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import studio.solsanor.wasteapp.activity.BaseActivity;

public class BaseFragment extends Fragment {

    private BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the screen name and the class override are the simple class name, for example
        // "AboutFragment" for that subclass.
        FirebaseAnalytics.getInstance(getContext()).setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        // The reference is cleared before super.onDetach so that helpers called after detaching do
        // nothing.
        mActivity = null;
        super.onDetach();
    }


    protected void setTitle(String title) {
        if (mActivity != null) {
            mActivity.setTitle(title);
        }
    }

    protected void setTitle(int title) {
        if (mActivity != null) {
            mActivity.setTitle(title);
        }
    }

    protected void setSubTitle(String subTitle) {
        if (mActivity != null && mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setSubtitle(subTitle);
        }
    }

    protected void showLoading(boolean show) {
        if (mActivity != null) {
            mActivity.showLoading(show);
        }
    }

    protected void showUnderConstruction() {
        if (mActivity != null) {
            mActivity.showUnderConstruction();
        }
    }

    protected void showConnectionError() {
        if (mActivity != null) {
            mActivity.showConnectionError();
        }
    }

    protected void setViewForSnackbar(View view) {
        if (mActivity != null) {
            mActivity.setViewSnackbar(view);
        }
    }
}
