/*
 * Prefills the input with the server host from URLS and, on OK, checks the typed text and stores
 * it with URLS.setHost, with a toast telling whether it was accepted. Cancel leaves the host
 * unchanged.
 */
package com.alnedex.newpiflow.activity.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.config.URLS;

/**
 * Debug dialog: shows the server host in use and switches every endpoint to a typed one
 * (form "http://host:port/").
 */
public class PiflowDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The root is null because the view is attached by the AlertDialog through setView.
		View view = getActivity().getLayoutInflater().inflate(R.layout.input_server, null);
		final EditText hostEt = (EditText) view.findViewById(R.id.input_server_et);
		hostEt.setText(URLS.getHost());
		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.piflowdialogfragment_current_host, URLS.getHost()))
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String host = hostEt.getText().toString().trim();
						if (host.startsWith("http://") || host.startsWith("https://")) {
							URLS.setHost(host.endsWith("/") ? host : host + "/");
							ToastTools.showToast(getActivity(), R.string.piflowdialogfragment_input_ok);
						} else {
							ToastTools.showToast(getActivity(), R.string.piflowdialogfragment_input_error);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
