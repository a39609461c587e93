package com.telberex.ishare.social;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telberex.ishare.AppTest;

/**
 * Shared helpers of the social tests: the rows of the app's lists.
 */
public abstract class SocialTestBase extends AppTest {

	/** Waits until the list's adapter holds n rows. */
	protected void waitRows(final ListView list, final int n) throws Exception {
		waitFor(() -> list.getAdapter() != null && rows(list) == n);
	}

	/** Rows of a list without its header and footer views. */
	protected static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i of a list, built by its adapter. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}
}
