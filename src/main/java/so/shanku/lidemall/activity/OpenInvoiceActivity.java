/*
 * Collects invoice text and hands it back to the calling screen under the "msg1" extra with
 * RESULT_OK.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;

public class OpenInvoiceActivity extends AymActivity {

	@ViewInject(id = R.id.openinvoice_et_content)
	private EditText etContent;

	@ViewInject(click = "GoSubmit", id = R.id.openinvoice_btn_sure)
	private TextView btnSubmit;

	private String invoiceContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openinvoice);
		initActivityTitle(R.string.shopping_tv_text_fapiaoxinxi, true);
	}

	public void GoSubmit(View v) {
		invoiceContent = etContent.getText().toString().trim();
		finish();

	}

	@Override
	public void finish() {
		Intent i = getIntent();
		// Every close runs through here, back included, so invoiceContent is null unless GoSubmit
		// ran first, and the caller still gets RESULT_OK.
		i.putExtra("msg1", invoiceContent);
		setResult(RESULT_OK, i);
		super.finish();
	}

}
