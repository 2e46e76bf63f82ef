/*
 * Shows a four-button selection dialog listing three service phone lines and a cancel label;
 * tapping a line places the call at once with ACTION_CALL, which needs the CALL_PHONE permission.
 */
package com.selvirio.ElectricCar2.utile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.view.DialogSelect;

public class MyDialog {
	private DialogSelect dialog;

	public void startPhone(final Context mContext) {
		// Each call builds a new dialog and overwrites the field; the cancel button gets no
		// listener here.
		dialog = new DialogSelect(mContext, R.style.Dialog, 0.8, -1D);
		dialog.setTop("400-555-0100(全国客服)");
		dialog.setCenter1("0371-5550101(郑州联防)");
		dialog.setBottom("029-55550102(西安联防)");
		dialog.setAll("取消");
		dialog.setTopClick(new DialogSelect.OnBtnClickListener() {

			@Override
			public void onBtnClicked() {
				// Each button dials the number shown in its label, without the label's bracketed
				// suffix.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + "400-555-0100"));

				mContext.startActivity(intent);
			}
		});

		dialog.setCenter1Click(new DialogSelect.OnBtnClickListener() {

			@Override
			public void onBtnClicked() {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + "0371-5550101"));

				mContext.startActivity(intent);
			}
		});
		
		dialog.setBottomClick(new DialogSelect.OnBtnClickListener() {
			
			@Override
			public void onBtnClicked() {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + "029-55550102"));
				
				mContext.startActivity(intent);
			}
		});

		dialog.show();

	}

}
