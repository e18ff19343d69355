/*
 * Shows a pick list built from the serialized "items" extra and answers the caller with chosen
 * positions. onCreate copies the names into an ArrayAdapter, sets the choice mode and restores
 * each tick by position. In multi select the confirm button gathers the ticked rows; in single
 * select the button is hidden and a row tap answers at once. Both paths end in finishWithResult.
 */
package com.mm.android.direct.commonSpinner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.logic.R;

import java.util.ArrayList;

/**
 * Lists the "items" under "title" with their ticks. Single select ("isMutSelect" false): a tap
 * answers that position. Multi select: taps toggle ticks and the confirm button answers the
 * ticked positions. The answer is RESULT_OK with the int list "item_selected_ids".
 */
public class CommonSpinnerActivity extends Activity {
	private ListView mListView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_spinner_layout);
		Bundle bundle = getIntent().getExtras();
		// There is no null check here, so the caller must pass extras holding an "items" list;
		// otherwise this line or the size call below throws.
		ArrayList<CommonSpinnerItem> items = (ArrayList<CommonSpinnerItem>) bundle.getSerializable("items");
		boolean isMutSelect = bundle.getBoolean("isMutSelect", false);
		((TextView) findViewById(R.id.common_spinner_title)).setText(bundle.getString("title"));

		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = items.get(i).getName();
		}
		mListView = (ListView) findViewById(R.id.common_spinner_list);
		// The choice mode must be set before the setItemChecked loop, because ListView ignores
		// checks while its mode is none.
		mListView.setChoiceMode(isMutSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, isMutSelect ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, names));
		// Row i matches items[i] because names were filled in the same order. In single mode each
		// setItemChecked clears the others, so only the last ticked item stays checked.
		for (int i = 0; i < names.length; i++) {
			mListView.setItemChecked(i, items.get(i).isChecked);
		}

		View confirm = findViewById(R.id.common_spinner_confirm);
		if (isMutSelect) {
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<Integer> positions = new ArrayList<Integer>();
					// A row the user unticked can stay in this array with false, so each position
					// is tested with get instead of taking the array's keys; 5 rows ticked at 1
					// and 3 answer [1, 3].
					SparseBooleanArray checked = mListView.getCheckedItemPositions();
					for (int i = 0; i < mListView.getCount(); i++) {
						if (checked.get(i)) {
							positions.add(i);
						}
					}
					finishWithResult(positions);
				}
			});
		} else {
			confirm.setVisibility(View.GONE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArrayList<Integer> positions = new ArrayList<Integer>();
					positions.add(position);
					finishWithResult(positions);
				}
			});
		}
	}

	/**
	 * It answers list positions, not the items' ids, so the caller maps them back to its own list.
	 */
	private void finishWithResult(ArrayList<Integer> positions) {
		Intent data = new Intent();
		data.putIntegerArrayListExtra("item_selected_ids", positions);
		setResult(RESULT_OK, data);
		finish();
	}
}
