/*
 * A numeric PIN keypad dialog that builds a digit string from button taps and hands it to an
 * OnSetPassword listener. In VERIFY_MODE one OK press passes the entry straight to the listener.
 * In the other modes the first OK stores the entry in pass and asks for it again, and the second
 * OK compares the two, reporting and dismissing on a match or restarting on a mismatch. currInput
 * holds the typed digits and tvDisplay mirrors it; onSaveInstanceState and setup carry the mode,
 * the confirm step, the shown text and the first entry across recreation.
 */
package com.obbemex.pininputlib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class PasswordDialog extends SherlockDialogFragment implements
		OnClickListener {

	/**
	 * Minimum length checked by onFinalize outside VERIFY_MODE; neither limit is saved in the
	 * bundle, so a recreated dialog uses 4 and 12.
	 */
	private int MIN_INPUT = 4;
	/**
	 * Once currInput reaches this length, digit presses only shake the display; back and OK still
	 * work.
	 */
	private int MAX_INPUT = 12;
	private ImageButton btnBack;
	private Button btnEight, btnFive, btnFour, btnNine, btnSeven, btnSix,
			btnThree, btnTwo, btnOne, btnZero, btnOk;
	private TextView tvDisplay;
	private TextView tvInstruct;
	/**
	 * The recover link of this dialog's own view, set by setup; showRecoverLink acts on it.
	 */
	private TextView link;
	/**
	 * Digits typed so far; each keypad change edits this first and is then copied to tvDisplay by
	 * setResult.
	 */
	private String currInput = "";
	/**
	 * First entry in SET_PASS and CHANGE_PASS, kept while the user types it again; saved in the
	 * instance state.
	 */
	private String pass;
	private String confirmPass;
	/**
	 * True between the first and second OK outside VERIFY_MODE, and selects the branch onFinalize
	 * takes.
	 */
	private boolean isReconfirm = false;
	private OnSetPassword mOnSetPasswordListener;
	private View mView;
	private Vibrator mVibrator;
	/**
	 * Milliseconds of vibration per accepted key press.
	 */
	private static final int VIBRATION_LENGTH = 30;
	private Animation shake;
	private MODE mode;

	/**
	 * VERIFY_MODE takes one entry with no minimum; the other two require a confirming second
	 * entry, and only SET_PASS also finishes the host activity on success.
	 */
	public enum MODE {
		SET_PASS, CHANGE_PASS, VERIFY_MODE
	}

	/**
	 * Defaults to CHANGE_PASS; onCreateView replaces the mode with the saved one when state is
	 * restored.
	 */
	public PasswordDialog() {
		this.mode = MODE.CHANGE_PASS;
	}

	public PasswordDialog(MODE passMode, int minRange, int maxRange) {
		this.mode = passMode;
		this.MIN_INPUT = minRange;
		this.MAX_INPUT = maxRange;
	}

	/**
	 * The style must be set here, before the dialog is built, for STYLE_NO_TITLE to drop the title
	 * bar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(SherlockDialogFragment.STYLE_NO_TITLE,
				R.style.Sherlock___Theme_Dialog);
	}

	/**
	 * Needs tvDisplay, so it only works once onCreateView has run; the shown text is saved and
	 * setup rebuilds currInput from it.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("mode", mode.name());
		bundle.putBoolean("isConfirm", isReconfirm);
		bundle.putString("screen", tvDisplay.getText().toString());
		bundle.putString("pass", pass);
	}

	/**
	 * The mode is restored before setup because setup picks the instruction text from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.dialog_password_change, null);
		if (savedInstanceState != null) {
			String modeName = savedInstanceState.getString("mode");
			this.mode = MODE.valueOf(modeName);
		}
		setup(savedInstanceState);
		return mView;
	}

	/**
	 * A listener given earlier through setResultListener takes priority; otherwise the host
	 * activity must implement OnSetPassword or attaching fails.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mOnSetPasswordListener == null) {
			try {
				mOnSetPasswordListener = (OnSetPassword) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnSetPassword");
			}
		}
	}

	/**
	 * Binds the views, routes every button and the recover link to onClick, hides the link until
	 * showRecoverLink, then restores saved state.
	 */
	private void setup(Bundle savedBundle) {
		shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		tvDisplay = (TextView) mView.findViewById(R.id.password);
		btnOne = (Button) mView.findViewById(R.id.button_one);
		btnTwo = (Button) mView.findViewById(R.id.button_two);
		btnThree = (Button) mView.findViewById(R.id.button_three);
		btnFour = (Button) mView.findViewById(R.id.button_four);
		btnFive = (Button) mView.findViewById(R.id.button_five);
		btnSix = (Button) mView.findViewById(R.id.button_six);
		btnSeven = (Button) mView.findViewById(R.id.button_seven);
		btnEight = (Button) mView.findViewById(R.id.button_eight);
		btnNine = (Button) mView.findViewById(R.id.button_nine);
		btnZero = (Button) mView.findViewById(R.id.button_zero);
		btnOk = (Button) mView.findViewById(R.id.button_ok);
		btnBack = (ImageButton) mView.findViewById(R.id.button_back);
		tvInstruct = (TextView) mView.findViewById(R.id.tvInstruct);
		link = (TextView) mView.findViewById(R.id.master_key_recover_link);

		btnBack.setOnClickListener(this);
		link.setVisibility(View.INVISIBLE);
		link.setOnClickListener(this);

		Button[] btnArr = { btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix,
				btnSeven, btnEight, btnNine, btnZero, btnOk };
		registerListener(btnArr);

		mVibrator = (Vibrator) getActivity()
				.getSystemService(Context.VIBRATOR_SERVICE);

		if (mode == MODE.VERIFY_MODE) {
			tvInstruct.setText(R.string.msg_pls_enter_pin);
		}

		// currInput is read back from the restored display so the two stay equal; confirmPass is
		// not restored since the second OK sets it again.
		if (savedBundle != null) {
			isReconfirm = savedBundle.getBoolean("isConfirm");
			tvDisplay.setText(savedBundle.getString("screen"));
			pass = savedBundle.getString("pass");
			currInput = tvDisplay.getText().toString();
			if (isReconfirm) {
				tvInstruct.setText(R.string.msg_re_enter_pin);
			}
		}
	}

	private void registerListener(Button[] btns) {
		for (Button btn : btns) {
			btn.setOnClickListener(this);
		}
	}

	/**
	 * Does nothing before onCreateView, while tvInstruct is still null.
	 */
	public void setInstruction(String text) {
		if (tvInstruct != null) {
			tvInstruct.setText(text);
		}
	}

	/**
	 * With MAX_INPUT 12, a press at length 11 is accepted and gives 12, and the next digit press
	 * finds 12 >= 12 and shakes.
	 */
	private boolean isLengthExceeded() {
		return currInput.length() >= MAX_INPUT;
	}

	public void setResultListener(OnSetPassword mOnClickResult) {
		this.mOnSetPasswordListener = mOnClickResult;
	}

	public interface OnSetPassword {
		public void setPassword(PasswordDialog pd, String password);

		public void onRecover(PasswordDialog pd);

		public void onDismiss();
	}

	public void showRecoverLink() {
		link.setVisibility(View.VISIBLE);
	}

	/**
	 * Reached when the user cancels with back or a tap outside; the dismiss() in onFinalize does
	 * not come through here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mOnSetPasswordListener != null) {
			mOnSetPasswordListener.onDismiss();
		}
	}

	private void setResult(String result) {
		tvDisplay.setText(result);
	}

	private void onExceed() {
		tvDisplay.startAnimation(shake);

	}

	/**
	 * Reads the entry from tvDisplay rather than currInput; the two match because every key press
	 * calls setResult.
	 */
	public void onFinalize() {
		String sPass = tvDisplay.getText().toString();
		// VERIFY_MODE skips the minimum, so even an empty entry reaches the listener.
		if (mode != MODE.VERIFY_MODE && sPass.length() < MIN_INPUT) {
			Toast.makeText(getActivity(), R.string.msg_min_digits,
					Toast.LENGTH_LONG).show();
			return;
		} else {
			if (mode == MODE.VERIFY_MODE) {
				if (mOnSetPasswordListener != null) {
					mOnSetPasswordListener.setPassword(this, sPass);
				}
			} else {
				// First OK: keep the entry, switch to re-entry and clear the keypad for the second
				// attempt.
				if (!isReconfirm) {
					pass = tvDisplay.getText().toString();
					isReconfirm = true;
					tvInstruct.setText(R.string.msg_re_enter_pin);
					resetPass();
				} else {
					confirmPass = tvDisplay.getText().toString();
					// On a match the listener gets the value, the dialog closes, and in SET_PASS
					// the host activity finishes as well.
					if (isConfirmPass()) {
						if (mOnSetPasswordListener != null) {
							mOnSetPasswordListener.setPassword(this, sPass);
						}
						dismiss();
						if (mode == MODE.SET_PASS) {
							getActivity().finish();
						}
					} else {
						// On a mismatch the flow restarts at the first entry; pass keeps the old
						// value until the next first OK overwrites it.
						isReconfirm = false;
						resetPass();
						tvInstruct.setText(R.string.msg_enter_pin);
						Toast.makeText(getActivity(),
								R.string.err_wrong_password, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		}
	}

	private void resetPass() {
		tvDisplay.setText("");
		currInput = "";
	}

	/**
	 * Full restart back to the first-entry step, unlike resetPass, which only clears the typed
	 * digits.
	 */
	public void reset() {
		resetPass();
		pass = "";
		confirmPass = "";
		isReconfirm = false;
	}

	private boolean isConfirmPass() {
		return pass.equals(confirmPass);
	}

	/**
	 * The recover link is handled before the length check, so it still works when the input is
	 * full.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.master_key_recover_link) {
			if (mOnSetPasswordListener != null) {
				mOnSetPasswordListener.onRecover(this);
			}
			return;
		}
		if (isLengthExceeded() && v.getId() != R.id.button_back
				&& v.getId() != R.id.button_ok) {
			onExceed();
			return;
		} else {
			// Every press that passes the limit check vibrates, back and OK included.
			mVibrator.vibrate(VIBRATION_LENGTH);
			// library resource ids are not compile-time constants, so no switch
			int id = v.getId();
			if (id == R.id.button_one) {
				// String concatenation appends the digit character, so "12" followed by this press
				// becomes "121".
				currInput += 1;
			} else if (id == R.id.button_two) {
				currInput += 2;
			} else if (id == R.id.button_three) {
				currInput += 3;
			} else if (id == R.id.button_four) {
				currInput += 4;
			} else if (id == R.id.button_five) {
				currInput += 5;
			} else if (id == R.id.button_six) {
				currInput += 6;
			} else if (id == R.id.button_seven) {
				currInput += 7;
			} else if (id == R.id.button_eight) {
				currInput += 8;
			} else if (id == R.id.button_nine) {
				currInput += 9;
			} else if (id == R.id.button_back) {
				onBack();
			} else if (id == R.id.button_zero) {
				currInput += 0;
			} else if (id == R.id.button_ok) {
				// Returns before setResult so the display stays as onFinalize left it.
				this.onFinalize();
				return;
			}
			setResult(currInput);
		}
	}

	/**
	 * Drops the last character; with no input it does nothing, and onClick then shows the
	 * unchanged string.
	 */
	private void onBack() {
		if (currInput.length() > 0) {
			StringBuffer sb = new StringBuffer(currInput);
			currInput = sb.deleteCharAt(currInput.length() - 1).toString();
		}
	}

}
