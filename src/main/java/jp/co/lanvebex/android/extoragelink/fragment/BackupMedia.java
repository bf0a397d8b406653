/*
 * Lets the user pick device pictures and videos for a backup on two tabbed pages. Each page is a
 * StackContent child built by the Adapter over the internal media storage. Taps toggle items in
 * SelectServer2, and a running byte total is kept in _select. The options menu offers select-all
 * or deselect-all, depending on how many rows of the current page's RecyclerView are selected. It
 * reads those counts straight from the child's list, so the ViewPager and child fragments must
 * exist before the menu is built.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.action.ActionBackup;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.media.MediaFilter;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.select.content.SelectServer2;
import jp.co.lanvebex.android.extoragelink.storage.StorageInternal;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.view.LayoutContent2;
import jp.co.lanvebex.android.extoragelink.view.TabsContent;

public class BackupMedia extends Fragment implements Fragments.Backup, StackContent.Listener {

	/**
	 * Bundle keys written by newInstance. FULL and FREE are stored but never read back in this
	 * class.
	 */
	private static class Argument {
		static final String PAGE = "page";
		static final String SELECT = "select";
		static final String FULL = "full";
		static final String FREE = "free";
	}

	private ViewPager _view_pager;
	/**
	 * Byte total of the selected items, seeded from the SELECT argument. A null value stays null,
	 * because recalc leaves it untouched.
	 */
	private Long _select;
	/**
	 * Made in onCreate on the main thread so the delayed menu refresh runs there too.
	 */
	private Handler mHandler = null;

	public static Fragment newInstance(int page, Long select, Long full, Long free) {
		Bundle args = new Bundle();
		args.putInt(Argument.PAGE, page);
		args.putSerializable(Argument.SELECT, select);
		args.putSerializable(Argument.FULL, full);
		args.putSerializable(Argument.FREE, free);

		Fragment f = new BackupMedia();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_select = (Long)getArguments().getSerializable(Argument.SELECT);
		setHasOptionsMenu(true);

		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return UtilStyle.getInflater(inflater, Fragments.getTheme(this)).inflate(R.layout.backup_media, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		int page = getArguments().getInt(Argument.PAGE);

		TabsContent tabs = view.findViewById(R.id.tabs);
		ViewPager pager = view.findViewById(R.id.pager);
		_view_pager = pager;

		view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));

		pager.setAdapter(new Adapter(this));
		pager.setOffscreenPageLimit(1);
		pager.setCurrentItem(page);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Rebuilds the menu so its select/deselect choice is recounted for the newly shown
				// page.
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tabs.setupWithViewPager(pager);
		tabs.setTab(Page.PICT, R.drawable.tabicon_pict, R.string.tab_text_pict);
		tabs.setTab(Page.MOVIE, R.drawable.tabicon_movie, R.string.tab_text_movie);
	}

	@Override
	public void onStart() {
		super.onStart();

		getActivity().setTitle(R.string.backup_media);
	}

	// --------------------------------------------------------------------------------------------------------------------------

	private static class Page extends ActionBackup.Page {
	}

	/**
	 * Supplies one child per tab. Every child shares the connector from SelectServer2, so both
	 * pages toggle the same selection.
	 */
	private static class Adapter extends FragmentPagerAdapter {

		private final int _theme;
		private final SelectContent _select;

		Adapter(Fragment home) {
			super(home.getChildFragmentManager());

			_theme = Fragments.getTheme(home);
			_select = SelectServer2.getConnector();
		}

		@Override
		public Fragment getItem(int position) {
			// Both pages use the same media source and newest-first order and differ only in the
			// filtered type. Passing the position lets getCurrentChildFragment find the child
			// later.
			if (position == Page.PICT) {
				LayoutContent2 view = new LayoutContent2(_theme);
				MediaFilter filter = new MediaFilter(new MediaFilter.Type[]{MediaFilter.Type.IMAGE}, null, MediaFilter.Order.TimeDesc);
				return StackContent.newInstance(StorageInternal.getMedia(), view, filter, _select, false, position);
			} else if (position == Page.MOVIE) {
				LayoutContent2 view = new LayoutContent2(_theme);
				MediaFilter filter = new MediaFilter(new MediaFilter.Type[]{MediaFilter.Type.VIDEO}, null, MediaFilter.Order.TimeDesc);
				return StackContent.newInstance(StorageInternal.getMedia(), view, filter, _select, false, position);
			}

			return null;
		}

		@Override
		public int getCount() {
			return Page.COUNT;
		}

	}

	@Override
	public void onStackOpened(StackContent stack, final Uri path) {
	}

	@Override
	public void onStackUpDown(StackContent stack, int count) {
	}

	/**
	 * Flips the item's selection and adjusts the byte total only when SelectServer2 accepts the
	 * change. For example, deselecting a 2000-byte item from a total of 5000 leaves 3000.
	 */
	@Override
	public boolean onStackClick(StackContent stack, ContentItem item) {
		getActivity().invalidateOptionsMenu();

		boolean isSelected = SelectServer2.isSelected(item.uri(), item.time());
		boolean ret = SelectServer2.select(item.uri(), item.time(), !isSelected);
		if (ret) {
			_select = recalc(_select, item.bytes(), !isSelected);
		}

		return ret;
	}

	@Override
	public boolean onStackLongClick(StackContent stack, ContentItem item) {
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		int contentsCount = getContentsCount();
		int selectedContentsCount = getSelectedContentsCount();

		// Selection counts are taken per row, so rows with a null item or null uri never count as
		// selected. With 10 content rows and 10 selected this gives deselect-all. With 10 rows and
		// 4 selected, or with none, it gives select-all.
		boolean selectAll = contentsCount != 0 ? contentsCount > selectedContentsCount : true;

		if (selectAll) {
			inflater.inflate(R.menu.menu_selectall, menu);
		} else {
			inflater.inflate(R.menu.menu_deselectall, menu);
		}

		// While the current page shows no content rows, each menu build schedules another one
		// after 100 ms. The counts are therefore retaken every 100 ms until rows appear.
		if (contentsCount == 0) {
			mHandler.postDelayed(
					new Runnable() {
						public void run() {
							// The screen, or the whole activity, may be gone before this runs.
							if (isAdded()) getActivity().invalidateOptionsMenu();
						}
					},
					100
			);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		int id = item.getItemId();
		if(id == R.id.selectall) {
			selectAllItem(true);
		} else if(id == R.id.deselectall) {
			selectAllItem(false);
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		// Runs after every item, handled or not, so the menu always reflects the new selection.
		getActivity().invalidateOptionsMenu();
		return ret;
	}

	/**
	 * Returns null until a child whose "position" argument equals the pager's current page is
	 * attached. Children without that argument get -1 and never match.
	 */
	private Fragment getCurrentChildFragment() {
		Fragment ret = null;
		int position = _view_pager.getCurrentItem();

		// The child fragment of the current page is found by its "position" argument
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					if (position == fragment.getArguments().getInt("position", -1)) {
						ret = fragment;
						break;
					}
				}
			}
		}

		return ret;
	}
	/**
	 * Only items whose selected state differs are toggled. Rows with no item or no uri are
	 * skipped, and the list is then redrawn so checkmarks update. The _select byte total is not
	 * changed here.
	 */
	private void selectAllItem(boolean select) {
		Fragment f = getCurrentChildFragment();
		if (f != null) {
			RecyclerView list = f.getView().findViewById(R.id.list);
			if (list != null && list.getAdapter() != null) {
				int count = list.getAdapter().getItemCount();
				for (int i = 0; i < count; i++) {
					ContentItem item = ListContent.getContentItem(list, i);
					if (item != null) {
						if (item.uri() != null) {
							if(SelectServer2.isSelected(item.uri(), item.time()) != select) {
								SelectServer2.select(item.uri(), item.time(), select);
							}
						}
					}
				}

				list.getAdapter().notifyDataSetChanged();
			}
		}
	}
	/**
	 * Counts only rows whose view type is 1, ignoring any other row types the adapter mixes in. It
	 * returns 0 when no child, list or adapter is found.
	 */
	private int getContentsCount() {
		int ret = 0;
		Fragment f = getCurrentChildFragment();
		if (f != null) {
			RecyclerView list = f.getView().findViewById(R.id.list);
			if (list != null && list.getAdapter() != null) {
				int count = list.getAdapter().getItemCount();
				int itemCount = 0;
				for (int i = 0; i < count; i++) {
					int viewType = list.getAdapter().getItemViewType(i);
					if(viewType == 1) {
						itemCount++;
					}
				}
				ret = itemCount;
			}
		}
		return ret;
	}
	private int getSelectedContentsCount() {
		int ret = 0;
		Fragment f = getCurrentChildFragment();
		if (f != null) {
			RecyclerView list = f.getView().findViewById(R.id.list);
			if (list != null && list.getAdapter() != null) {
				int count = list.getAdapter().getItemCount();
				int itemCount = 0;
				for (int i = 0; i < count; i++) {
					ContentItem item = ListContent.getContentItem(list, i);
					if (item != null) {
						if (item.uri() != null) {
							if(SelectServer2.isSelected(item.uri(), item.time())) {
								itemCount++;
							}
						}
					}
				}
				ret = itemCount;
			}
		}
		return ret;
	}

	/**
	 * Adds or subtracts bytes and clamps at zero. For example, 1000 minus 1500 gives 0, not -500.
	 * A null total is returned unchanged.
	 */
	private static Long recalc(Long contents, long bytes, boolean add) {
		Long ret = contents;
		if (ret != null) {
			if (add) {
				ret += bytes;
			} else {
				ret -= bytes;
			}
			if (ret < 0L) {
				ret = 0L;
			}
		}
		return ret;
	}

}
