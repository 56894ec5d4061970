/*
 * Shows a paged list of quotation bills in a RecyclerView, where a null entry in the list stands
 * for a loading row with a spinner. A scroll listener attached in the constructor asks the
 * OnLoadMoreListener for more data once the last row is visible, then blocks further requests
 * until setLoaded is called. Each bill row reads the "pidata" preferences to highlight the bill
 * last opened for editing and to switch between normal and deleted styling. Row buttons open the
 * view and edit screens, confirm and hand duplication to the Refresh callback, or confirm and post
 * a delete request whose reply triggers Refresh.onRefresh.
 */
package com.talvaza.greylinefitness.quotation.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.bill.activity.VBill;
import com.talvaza.greylinefitness.other.Backend;
import com.talvaza.greylinefitness.quotation.Refresh;
import com.talvaza.greylinefitness.quotation.editquotation.EBill;
import com.talvaza.greylinefitness.quotation.model.BillItem;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MQuotationAdapter extends RecyclerView.Adapter {
	private final Context mContext;
	private final List<BillItem> mArryList;
	private final String mType;
	private final Refresh mRefresh;
	private final String fType;
	/**
	 * Shared by all binds; each bind overwrites it with the current row's parsed total just before
	 * formatting it.
	 */
	double tAmt = 0;
	private OnLoadMoreListener loadMoreListener;
	/**
	 * True from the moment a load-more is triggered until setLoaded is called, so one scroll to
	 * the end asks for only one extra page.
	 */
	private boolean isLoading;
	private int lastVisibleItem, totalItemCount;
	private final int VIEW_TYPE_ITEM = 0;
	private final int VIEW_TYPE_LOADING = 1;
	private final int visibleThreshold = 1;
	/**
	 * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
	 */
	private int lastPosition = -1;

	public MQuotationAdapter(Context mContext, List<BillItem> mArrayList, Refresh mRefresh, String mType, String fType, RecyclerView mRecyclerView) {
		this.mContext = mContext;
		mArryList = mArrayList;
		this.mType = mType;
		this.mRefresh = mRefresh;
		this.fType = fType;

		// The cast needs the RecyclerView to already use a LinearLayoutManager when this adapter
		// is built; a null manager fails with AssertionError on the first scroll event.
		final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (linearLayoutManager == null) throw new AssertionError();
				totalItemCount = linearLayoutManager.getItemCount();
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
				// Fires when the last visible index reaches the final item, e.g. 20 items with
				// last visible index 19 gives 20 <= 20; isLoading is set even with no listener, so
				// nothing fires again until setLoaded.
				if (!isLoading && ((totalItemCount) <= (lastVisibleItem + 1))) {
					if (loadMoreListener != null) {
						loadMoreListener.onLoadMore();
					}
					isLoading = true;
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// getItemViewType yields only these two values.
		if (viewType == VIEW_TYPE_ITEM) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mquotation, parent, false);
			return new MyViewHolder(view);
		} else if (viewType == VIEW_TYPE_LOADING) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_2, parent, false);
			return new LoadingViewHolder(view);
		}
		return null;
	}


	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		setAnimation(holder.itemView, position);
		if (holder instanceof MyViewHolder) {
			final MyViewHolder myViewHolder = (MyViewHolder) holder;
			final BillItem rowItem = mArryList.get(position);

			// The key is written by the edit button below, so the bill last opened for editing is
			// drawn raised with the shadow color; every other row is reset because holders are
			// recycled between bills.
			SharedPreferences piPreferences = mContext.getSharedPreferences("pidata", Context.MODE_PRIVATE);
			String lKey = piPreferences.getString("key", "");
			if (lKey.equals(rowItem.getBillId())) {
				myViewHolder.linHeader.setElevation(100);
				myViewHolder.linHeader.setBackgroundColor(mContext.getColor(R.color.shadow));
			} else {
				myViewHolder.linHeader.setElevation(0);
				myViewHolder.linHeader.setBackgroundColor(mContext.getColor(R.color.White));
			}


			SharedPreferences pref = mContext.getSharedPreferences("pidata", Context.MODE_PRIVATE);
			String typeFilter = pref.getString("typePI", "");

			// A stored "deleted" (case ignored) fades the row and hides all four action buttons;
			// any other value restores them, which recycled holders need since they keep the
			// previous bill's state.
			if (typeFilter.equalsIgnoreCase("deleted")) {
				/*in case of deleted*/
				myViewHolder.linHeader.setAlpha(0.4f);
				myViewHolder.lin_duplicate.setVisibility(View.GONE);
				myViewHolder.lin_edit.setVisibility(View.GONE);
				myViewHolder.lin_view.setVisibility(View.GONE);
				myViewHolder.lin_delete.setVisibility(View.GONE);
				myViewHolder.tv_view.setText("Restore");
			} else {
				myViewHolder.linHeader.setAlpha(1f);
				myViewHolder.lin_duplicate.setVisibility(View.VISIBLE);
				myViewHolder.lin_edit.setVisibility(View.VISIBLE);
				myViewHolder.lin_view.setVisibility(View.VISIBLE);
				myViewHolder.lin_delete.setVisibility(View.VISIBLE);
				myViewHolder.tv_view.setText("View");
			}


			// The header is the quotation number, a dash and the suffix with a "v" before it, e.g.
			// number "Q12" and suffix "3" give "Q12-v3".
			String qNo = rowItem.getBillQNumber().trim();
			String qSuffix = "v"+rowItem.getBillSuffix().trim();
			myViewHolder.quoHistLine_1.setText(qNo+"-"+qSuffix);

			if (rowItem.getBillToName() != null && !rowItem.getBillToName().isEmpty()) {
				myViewHolder.quoHistLine_2.setText("Customer Name : " + rowItem.getBillToName().toUpperCase());
			} else {
				myViewHolder.quoHistLine_2.setText("Customer Name : " + rowItem.getBillToName());
			}

			myViewHolder.quoHistLine_3.setText("Customer Mobile : " + rowItem.getBillToMobile());
			myViewHolder.quoHistLine_4.setText("Delivery Date : " + changeGDateDateFormat(rowItem.getBillDelDate()));
			// A total that does not parse shows as 0 instead of failing the bind.
			try {
				tAmt = Double.parseDouble((rowItem.getBillTotal()));
			} catch (NumberFormatException e) {
				tAmt = 0;
			}

			myViewHolder.quoHistLine_5.setText("PI Items : " + rowItem.getBillTItems() + ", PI Amount : " +
					sudeshFormatValue("" + tAmt));


			myViewHolder.quoHistLine_6.setText("Customer Address : " + rowItem.getBillToAddress());
			myViewHolder.quoHistLine_7.setText("Customer City : " + rowItem.getBillToCity());
			myViewHolder.quoHistLine_8.setText("Gym Area : " + rowItem.getBillToGymArea());

			// The line stays empty unless the author text is non-null, not the word "null" and not
			// empty; user id "16" is shown as Admin, others with replaceAll applied to "Mr. ".
			if ((rowItem.getBillLBy() != null && !rowItem.getBillLBy().equalsIgnoreCase("null")) && !rowItem.getBillLBy().isEmpty()) {
				if (rowItem.getBillUId().equalsIgnoreCase("16")) {
					myViewHolder.quoHistLine_9.setText("Generated By : Admin");
				} else
					myViewHolder.quoHistLine_9.setText("Generated By : " + rowItem.getBillLBy().replaceAll("Mr. ", ""));
			} else {
				myViewHolder.quoHistLine_9.setText("");
			}


			myViewHolder.linMain.setOnClickListener(v -> {
			});


			myViewHolder.linMain.setOnLongClickListener(v -> {
				Toast.makeText(mContext, "Coming Soon", Toast.LENGTH_SHORT).show();
				return true;
			});

			myViewHolder.lin_view.setOnClickListener(v -> {
				// Branches on the label set during bind: "View" opens VBill with the bill id, any
				// other label only shows a toast.
				if (myViewHolder.tv_view.getText().toString().equalsIgnoreCase("View")) {
					Intent vIntent = new Intent(mContext, VBill.class);
					vIntent.putExtra("billId", rowItem.getBillId());
					mContext.startActivity(vIntent);
				} else {
					Toast.makeText(mContext, "Coming Soon", Toast.LENGTH_SHORT).show();
				}
			});


			myViewHolder.lin_duplicate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Button colors are set after show() because AlertDialog.getButton returns
					// null until the dialog has been shown.
					AlertDialog alert = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme)
							.setTitle("Duplicate Bill")
							.setMessage("Do you want to duplicate bill of " + rowItem.getBillQNumber() + " ?")
							.setPositiveButton("Yes", (dialog, which) -> {
								mRefresh.onDuplicate(rowItem.getBillId());
							})
							.setNegativeButton("No", (dialog, which) -> {
							})
							.setCancelable(false)
							.show();
					alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.Black));
					alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.Black));
				}
			});


			myViewHolder.lin_edit.setOnClickListener(v -> {
				// Saves the bill id and this list's type before opening EBill, so on return this
				// row is highlighted by the key check above.
				SharedPreferences piPreferences1 = mContext.getSharedPreferences("pidata", Context.MODE_PRIVATE);
				SharedPreferences.Editor piEditor = piPreferences1.edit();
				piEditor.putString("key", rowItem.getBillId());
				piEditor.putString("type", mType);
				piEditor.apply();

				Intent vIntent = new Intent(mContext, EBill.class);
				vIntent.putExtra("billId", rowItem.getBillId());
				mContext.startActivity(vIntent);
			});


			myViewHolder.lin_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog alert = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme)
							.setTitle("Delete Bill!")
							.setMessage("Do you want to delete bill of " + rowItem.getBillQNumber() + " ?")
							.setPositiveButton("Yes", (dialog, which) -> {
								duBillDetails(rowItem.getBillId());
							})
							.setNegativeButton("No", (dialog, which) -> {
							})
							.setCancelable(false)
							.show();
					alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.Black));
					alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.Black));


				}
			});


		} else if (holder instanceof LoadingViewHolder) {
			LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
			loadingViewHolder.progressBar.setIndeterminate(true);
		}
	}


	/**
	 * Sends the id as the "delete" form field to the delete endpoint while a progress dialog
	 * shows; any response dismisses it and calls Refresh.onRefresh to reload the list, while an
	 * error only dismisses it.
	 */
	private void duBillDetails(final String id) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("Deleting");
		pd.show();

		StringRequest stringRequest = new StringRequest(Request.Method.POST, Backend.url() + "api/delete_bill.php",
				response -> {
					pd.dismiss();
					mRefresh.onRefresh();
				},
				error -> pd.dismiss()) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<>();

				map.put("delete", id);

				return map;
			}
		};
		Backend.queue(mContext).add(stringRequest);
	}

	public void setLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
		loadMoreListener = mOnLoadMoreListener;
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry marks the loading footer, so adding null to the list shows the spinner row.
		return mArryList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
	}


	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mArryList == null ? 0 : mArryList.size();
	}


	/**
	 * Has to be called after each load-more finishes, or the scroll listener never calls
	 * onLoadMore again.
	 */
	public void setLoaded() {
		isLoading = false;
	}

	private static class LoadingViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;

		public LoadingViewHolder(View view) {
			super(view);
			progressBar = view.findViewById(R.id.progressBar1);
		}
	}

	private void setAnimation(View viewToAnimate, int position) {
		// Only rows past the furthest position already shown animate, so scrolling back up does
		// not replay the animation; lastPosition never goes down.
		if (position > lastPosition) {
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.item_animation_open);
			viewToAnimate.startAnimation(animation);
			lastPosition = position;
		}
	}


	public interface OnLoadMoreListener {
		void onLoadMore();
	}


	public static class MyViewHolder extends RecyclerView.ViewHolder {
		LinearLayout linHeader;
		LinearLayout linMain;

		TextView quoHistLine_1;
		TextView quoHistLine_2;
		TextView quoHistLine_3;
		TextView quoHistLine_4;
		TextView quoHistLine_5;
		TextView quoHistLine_6;
		TextView tv_view;
		TextView quoHistLine_7;
		TextView quoHistLine_8;
		TextView quoHistLine_9;

		LinearLayout bttm_layout;
		LinearLayout lin_edit;
		LinearLayout lin_duplicate;
		LinearLayout lin_view;
		LinearLayout lin_delete;


		public MyViewHolder(View parent) {
			super(parent);
			linHeader = parent.findViewById(R.id.lin_header);
			linMain = parent.findViewById(R.id.lin_main);
			quoHistLine_1 = parent.findViewById(R.id.quo_hist_line_1);
			quoHistLine_2 = parent.findViewById(R.id.quo_hist_line_2);
			quoHistLine_3 = parent.findViewById(R.id.quo_hist_line_3);
			quoHistLine_4 = parent.findViewById(R.id.quo_hist_line_4);
			quoHistLine_5 = parent.findViewById(R.id.quo_hist_line_5);
			quoHistLine_6 = parent.findViewById(R.id.quo_hist_line_6);
			tv_view = parent.findViewById(R.id.tv_view);
			quoHistLine_7 = parent.findViewById(R.id.quo_hist_line_7);
			quoHistLine_8 = parent.findViewById(R.id.quo_hist_line_8);
			quoHistLine_9 = parent.findViewById(R.id.quo_hist_line_9);

			bttm_layout = parent.findViewById(R.id.bttm_layout);
			lin_edit = parent.findViewById(R.id.lin_edit);
			lin_duplicate = parent.findViewById(R.id.lin_duplicate);
			lin_view = parent.findViewById(R.id.lin_view);
			lin_delete = parent.findViewById(R.id.lin_delete);

		}
	}

	/**
	 * Converts yyyy-MM-dd text to dd-MMM-yyyy, with the month abbreviation from the default
	 * locale; text that does not parse comes back unchanged after the stack trace is printed.
	 * DateFormat.parse reads from the start, so trailing text such as a time part is ignored.
	 */
	public static String changeGDateDateFormat(String stTempDate) {
		DateFormat iFormatter = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat cFormatter = new SimpleDateFormat("dd-MMM-yyyy");
		Date date = null;
		try {
			date = iFormatter.parse(stTempDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		if (date != null) {
			return cFormatter.format(date);
		} else {
			return stTempDate;
		}
	}

	/**
	 * Formats the number with grouping separators and no fraction digits, rounding the value; text
	 * that is not a number comes back as given. Here it receives the text of tAmt, e.g. "1500.0".
	 */
	private static String sudeshFormatValue(String value) {
		try {
			DecimalFormat myFormatter = new DecimalFormat("#,##,###");
			return myFormatter.format(Double.valueOf(value));
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
