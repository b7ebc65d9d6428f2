/*
 * Wraps an EditText and checks that it is not empty. After initTextWatcher attaches the layout as
 * a watcher, every edit reruns the check, which shows a fixed not-empty message or clears the
 * error. isValid runs the same check on demand, and setRequired(false) lets empty text pass. The
 * custom message stored by setErrorString is shown only by forceShowError.
 */
package studio.solsanor.wasteapp.ui;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import studio.solsanor.wasteapp.R;

public class NotEmptyTextInputLayout extends TextInputLayout implements TextWatcher {

	private String mErrorString;
	/**
	 * Defaults to required, so empty text fails until setRequired(false) is called.
	 */
	private boolean mIsRequired = true;

	public NotEmptyTextInputLayout(Context context) {
		super(context);
	}

	public NotEmptyTextInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * call at the bottom of onCreate() for example
	 */
	public void initTextWatcher() {
		// getEditText is null until an EditText child has been added, so calling this too early
		// attaches nothing.
		if (getEditText() != null) {
			getEditText().addTextChangedListener(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		checkValidation(s);
	}

	public void setErrorString(String errorString) {
		mErrorString = errorString;
	}

	public void setErrorString(int errorStringId) {
		mErrorString = getContext().getString(errorStringId);
	}

	/**
	 * Returns true and clears any error unless the text is empty and the field is required.
	 */
	private boolean checkValidation(Editable s) {
		if (TextUtils.isEmpty(s)) {
			if (mIsRequired) {
				setErrorEnabled(true);
				// Always uses the fixed resource message, not mErrorString.
				setError(getResources().getString(R.string.notempty_textinputlayout_error));
				return false;
			} else {
				setError("");
				setErrorEnabled(false);
				return true;
			}
		} else {
			setError("");
			setErrorEnabled(false);
			return true;
		}
	}

	public boolean isValid() {
		// Needs an EditText child, and also refreshes the shown error as a side effect.
		return checkValidation(getEditText().getText());
	}

	public boolean isRequired() {
		return mIsRequired;
	}

	/**
	 * @param required false to make validation always pass
	 */
	public void setRequired(boolean required) {
		mIsRequired = required;
	}

	public void forceShowError() {
		setErrorEnabled(true);
		// mErrorString is null unless setErrorString was called earlier.
		setError(mErrorString);
	}

}
