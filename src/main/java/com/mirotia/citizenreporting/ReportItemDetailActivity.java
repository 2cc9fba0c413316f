package com.mirotia.citizenreporting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

/**
 * Single-pane host of ReportItemDetailFragment for the report category in the "item_id" extra.
 */
public class ReportItemDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.reportitem_detail_container);
		setContentView(container);

		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString(ReportItemDetailFragment.ARG_ITEM_ID, getIntent().getStringExtra(ReportItemDetailFragment.ARG_ITEM_ID));
			ReportItemDetailFragment fragment = new ReportItemDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.reportitem_detail_container, fragment)
					.commit();
		}
	}
}
