/*
 * Numeric keypad dialog that builds a PIN in currInput, mirrors it in tvDisplay and hands the
 * result to an OnSetPassword listener. In VERIFY_MODE a press of OK passes the entry straight on.
 * In SET_PASS and CHANGE_PASS the entry must reach MIN_INPUT digits and is asked for twice, and
 * only a matching pair is delivered; the dialog then closes, and SET_PASS also finishes the host
 * activity. The listener comes from setResultListener or, failing that, from the host activity in
 * onAttach.
 */
package com.obbemex.pininputlib;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DialogFragment;

public class HoloPasswordDialog extends DialogFragment implements
		View.OnClickListener {
	/**
	 * VERIFY_MODE skips the length rule and the second entry; the other two modes differ only in
	 * whether the host activity finishes on success.
	 */
	public enum MODE {
		SET_PASS, CHANGE_PASS, VERIFY_MODE
	}

	private Animation shake;
	private static final int VIBRATION_LENGTH = 30;
	private View mView;
	private TextView tvDisplay;
	private Button btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven,
			btnEight, btnNine, btnZero;
	private Button btnOk;
	private ImageButton btnBack;
	private OnSetPassword mOnSetPasswordListener;
	
	private TextView link;
	
	/**
	 * Outside VERIFY_MODE, OK is refused below MIN_INPUT, and a digit press at MAX_INPUT shakes
	 * the display instead of adding the digit.
	 */
	private int MIN_INPUT = 4;
	private int MAX_INPUT = 12;
	private String currInput = "";
	private Vibrator mVibrator;
	private String pass;
	private String confirmPass;
	/**
	 * False while the first entry is collected and true while its repeat is; pass holds the first
	 * entry in the meantime.
	 */
	private boolean isReconfirm = false;
	private MODE mode = MODE.CHANGE_PASS; // By default
	private TextView tvInstruct;

	/**
	 * Public no-argument constructor so the framework can recreate the fragment; it keeps the
	 * default mode and the 4 to 12 digit range.
	 */
	public HoloPasswordDialog() {

	}

	public HoloPasswordDialog(MODE passMode, int minRange, int maxRange) {
		mode = passMode;
		MIN_INPUT = minRange;
		MAX_INPUT = maxRange;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Sherlock___Theme_Dialog);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Only mode is written here; the typed digits and the first entry are not.
		bundle.putString("mode", mode.name());
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.dialog_password_holo, null);
		if (savedInstanceState != null) {
			String m = savedInstanceState.getString("mode");
			mode = MODE.valueOf(m);
		}
		setup();
		return mView;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A listener set through setResultListener before attaching takes precedence; otherwise
		// the host must implement OnSetPassword or attaching throws.
		if (mOnSetPasswordListener == null) {
			try {
				mOnSetPasswordListener = (OnSetPassword) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnSetPassword");
			}
		}
	}

	private void setup() {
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
		link=(TextView) mView.findViewById(R.id.master_key_recover_link);
		
		btnBack.setOnClickListener(this);

		link.setVisibility(View.INVISIBLE);
		link.setOnClickListener(this);
		
		registerListener(new Button[] { btnOne, btnTwo, btnThree, btnFour,
				btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero, btnOk });

		mVibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		if (mode == HoloPasswordDialog.MODE.VERIFY_MODE) {
			tvInstruct.setText(R.string.msg_pls_enter_pin);
		}

	}

	private void registerListener(Button[] btns) {
		for (Button btn : btns) {
			btn.setOnClickListener(this);
		}
	}

	public void setInstruction(String text) {
		// Before onCreateView the view is null and the text is dropped.
		if (tvInstruct != null) {
			tvInstruct.setText(text);
		}
	}

	private boolean isLengthExceeded() {
		return currInput.length() >= MAX_INPUT;
	}
	
	

	public void setResultListener(OnSetPassword mOnClickResult) {
		mOnSetPasswordListener = mOnClickResult;
	}
	
	/**
	 * Needs the view to be created first, because link is set in setup.
	 */
	public void showRecoverLink(){
		link.setVisibility(View.VISIBLE);
	}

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

	public void onFinalize() {
		// Reads the displayed text rather than currInput, which is how the recover link's text
		// reaches the listener.
		String sPass = tvDisplay.getText().toString();
		// Example with MIN_INPUT 4: "123" only shows a toast and keeps the digits, while in
		// VERIFY_MODE an entry of any length, even empty, goes to the listener.
		if (mode != HoloPasswordDialog.MODE.VERIFY_MODE && 
				sPass.length() < MIN_INPUT) {
			Toast.makeText(getActivity(), R.string.msg_min_digits,
					Toast.LENGTH_LONG).show();
		} else if (mode == HoloPasswordDialog.MODE.VERIFY_MODE) {
			if (mOnSetPasswordListener != null) {
				mOnSetPasswordListener.setPassword(this, sPass);
			}
		} else if (!isReconfirm) {
			pass = tvDisplay.getText().toString();
			isReconfirm = true;
			tvInstruct.setText(R.string.msg_re_enter_pin);
			// Clears the display and currInput so the repeat starts empty.
			resetPass();
		} else {
			confirmPass = tvDisplay.getText().toString();
			if (isConfirmPass()) {
				if (mOnSetPasswordListener != null) {
					mOnSetPasswordListener.setPassword(this, sPass);
				}
				dismiss();
				if (mode == HoloPasswordDialog.MODE.SET_PASS) {
					getActivity().finish();
				}
			} else {
				// A mismatch sends the user back to the first entry and discards both entries.
				isReconfirm = false;
				resetPass();
				tvInstruct.setText(R.string.msg_enter_pin);
				Toast.makeText(getActivity(), R.string.err_wrong_password,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void resetPass() {
		tvDisplay.setText("");
		currInput = "";
	}

	/**
	 * Public way back to the first-entry step with nothing typed.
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

	public void onClick(View v) {
		// Checked before the length limit so the link works at any length; "recover" has 7
		// characters, so outside VERIFY_MODE it passes MIN_INPUT 4 and enters the two-step flow.
		if(v.getId()==R.id.master_key_recover_link){
			setResult("recover");
			onFinalize();
		}else if (isLengthExceeded() && v.getId() != R.id.button_back
				&& v.getId() != R.id.button_ok) {
			onExceed();
		} else {
			mVibrator.vibrate(VIBRATION_LENGTH);
			// library resource ids are not constant, so no switch here
			int id = v.getId();
			if (id == R.id.button_one) {
				// String plus int appends the digit, so "12" becomes "121".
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
				onFinalize();
				return;
			}
			setResult(currInput);
		}
	}

	private void onBack() {
		// Back on an empty entry changes nothing.
		if (currInput.length() > 0) {
			StringBuffer sb = new StringBuffer(currInput);
			currInput = sb.deleteCharAt(currInput.length() - 1).toString();
		}
	}

	public interface OnSetPassword {
		public void setPassword(HoloPasswordDialog dialog, String password);
		public void onDismiss();
	}

}
