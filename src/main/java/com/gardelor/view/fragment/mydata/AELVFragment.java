/*
 * Abstract base for a payment-data fragment that takes server replies, reacts when another payment
 * option is chosen, and saves through a button with a finish callback.
 */
package com.gardelor.view.fragment.mydata;

import android.widget.Button;

import com.gardelor.model.api.IDataAvailable;
import com.gardelor.view.fragment.UDAGFragment;

public abstract class AELVFragment extends UDAGFragment implements IDataAvailable,
		IPaymentCheckboxListener {

	public abstract void setIPaymentCheckboxListener(
			IPaymentCheckboxListener listener);
	public abstract boolean save(Button sender, IPaymentFinishCallback callback);
}
