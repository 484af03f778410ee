/*
 * Walks a view tree recursively and gives every TextView an absolute size of 14 plus sizeChange in
 * scaled pixels, so a sizeChange of 2 gives 16sp. Nested ViewGroups are descended into, and the
 * four listed label ids keep their size.
 */
package hu.torlarix.register.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.torlarix.register.R;

public class LayoutTextSizeChanger {

	public static void changeAllTextSizeInLayout(ViewGroup group, int sizeChange) {

		for (int i = 0; i < group.getChildCount(); ++i) {
			View child = group.getChildAt(i);

			if (child instanceof ViewGroup) {
				changeAllTextSizeInLayout((ViewGroup) child, sizeChange);
			} else if (child instanceof TextView) {
				TextView asTV = (TextView) child;
				if (asTV.getId() == R.id.survey_label_tv
						|| asTV.getId() == R.id.female_tv
						|| asTV.getId() == R.id.male_tv
						|| asTV.getId() == R.id.no_gender_tv) {
					continue;
				}
				asTV.setTextSize(sizeChange + 14);
			}

		}
	}
}
