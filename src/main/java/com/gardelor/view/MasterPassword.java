package com.gardelor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.gardelor.R;
import com.gardelor.model.data.AppState;
import com.gardelor.utils.Util;

/**
 * Guards an action with the account password, the master password, unless it was switched off.
 */
public class MasterPassword {

	/**
	 * Calls allow at once when the master password is disabled. Otherwise it asks for the
	 * password and compares its encrypted form with the one stored at login: allow or deny on OK,
	 * cancel on the cancel button or Back.
	 */
	public static void checkMasterPassword(Context ctx, final IMasterPassword cb) {
		final AppState state;
		try {
			state = AppState.getAppState();
		} catch (Exception e) {
			e.printStackTrace();
			// A state that cannot be read denies rather than allows.
			cb.deny();
			return;
		}
		// null counts as enabled, so the prompt shows unless the flag is explicitly true.
		if (state.masterpasswordDisable != null && state.masterpasswordDisable) {
			cb.allow();
			return;
		}

		final EditText et_password = new EditText(ctx);
		et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		new AlertDialog.Builder(ctx)
			.setTitle(R.string.masterpassword)
			.setMessage(R.string.masterpassword_text)
			.setView(et_password)
			.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean equal = false;
					try {
						// With no stored password, every entry is denied.
						equal = state.password != null && state.password.equals(Util.encrypt(et_password.getText().toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (equal)
						cb.allow();
					else
						cb.deny();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cb.cancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cb.cancel();
				}
			})
			.show();
	}
}
